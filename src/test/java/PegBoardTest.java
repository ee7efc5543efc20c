/*
 * Plays game 0, a peg board. Holding 6 is expected to shift every peg by the same amount, a
 * multiple of 2 * columnCount2. The test then waits for the first ball to near the catchers, sets
 * the shown catcher to the one under it, and expects one ball fewer.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PegBoardTest {
    @Test
    public void theKeysShiftThePegsAndABallInTheShownCatcherCounts() throws Exception {
        final SubmarineLevel l = Host.play(0);
        Host.closeHints();
        final int x = l.pegs[0][0].fixedX, other = l.pegs[2][5].fixedX;
        Host.holdUntil(Canvas.KEY_NUM6, () -> l.pegs[0][0].fixedX != x);
        int moved = l.pegs[0][0].fixedX - x;
        assertTrue(moved > 0);
        assertEquals(0, moved % (2 * l.columnCount2));
        assertEquals(moved, l.pegs[2][5].fixedX - other);
        // just above the catchers, the shown catcher becomes the one under the ball
        assertTrue(Host.waitFor(() -> l.sprites[0].getY() > l.catcherSlots[0][4] - 4, 400));
        synchronized (Host.canvas) {
            int slot = 0;
            // Steps past each catcher whose entry 0 plus entry 3 the ball's x has reached,
            // stopping at slot 3.
            while (slot < 3 && l.sprites[0].getX() >= l.catcherSlots[slot][0] + l.catcherSlots[slot][3]) {
                slot++;
            }
            l.activeCatcher = slot;
        }
        assertTrue(Host.waitFor(() -> l.ballsRemaining == 4, 60));
    }
}
