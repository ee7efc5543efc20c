/*
 * Plays game 1. 4 moves the bucket left, and a drop placed on it adds 3 to the score.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class WaterBucketTest {
    @Test
    public void theBucketMovesAndCatchesADrop() throws Exception {
        final SubmarineLevel l = Host.play(1);
        Host.closeHints();
        final int x = l.dropY;
        // dropY holds the bucket's x here.
        Host.holdUntil(Canvas.KEY_NUM4, () -> l.dropY < x);
        final int score;
        synchronized (Host.canvas) {
            score = l.boardOriginX;
            Sprite2 drop = l.sprites[0];
            drop.visible = true;
            drop.velocityX = 0;
            drop.velocityY = 0;
            drop.setXPos(l.dropY);
            // Puts a still, visible drop 3 units below boardX at the bucket's x, so the next tick
            // catches it.
            drop.setYPos(l.boardX + 3);
        }
        // boardOriginX holds the score here, and a catch is expected to add 3.
        assertTrue(Host.waitFor(() -> l.boardOriginX == score + 3, 10));
    }
}
