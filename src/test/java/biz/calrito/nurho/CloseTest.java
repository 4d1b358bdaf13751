/*
 * Builds the XOR network, chooses Close and answers No to the save question, then checks the empty
 * state: a new unmodified network not ready to train, Construct enabled, data selection disabled
 * and the three data file labels blank.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CloseTest {

    @Test
    public void closeAsksToSaveAndReturnsToTheEmptyState() throws Exception {
        NuRho vp = Gui.start();
        Gui.xor(false);
        Backprop old = vp.bp;
        Gui.menu("Close");
        assertEquals("Do you want to save the current network?", Gui.answer("No"));
        Gui.waitFor("empty", () -> !Gui.enabled("Close"));
        assertNotSame(old, vp.bp);
        assertFalse(vp.bp.isModified());
        assertFalse(vp.bp.isReadyToTrain());
        assertTrue(Gui.enabled("Construct..."));
        assertFalse(Gui.enabled("Select Data Files..."));
        assertEquals(Arrays.asList(" ", " ", " "), Gui.values("Data Files"));
    }
}
