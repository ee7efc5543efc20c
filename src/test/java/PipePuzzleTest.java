/*
 * Plays game 10, a 6-column pipe grid. One test marks a tile with fire, moves right and fires
 * again, then expects the two tiles swapped and the mark cleared to -1. The other restores the
 * stored solution and checks that traceCircuits and isSolved accept it. It then moves one inner
 * piece into an empty cell and checks that the layout is no longer solved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PipePuzzleTest {
    @Test
    public void fireMarksATileAndSwapsItWithTheNextOne() throws Exception {
        SubmarineLevel l = Host.play(10);
        Host.closeHints();
        // activeCatcher serves as the cursor row here. The neighbour column wraps, so column 5
        // pairs with column 0.
        int x = l.cursorX, y = l.activeCatcher, nx = (x + 1) % 6;
        int a = l.grid[x][y], b = l.grid[nx][y];
        Host.press(Canvas.KEY_NUM5);
        assertEquals(x, l.fuelStep);
        Host.press(Canvas.KEY_NUM6);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(b, l.grid[x][y]);
        assertEquals(a, l.grid[nx][y]);
        assertEquals(-1, l.fuelStep);
    }

    @Test
    public void theLoadedLayoutIsSolvedAndAMovedPieceIsNot() throws Exception {
        SubmarineLevel l = Host.play(10);
        synchronized (Host.canvas) {
            for (int i = 0; i < 6; i++) {
                // Cloning each row keeps the later edits from touching unshuffledGrid.
                l.grid[i] = (int[]) l.unshuffledGrid[i].clone();
            }
            l.traceCircuits();
            assertTrue(l.isSolved());
            int ex = -1, ey = -1, px = -1, py = -1;
            // Scans only the inner 4x4 cells and keeps the last empty cell (-1) and the last piece
            // it finds.
            for (int i = 1; i < 5; i++) {
                for (int j = 1; j < 5; j++) {
                    if (l.grid[i][j] == -1) {
                        ex = i;
                        ey = j;
                    } else {
                        px = i;
                        py = j;
                    }
                }
            }
            // Moves that piece into the empty cell and leaves its old cell empty.
            l.grid[ex][ey] = l.grid[px][py];
            l.grid[px][py] = -1;
            l.traceCircuits();
            assertFalse(l.isSolved());
        }
    }
}
