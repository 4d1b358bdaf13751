/*
 * Drives the training parameters dialog through its pages. A zero learning rate is rejected, and a
 * cycle limit above 1000 is cut to 1000 with a notice. The accepted values are then checked in the
 * network's training parameters and in the Learning Factors and Stopping Criteria panels.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.Test;

public class TrainDlgTest {

    @Test
    public void valuesReachTheNetworkAndPanelsAndTheDemoCutsCyclesTo1000() throws Exception {
        Gui.start();
        Gui.construct("1", null, 2, 4, 1);
        Gui.menu("Set Up Training...");
        JDialog d = Gui.dialog("Training Parameters");
        Gui.type(d, 0, "0");
        Gui.click(d, "Next >");
        Gui.click(d, "Finish");
        // After the error the dialog returns to the learning page; the enabled Next > button marks
        // that.
        assertEquals("The learning rate value is incorrect.", Gui.answer("OK"));
        Gui.waitFor("learning page", () -> Gui.find(d, javax.swing.AbstractButton.class,
                b -> "Next >".equals(b.getText())).isEnabled());
        Gui.type(d, 0, "0.5");
        Gui.type(d, 1, "0.1");
        Gui.select(d, 1);
        Gui.click(d, "Next >");
        Gui.type(d, 2, "0.01");
        // 5000 exceeds the demo limit, so Finish shows a notice and the stored limit becomes 1000.
        Gui.type(d, 3, "5000");
        Gui.click(d, "Finish");
        assertTrue(Gui.answer("OK").contains("in the demo version is 1000."));
        Gui.idle(d);

        Backprop.TrainPara tp = NuRho.getInstance().bp.getTrainPara();
        assertEquals(0.5, tp.lr, 0);
        assertEquals(0.1, tp.mf, 0);
        assertEquals(5, tp.vi);
        assertEquals(0.01, tp.E, 0);
        assertEquals(1000, tp.C);
        // The panels update after the dialog closes. A single space marks an empty panel, so the
        // wait continues until real values appear.
        Gui.waitFor("panels", () -> !Gui.values("Stopping Criteria").get(0).equals(" "));
        assertEquals(Arrays.asList("0.5", "0.1", "5"), Gui.values("Learning Factors"));
        assertEquals(Arrays.asList("0.01", "1000"), Gui.values("Stopping Criteria"));
    }
}
