/*
 * Checks the Train path. A training file with a malformed row is reported by path and returns the
 * program to idle. A valid run then ends at its 1000-cycle limit with a full history, an improved
 * best validation error and a filled summary panel.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class TrainTest {

    @Test
    public void trainsToItsStoppingCriterionAndABadDataFileReturnsToIdle() throws Exception {
        Gui.start();
        Gui.construct("7", null, 2, 4, 1);
        File good = Gui.file("xor.txt", Gui.XOR);
        // Appending a two-value row to the XOR data makes the training file fail to open.
        File bad = Gui.file("bad.txt", Gui.XOR + "1 1\n");
        Gui.data(bad, null, good);
        Gui.waitFor("Train enabled", () -> Gui.enabled("Train"));
        Gui.menu("Train");
        assertEquals("Error occured while opening the training data file\n" + bad.getPath() + ".",
                Gui.answer("OK"));
        // Both conditions are needed: Train alone can be enabled before the status returns to
        // Idle.
        Gui.waitFor("idle", () -> Gui.enabled("Train") && "Idle".equals(Gui.status()));

        Gui.data(good, good, good);
        Gui.train();
        Backprop bp = NuRho.getInstance().bp;
        assertTrue(bp.isTrainEnded());
        List<?> hist = bp.getTrainHistory();
        assertEquals(100, hist.size());
        Backprop.Summary s = bp.getSummary();
        // The best validation MSE in the summary must beat the first recorded one.
        assertTrue(s.bst.vMSE < ((Backprop.Status) hist.get(0)).vMSE);
        List<String> summary = Gui.values("Training Summary");
        // Summary index 0 holds the best cycle and index 3 the final cycle count, here the
        // 1000-cycle demo cap.
        assertEquals("" + s.bst.c, summary.get(0));
        assertNotEquals("N/A", summary.get(2));
        assertEquals("1000", summary.get(3));
        assertTrue(Gui.enabled("Test"));
    }
}
