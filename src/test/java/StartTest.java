import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {
    @Test
    public void opensOnTheListAndStartsTheChosenGame() throws Exception {
        GameCanvas c = Host.start();
        assertEquals(240, c.getWidth());
        assertEquals(320, c.getHeight());
        SubmarineLevel level = Host.play(4);
        assertEquals(2, level.mode);
        Host.paint();
        assertTrue(c.thread.isAlive());
    }
}
