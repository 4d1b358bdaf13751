/*
 * Checks that Test on a trained network adds exactly one testing record, stamped with the 1000
 * training cycles.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TestingTest {

    @Test
    public void testRecordsTheTestingError() throws Exception {
        NuRho vp = Gui.start();
        Gui.xor(false);
        Gui.train();
        Gui.menu("Test");
        Gui.waitFor("test recorded", () -> vp.bp.getTestHistory().size() == 1 && Gui.enabled("Test"));
        Backprop.Status s = (Backprop.Status) vp.bp.getTestHistory().get(0);
        assertTrue(s.test);
        assertEquals(1000, s.c);
        // On 0/1 targets a constant output of 0.5 scores 0.25, so a lower MSE shows the trained
        // network did better.
        assertTrue(s.MSE > 0 && s.MSE < 0.25);
    }
}
