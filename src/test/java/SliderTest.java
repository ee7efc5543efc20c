/*
 * Plays game 7, a 5x5 sliding puzzle. After the shuffle ends, one key slides a tile into the gap
 * row.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SliderTest {
    /**
     * Sorts all 25 values, so two grids compare equal when they hold the same tiles in any order.
     */
    static String tiles(byte[][] grid) {
        int[] all = new int[25];
        for (int i = 0; i < 25; i++) {
            all[i] = grid[i % 5][i / 5];
        }
        Arrays.sort(all);
        return Arrays.toString(all);
    }

    @Test
    public void aKeySlidesATileIntoTheGap() throws Exception {
        final SubmarineLevel l = Host.play(7);
        Host.closeHints();
        assertTrue(Host.waitFor(() -> l.delay == 0 && l.shufflePending == 0, 200));
        String all = tiles(l.tileGrid);
        final int row = l.cursorRow, col = l.cursorCol;
        // Uses 8 to pull the tile from the row above and 2 when the gap is in the top row, so the
        // source row always exists.
        int key = row > 0 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2;
        final int to = row > 0 ? row - 1 : row + 1;
        int moving = l.tileGrid[col][to];
        Host.press(key);
        assertTrue(Host.waitFor(() -> l.cursorRow == to && l.slideDir == 0, 40));
        // The old gap cell now holds the moved tile, and the sorted contents show no tile was lost
        // or duplicated.
        assertEquals(moving, l.tileGrid[col][row]);
        assertEquals(all, tiles(l.tileGrid));
    }
}
