/*
 * Builds a network, then opens the Data Files dialog three times: with the validation box ticked
 * but no file, which is refused; through Gui.data with all three files, which must reach Backprop
 * and the main window and enable Train and Test; and once more to see the stored files shown
 * again.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import org.junit.Test;

public class DataDlgTest {

    @Test
    public void chosenFilesReachTheNetworkAndEnableTrainAndTest() throws Exception {
        Gui.start();
        Gui.construct("1", null, 2, 4, 1);
        Gui.waitFor("idle", () -> Gui.enabled("Select Data Files..."));
        // Train stays disabled until data files are chosen.
        assertFalse(Gui.enabled("Train"));
        File trn = Gui.file("trn.txt", Gui.XOR);
        File vld = Gui.file("vld.txt", Gui.XOR);
        File tst = Gui.file("tst.txt", Gui.XOR);

        // A ticked validation box without a file is refused and the dialog stays open.
        Gui.menu("Select Data Files...");
        JDialog d = Gui.dialog("Data Files");
        Gui.setBox(d, "Use Validation File:", true);
        Gui.click(d, "Next >");
        Gui.click(d, "Finish");
        assertEquals("A validation file is not selected.", Gui.answer("OK"));
        assertTrue(Gui.isShowing("Data Files"));
        Gui.click(d, "Cancel");
        Gui.idle(d);
        // Cancel after the refusal leaves the network without validation.
        assertFalse(NuRho.getInstance().bp.getDataPara().useVld);

        // The same XOR text serves all three files, each in its own temporary directory.
        Gui.data(trn, vld, tst);
        Backprop.DataPara dp = NuRho.getInstance().bp.getDataPara();
        assertEquals(trn.getPath(), dp.trnfn);
        assertTrue(dp.useVld);
        assertEquals(vld.getPath(), dp.vldfn);
        assertEquals(tst.getPath(), dp.tstfn);
        Gui.waitFor("Train enabled", () -> Gui.enabled("Train") && Gui.enabled("Test"));
        assertEquals(Arrays.asList(trn.getPath(), vld.getPath(), tst.getPath()), Gui.values("Data Files"));

        // Opened again it shows the chosen files; Cancel keeps them.
        Gui.menu("Select Data Files...");
        JDialog d2 = Gui.dialog("Data Files");
        // The dialog's file labels have an etched border, which tells them apart from its
        // captions.
        assertTrue(Gui.onEdt(() -> Gui.findAll(d2, JLabel.class).stream()
                .anyMatch(l -> l.getBorder() instanceof EtchedBorder && vld.getPath().equals(l.getText()))));
        Gui.click(d2, "Cancel");
        Gui.idle(d2);
        assertEquals(tst.getPath(), NuRho.getInstance().bp.getDataPara().tstfn);
    }
}
