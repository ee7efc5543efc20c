import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ShootingRangeTest {
    @Test
    public void eachShotUsesABulletAndTheLastOneOpensTheHint() throws Exception {
        SubmarineLevel l = Host.play(11);
        Host.closeHints();
        Host.press(Canvas.KEY_NUM5);
        assertEquals(14, l.bulletsLeft);
        while (l.bulletsLeft > 0) {
            Host.press(Canvas.KEY_NUM5);
        }
        assertNotNull(l.message);
        assertEquals(3, l.menuIndex);
        assertEquals(0, l.state);
    }
}
