/*
 * Starts the host on a 240x320 screen and checks that the list is shown first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {
    @Test
    public void opensOnTheListAndStartsTheChosenGame() throws Exception {
        GameCanvas c = Host.start();
        assertEquals(240, c.getWidth());
        assertEquals(320, c.getHeight());
        assertEquals(GameCanvas.LIST, c.y);
        Host.press(Canvas.KEY_NUM2);
        // Pressing 2 on the first entry wraps the choice to the last game.
        assertEquals(GameCanvas.GAMES.length - 1, c.choice);
        SubmarineLevel level = Host.play(9);
        // Game 9 is expected to run the level in mode 6.
        assertEquals(6, level.mode);
        assertEquals(GameCanvas.PLAY, c.y);
    }
}
