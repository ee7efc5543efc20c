/*
 * Plays game 9, a lights-out board, through key presses. It snapshots the 5x5 grid as a string
 * before and after each fire and lists the cells that changed. Firing at the centre is expected to
 * flip that cell and its four neighbours, firing in the corner three cells, and the level must
 * still be running.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class LightsOutTest {
    /**
     * Reads the grid row by row into 25 characters, so cell x,y sits at index y * 5 + x. Each
     * positive cell becomes '1'.
     */
    static String lit(int[][] grid) {
        StringBuffer s = new StringBuffer();
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                s.append(grid[x][y] > 0 ? '1' : '0');
            }
        }
        return s.toString();
    }

    /**
     * Lists each index where the strings differ as column,row, so index 7 gives 2,1. Both strings
     * must be the same length.
     */
    static String flipped(String a, String b) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                s.append(" " + i % 5 + "," + i / 5);
            }
        }
        return s.toString().trim();
    }

    static void moveTo(final SubmarineLevel l, int x, int y) throws InterruptedException {
        // In this mode carPixelY holds the cursor column and segmentCount the row. Each holdUntil
        // waits for one step before the loop checks again.
        while (l.carPixelY != x) {
            final int from = l.carPixelY;
            Host.holdUntil(from < x ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, () -> l.carPixelY != from);
        }
        while (l.segmentCount != y) {
            final int from = l.segmentCount;
            Host.holdUntil(from < y ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2, () -> l.segmentCount != from);
        }
    }

    static String fire(final SubmarineLevel l) throws InterruptedException {
        final String before = lit(l.grid);
        // Holds 5 until the lit pattern changes, so the diff covers exactly one fire.
        Host.holdUntil(Canvas.KEY_NUM5, () -> !lit(l.grid).equals(before));
        return flipped(before, lit(l.grid));
    }

    @Test
    public void fireSwitchesTheLightAndItsNeighboursOnTheBoard() throws Exception {
        SubmarineLevel l = Host.play(9);
        Host.closeHints();
        moveTo(l, 2, 2);
        assertEquals("2,1 1,2 2,2 3,2 2,3", fire(l));
        moveTo(l, 0, 0);
        assertEquals("0,0 1,0 0,1", fire(l));
        assertEquals(0, l.state);
    }
}
