/*
 * Plays game 14. Holding fire lowers crystalSprite, and a beaker placed under it is caught.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StatueGrabberTest {
    @Test
    public void fireDipsTheGrabberAndAStatueUnderItIsCaught() throws Exception {
        final SubmarineLevel l = Host.play(14);
        Host.closeHints();
        final int rest = l.crystalSprite.y;
        assertTrue(Host.waitFor(() -> l.inputDelay == 0, 20));
        synchronized (Host.canvas) {
            for (int i = 0; i < l.beakerX.length; i++) {
                // Moves every beaker to -999 so that only one can be under the grabber.
                l.beakerX[i] = -999;
            }
            // Places beaker 0 7 units left of the grabber's x.
            l.beakerX[0] = l.crystalSprite.x - 7;
        }
        Host.canvas.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> l.crystalSprite.y > rest, 20));
        Host.canvas.keyReleased(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> l.blankX == 1, 60));
        // The caught beaker is sent back to -999 and blankX counts one catch.
        assertEquals(-999, l.beakerX[0]);
    }
}
