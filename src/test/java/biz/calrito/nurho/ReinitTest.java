/*
 * Checks that Reinitialize on a trained network prompts to save, then resets the cycle count and
 * history.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReinitTest {

    @Test
    public void reinitializeAsksToSaveAndClearsTheHistory() throws Exception {
        NuRho vp = Gui.start();
        Gui.xor(false);
        Gui.train();
        assertTrue(Gui.enabled("Reinitialize"));
        Gui.menu("Reinitialize");
        assertEquals("Do you want to save the current network?", Gui.answer("No"));
        Gui.waitFor("reinitialized", () -> Gui.enabled("Construct..."));
        // After No, the cycle counter is 0 and the history is empty, yet the untrained network
        // still counts as modified.
        assertEquals(0, vp.bp.c);
        assertTrue(vp.bp.getTrainHistory().isEmpty());
        assertFalse(vp.bp.isTrained());
        assertTrue(vp.bp.isModified());
    }
}
