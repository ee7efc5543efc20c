/*
 * Covers two modes of SubmarineLevel. Game 5 loads a 14x14 map with 8 in its corners, the goal at
 * 1,12 and a start position built from 30-unit cells. Holding 2 raises worldX without changing
 * worldY. Game 6 runs in hovercraft mode, and the craft is placed on a ball three times until the
 * lives are gone and the level fails.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class DrivingTest {
    @Test
    public void theMoonMapLoadsAndUpDrivesTheBuggy() throws Exception {
        final SubmarineLevel l = Host.play(5);
        Host.closeHints();
        assertEquals(14, l.grid.length);
        assertEquals(8, l.grid[0][0]);
        assertEquals(8, l.grid[13][13]);
        assertEquals(1, l.goalX);
        assertEquals(12, l.goalY);
        // The start is expected at 30 + 15 and 2 * 30 + 15, each multiplied by scale, which is
        // half a cell into the second and third cells.
        assertEquals((30 + 15) * l.scale, l.worldX);
        assertEquals((2 * 30 + 15) * l.scale, l.worldY);
        final int x = l.worldX;
        Host.hold(Canvas.KEY_NUM2, 20);
        assertTrue(l.worldX > x);
        assertEquals((2 * 30 + 15) * l.scale, l.worldY);
    }

    @Test
    public void threeMinesEndTheHovercraftLevel() throws Exception {
        final SubmarineLevel l = Host.play(6);
        Host.closeHints();
        assertTrue(l.hovercraftMode);
        for (int hits = 1; hits <= 3; hits++) {
            final int left = 3 - hits;
            // Waits for mineHitCooldown to clear before each placement, so every hit can take one
            // life.
            assertTrue(Host.waitFor(() -> !l.mineHitCooldown, 40));
            synchronized (Host.canvas) {
                int i = 0;
                // Picks the first ball whose third entry is 0. This is done under the canvas lock
                // so the ball cannot change while its position is read.
                while (l.balls[i][2] != 0) {
                    i++;
                }
                // Puts the craft 15 scaled units from the ball's corner, so both coordinates
                // change together inside the lock.
                l.worldX = l.balls[i][0] + 15 * l.scale;
                l.worldY = l.balls[i][1] + 15 * l.scale;
            }
            assertTrue(Host.waitFor(() -> l.livesLeft == left, 20));
        }
        assertTrue(Host.waitFor(() -> Host.canvas.y == GameCanvas.RESULT, 20));
        assertEquals(2, l.state);
    }
}
