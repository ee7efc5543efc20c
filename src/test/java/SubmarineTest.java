/*
 * Plays game 15 and checks that 313 map segments each have a sprite and that 6 moves the submarine
 * right.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SubmarineTest {
    @Test
    public void theMapFillsTheLevelAndSixSteersTheSubmarine() throws Exception {
        final SubmarineLevel l = Host.play(15);
        // The map is expected to produce 313 segments.
        assertEquals(313, l.segmentCount);
        for (int i = 0; i < l.segmentCount; i++) {
            assertNotNull(l.sprites[i]);
        }
        Host.closeHints();
        final int x = l.crystalSprite.posX;
        Host.hold(Canvas.KEY_NUM6, 10);
        assertTrue(l.crystalSprite.posX > x);
        assertEquals(0, l.state);
    }
}
