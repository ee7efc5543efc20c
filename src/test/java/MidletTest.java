/*
 * Drives the midlet's lifecycle through MicroEmulator's MIDletBridge on game 9.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The midlet's pause and resume, and the level timer that the base counts down. */
public class MidletTest {
    @Test
    public void pauseStopsTheLevelUntilAKeyAfterResume() throws Exception {
        final SubmarineLevel level = Host.play(9);
        Host.closeHints();
        GameCanvas c = Host.canvas;
        MIDletBridge.getMIDletAccess(c.owner).pauseApp();
        assertEquals(1, c.paused);
        // Lets a tick that is already running finish before timeLimit is sampled.
        Thread.sleep(100);
        final int time = level.timeLimit;
        Thread.sleep(300);
        assertEquals(time, level.timeLimit);
        MIDletBridge.getMIDletAccess(c.owner).startApp();
        Thread.sleep(300);
        // After startApp the timer stays frozen. Only the key press below clears paused.
        assertEquals(time, level.timeLimit);
        Host.press(Canvas.KEY_NUM1);
        assertEquals(0, c.paused);
        assertTrue(Host.waitFor(new Host.Check() { public boolean ok() { return level.timeLimit < time; } }, 40));
    }

    @Test
    public void aLevelFailsWhenItsTimerRunsOutAndFireReturnsToTheList() throws Exception {
        final SubmarineLevel level = Host.play(9);
        Host.closeHints();
        synchronized (Host.canvas) {
            // Lowering timeLimit under the lock makes it run out within the 40-tick wait. The test
            // then expects it to stop at 0, not go negative.
            level.timeLimit = 5;
        }
        assertTrue(Host.waitFor(new Host.Check() { public boolean ok() { return Host.canvas.y == GameCanvas.RESULT; } }, 40));
        assertEquals(2, level.state);
        assertEquals(0, level.timeLimit);
        // Fire on the result screen is expected to go straight back to the list.
        Host.press(Canvas.KEY_NUM5);
        assertEquals(GameCanvas.LIST, Host.canvas.y);
    }
}
