/*
 * Plays game 4 by reading the level's five-digit code. It enters a guess that differs only in the
 * first digit and checks the scores stored in row 0. It then enters the exact code and expects a
 * score of 5 in row 1, the result screen and state 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CodebreakerTest {
    /**
     * For each digit, presses 6 with 400 ms pauses until lastDirection shows that digit, then
     * presses 5 to commit it.
     */
    static void enter(final SubmarineLevel l, int[] guess) throws InterruptedException {
        for (int i = 0; i < guess.length; i++) {
            while (l.lastDirection != guess[i]) {
                Host.press(Canvas.KEY_NUM6);
                Thread.sleep(400);
            }
            Host.press(Canvas.KEY_NUM5);
            Thread.sleep(400);
        }
    }

    @Test
    public void aGuessIsScoredAndTheRightCodeWins() throws Exception {
        final SubmarineLevel l = Host.play(4);
        Host.closeHints();
        int[] wrong = new int[5], right = new int[5];
        for (int i = 0; i < 5; i++) {
            right[i] = l.code[i];
            // Changes only the first digit, modulo 4, so a code starting with 3 becomes 0. The
            // test expects that guess to score 4 and 1.
            wrong[i] = i == 0 ? (l.code[0] + 1) % 4 : l.code[i];
        }
        enter(l, wrong);
        assertTrue(Host.waitFor(() -> l.lastGuessRow == 0, 60));
        assertEquals(4, l.guessScores[0][0]);
        assertEquals(1, l.guessScores[0][1]);
        assertFalse(l.completed);
        enter(l, right);
        assertTrue(Host.waitFor(() -> Host.canvas.y == GameCanvas.RESULT, 200));
        assertEquals(5, l.guessScores[1][0]);
        assertEquals(1, l.state);
    }
}
