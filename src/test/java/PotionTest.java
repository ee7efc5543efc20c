import static org.junit.Assert.*;

import org.junit.Test;

public class PotionTest {
    /** Drops ingredient type on the open left cauldron, where the list asks for type 2; no new items spawn. */
    static void drop(SubmarineLevel l, int type) {
        synchronized (Host.canvas) {
            l.spawnTime = Long.MAX_VALUE;
            l.heldItem = -1;
            l.leftLidOpen = true;
            l.breakShown = false;
            l.fallSpeed = 0;
            l.leftRecipe[l.recipeStep] = 2;
            l.itemKinds[0] = (byte) type;
            l.itemPos[0][0] = l.leftCauldronX + 20;
            l.itemPos[0][1] = l.leftCauldronY - 10;
        }
    }

    @Test
    public void theListedIngredientCountsAndAnotherSplashes() throws Exception {
        final SubmarineLevel l = Host.play(13);
        Host.closeHints();
        drop(l, 3);
        assertTrue(Host.waitFor(() -> l.breakShown, 10));
        assertEquals(0, l.recipeStep);
        assertTrue(Host.waitFor(() -> !l.breakShown, 100));
        // The splashed item is gone: it does not splash again off screen.
        assertFalse(Host.waitFor(() -> l.breakShown, 10));
        drop(l, 2);
        assertTrue(Host.waitFor(() -> l.recipeStep == 1, 10));
    }
}
