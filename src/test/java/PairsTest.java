/*
 * Plays game 8, a memory game on a 5x5 tile grid. The test finds where each tile type sits and
 * picks two tiles of different types, which clear back to zero selections. It then picks both
 * tiles of type 0, and those stay marked in selection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PairsTest {
    /**
     * Moves the cursor one press at a time, columns first and then rows, presses 5, and waits 500
     * ms for the pick to be handled.
     */
    static void pick(final SubmarineLevel l, int col, int row) throws InterruptedException {
        while (l.cursorCol != col) {
            Host.press(l.cursorCol < col ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        }
        while (l.cursorRow != row) {
            Host.press(l.cursorRow < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
        Host.press(Canvas.KEY_NUM5);
        Thread.sleep(500);
    }

    @Test
    public void theTwoTilesOfAPairStayShownAndAMismatchHides() throws Exception {
        final SubmarineLevel l = Host.play(8);
        Host.closeHints();
        int[][] at = new int[5][];
        // Scans the tiles in row order. For each type it records the first two positions as
        // column, row, column, row. The type indexes a 5-entry array, so types must lie from 0 to
        // 4.
        for (int i = 0; i < 25; i++) {
            int type = l.tileGrid[i % 5][i / 5];
            if (at[type] == null) {
                at[type] = new int[] {i % 5, i / 5, -1, -1};
            } else if (at[type][2] < 0) {
                at[type][2] = i % 5;
                at[type][3] = i / 5;
            }
        }
        pick(l, at[0][0], at[0][1]);
        assertEquals(1, l.countOfSelectedEntries);
        // Type 0 and type 2 never match, so both selections are expected to clear.
        pick(l, at[2][0], at[2][1]);
        assertTrue(Host.waitFor(() -> l.countOfSelectedEntries == 0, 60));
        assertFalse(l.selection[at[0][0]][at[0][1]]);
        pick(l, at[0][0], at[0][1]);
        pick(l, at[0][2], at[0][3]);
        assertTrue(l.selection[at[0][0]][at[0][1]]);
        assertTrue(l.selection[at[0][2]][at[0][3]]);
    }
}
