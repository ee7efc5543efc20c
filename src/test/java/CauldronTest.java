/*
 * Plays game 3 through Host and checks its cauldron sequence. Once the level is idle, the digit
 * key for the first slot advances sequenceIndex to 1. Then three keys that are each one slot off
 * raise mistakeCount but leave the index where it is. The test expects the result screen to follow
 * with state 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CauldronTest {
    /** Slot n of the sequence is answered with these game actions. */
    static final int[] KEYS = {Canvas.FIRE, Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN};

    /**
     * Polls up to 600 ticks of 50 ms and presses 5 while a message is up. It returns once a
     * sequence is loaded and the active flag, phase timer, delay and message are all clear.
     */
    static void awaitTurn(final SubmarineLevel l) throws InterruptedException {
        assertTrue(Host.waitFor(() -> {
            if (l.message != null) {
                Host.canvas.keyPressed(Canvas.KEY_NUM5);
                Host.canvas.keyReleased(Canvas.KEY_NUM5);
            }
            return l.cauldron != null && l.active == 0 && l.phaseTimer <= 0 && l.delay == 0 && l.message == null;
        }, 600));
    }

    @Test
    public void theRightCauldronMovesOnAndThreeWrongOnesFailTheLevel() throws Exception {
        final SubmarineLevel l = Host.play(3);
        awaitTurn(l);
        Host.press(Host.digit(KEYS[l.cauldron[0]]));
        assertTrue(Host.waitFor(() -> l.sequenceIndex == 1, 60));
        assertEquals(0, l.mistakeCount);
        for (int mistakes = 1; mistakes <= 3; mistakes++) {
            awaitTurn(l);
            // Shifting the slot by 1 mod 5 picks another entry of KEYS, for example slot 4 becomes
            // slot 0, which is FIRE. The five actions map to five distinct digits, so the key
            // always differs from the expected one.
            Host.press(Host.digit(KEYS[(l.cauldron[l.sequenceIndex] + 1) % 5]));
            assertEquals(mistakes, l.mistakeCount);
            assertEquals(1, l.sequenceIndex);
        }
        assertTrue(Host.waitFor(() -> Host.canvas.y == GameCanvas.RESULT, 40));
        assertEquals(2, l.state);
    }
}
