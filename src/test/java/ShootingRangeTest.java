/*
 * Plays game 11, a shooting range. One shot leaves 14 bullets. Using up the rest opens a message
 * with menuIndex 3 while the level stays at state 0. Aiming at target 2, offset by the bob of
 * barY, marks that target as hit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ShootingRangeTest {
    @Test
    public void eachShotUsesABulletAndTheLastOneOpensTheHint() throws Exception {
        SubmarineLevel l = Host.play(11);
        Host.closeHints();
        Host.press(Canvas.KEY_NUM5);
        // 14 after one shot means the level starts with 15 bullets.
        assertEquals(14, l.bulletsLeft);
        while (l.bulletsLeft > 0) {
            Host.press(Canvas.KEY_NUM5);
        }
        assertNotNull(l.message);
        assertEquals(3, l.menuIndex);
        assertEquals(0, l.state);
    }

    @Test
    public void aShotOnATargetAsDrawnHitsItWhileTheRangeBobs() throws Exception {
        SubmarineLevel l = Host.play(11);
        Host.closeHints();
        synchronized (Host.canvas) {
            l.barY = 12;
            l.cursorX = l.cellCoords[2][0];
            // The aim row adds barY to the target's row, which matches where the target is drawn
            // while the range bobs by barY.
            l.activeCatcher = l.cellCoords[2][1] + l.barY;
            // Firing inside the lock keeps the game thread from changing barY between aiming and
            // the shot.
            Host.canvas.keyPressed(Canvas.KEY_NUM5);
            Host.canvas.keyReleased(Canvas.KEY_NUM5);
            assertEquals(1, l.cellCoords[2][2]);
            assertEquals(l.cellCoords[2][1], l.bulletPool[l.bulletSlot][1]);
        }
    }
}
