package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JSlider;

import org.junit.Test;

public class StopTest {

    @Test
    public void stopEndsASlowRunBeforeItsMaximumCycles() throws Exception {
        NuRho vp = Gui.start();
        Gui.menu("Preferences...");
        JDialog d = Gui.dialog("Preferences");
        Gui.onEdt(() -> { Gui.findAll(d, JSlider.class).get(0).setValue(0); return null; });
        Gui.click(d, "Finish");
        Gui.xor(false);
        Gui.menu("Train");
        Gui.waitFor("a few cycles", () -> vp.bp.c > 3 && Gui.enabled("Stop"));
        Gui.menu("Stop");
        Gui.waitFor("idle", () -> Gui.enabled("Train"));
        int c = vp.bp.c;
        Thread.sleep(300);
        assertEquals(c, vp.bp.c);
        assertTrue(c < 1000);
        assertTrue(vp.bp.isTrained());
    }
}
