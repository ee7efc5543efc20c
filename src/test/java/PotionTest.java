import static org.junit.Assert.*;

import org.junit.Test;

public class PotionTest {
    /** Drops ingredient type on the open left cauldron, where the list asks for type 2; no new items spawn. */
    static void drop(SubmarineLevel l, int type) {
        synchronized (Host.canvas) {
            l.globalLongA = Long.MAX_VALUE;
            l.globalByteC = -1;
            l.globalFlagF = true;
            l.globalFlagH = false;
            l.fallSpeed = 0;
            l.globalBytesB[l.globalByteA] = 2;
            l.globalBytesA[0] = (byte) type;
            l.globalCoords[0][0] = l.globalIntF + 20;
            l.globalCoords[0][1] = l.globalIntG - 10;
        }
    }

    @Test
    public void theListedIngredientCountsAndAnotherSplashes() throws Exception {
        final SubmarineLevel l = Host.play(13);
        Host.closeHints();
        drop(l, 3);
        assertTrue(Host.waitFor(() -> l.globalFlagH, 10));
        assertEquals(0, l.globalByteA);
        assertTrue(Host.waitFor(() -> !l.globalFlagH, 100));
        // The splashed item is gone: it does not splash again off screen.
        assertFalse(Host.waitFor(() -> l.globalFlagH, 10));
        drop(l, 2);
        assertTrue(Host.waitFor(() -> l.globalByteA == 1, 10));
    }
}
