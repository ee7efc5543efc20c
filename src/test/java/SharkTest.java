/*
 * Plays game 12, which keeps its pressure, progress and wave offset in static fields of
 * SubmarineLevel. These static values carry over between levels, and the tests write them under
 * the canvas lock. The tests check that holding fire raises launchPressure, that progress 300
 * completes the level, that waves scroll past offset 127, and that the frame-rate overlay paints.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SharkTest {
    @Test
    public void fireBuildsPressureAndFullProgressCompletes() throws Exception {
        final SubmarineLevel l = Host.play(12);
        Host.closeHints();
        int before = SubmarineLevel.launchPressure;
        Host.hold(Canvas.KEY_NUM5, 12);
        assertTrue(SubmarineLevel.launchPressure > before);
        synchronized (Host.canvas) {
            // Setting progress to 300 is expected to complete the level on the next ticks, then
            // show the result screen.
            SubmarineLevel.progress = 300;
        }
        assertTrue(Host.waitFor(() -> l.completed, 20));
        assertTrue(Host.waitFor(() -> Host.canvas.y == GameCanvas.RESULT, 120));
        assertEquals(1, l.state);
    }

    @Test
    public void theWavesScrollAcrossTheWholeWidth() throws Exception {
        Host.play(12);
        Host.closeHints();
        synchronized (Host.canvas) {
            // Starting at 120 and waiting for a value above 127 shows the offset is not capped at
            // 128.
            SubmarineLevel.waveOffset = 120;
        }
        assertTrue(Host.waitFor(() -> SubmarineLevel.waveOffset > 127, 40));
    }

    @Test
    public void theFrameRateDisplayPaintsBeforeItsFirstCount() throws Exception {
        // Turning on showFps before the level starts makes the first paint happen before any frame
        // count exists. The flag is turned off again afterwards because the canvas is shared by
        // all tests.
        Host.start().showFps = true;
        Host.play(12);
        Host.closeHints();
        Host.paint();
        Host.canvas.showFps = false;
    }
}
