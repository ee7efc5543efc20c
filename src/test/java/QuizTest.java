/*
 * Plays game 2, a three-answer quiz, with held keys. dirY goes from 0 to 2 when the answers slide
 * in and back to 0 after answering, and cellPixels tracks the highlighted row. A right answer
 * completes the level with state 1. A first wrong answer sets animTick and brings a new question.
 * A second wrong answer locks the level, which ends with state 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class QuizTest {
    /** Slides to the answers, picks one with 8 and answers with 5. */
    static void answer(final SubmarineLevel l, int row) throws InterruptedException {
        // Any change from dirY 0 means the slide has begun, and the next wait lets it reach 2.
        Host.holdUntil(Canvas.KEY_NUM5, () -> l.dirY != 0);
        assertTrue(Host.waitFor(() -> l.dirY == 2, 60));
        // Presses 8 one row at a time until the chosen row is highlighted.
        while (l.cellPixels != row) {
            final int from = l.cellPixels;
            Host.holdUntil(Canvas.KEY_NUM8, () -> l.cellPixels != from);
        }
        Host.holdUntil(Canvas.KEY_NUM5, () -> l.dirY != 2);
        assertTrue(Host.waitFor(() -> l.dirY == 0, 60));
    }

    @Test
    public void theRightAnswerWins() throws Exception {
        final SubmarineLevel l = Host.play(2);
        answer(l, l.correctIndex);
        assertTrue(l.completed);
        Host.holdUntil(Canvas.KEY_NUM5, () -> Host.canvas.y == GameCanvas.RESULT);
        assertEquals(1, l.state);
    }

    @Test
    public void aWrongAnswerGivesANewQuestionAndASecondLocksTheLevel() throws Exception {
        final SubmarineLevel l = Host.play(2);
        // Adding 1 modulo 3 picks another of the three rows, so a right answer at row 2 gives row
        // 0.
        answer(l, (l.correctIndex + 1) % 3);
        assertEquals(1, l.animTick);
        assertFalse(l.locked);
        // Fire after a wrong answer clears animTick before the next question is answered.
        Host.holdUntil(Canvas.KEY_NUM5, () -> l.animTick == 0);
        answer(l, (l.correctIndex + 1) % 3);
        assertTrue(l.locked);
        Host.holdUntil(Canvas.KEY_NUM5, () -> Host.canvas.y == GameCanvas.RESULT);
        assertEquals(2, l.state);
    }
}
