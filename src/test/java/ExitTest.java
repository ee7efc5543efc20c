import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The midlet's exit ends the game thread. */
public class ExitTest {
    @Test
    public void exitStopsTheGameThread() throws Exception {
        Host.play(9);
        GameCanvas c = Host.canvas;
        Thread loop = c.thread;
        MIDletBridge.getMIDletAccess(c.owner).destroyApp(true);
        loop.join(1000);
        assertFalse(loop.isAlive());
    }
}
