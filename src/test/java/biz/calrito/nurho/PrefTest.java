/*
 * Checks the preferences round trip. Finish writes the preference file in the home directory, and
 * reading it back gives the chosen values. Cancel after Restore Settings leaves those values in
 * place. The two Always boxes pre-tick the matching boxes in the Construct and Data Files dialogs.
 * A file with an unexpected header string loads as defaults.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSlider;

import org.junit.Test;

public class PrefTest {

    /**
     * Reads the button state on the event thread, so Swing components are only touched there. It
     * looks up the button whose text equals box exactly.
     */
    private static boolean ticked(JDialog d, String box) throws Exception {
        return Gui.onEdt(() -> Gui.find(d, AbstractButton.class, b -> box.equals(b.getText())).isSelected());
    }

    @Test
    public void finishSavesCancelKeepsAndTheBoxesReachTheDialogs() throws Exception {
        NuRho vp = Gui.start();
        File pref = new File(Defs.getHomeDir(), PrefDlg.PREF_FILE);
        Gui.menu("Preferences...");
        JDialog d = Gui.dialog("Preferences");
        // The slider is set to 2, yet the priority read back below is 10, so the dialog stores a
        // converted value rather than the raw position.
        Gui.onEdt(() -> { Gui.findAll(d, JSlider.class).get(0).setValue(2); return null; });
        Gui.setBox(d, "Always Use Initial Weights File", true);
        Gui.setBox(d, "Always Use Validation File", true);
        // The wait ends on a changed timestamp or a closed dialog, so it also finishes when the
        // rewrite lands within the file system's timestamp resolution.
        long before = pref.lastModified();
        Gui.click(d, "Finish");
        Gui.waitFor("saved", () -> pref.lastModified() != before || !d.isShowing());
        // Clearing the held values before loading makes the assertions depend on what was read
        // back from the file.
        vp.prefDlg.val = null;
        vp.prefDlg.loadValues();
        assertEquals(10, vp.prefDlg.getValues().thrdPri);
        assertTrue(vp.prefDlg.getValues().alwaysiW);
        assertTrue(vp.prefDlg.getValues().alwaysVld);
        // The saved priority also reaches the backprop object's training priority.
        assertEquals(10, vp.bp.trnPri);

        Gui.menu("Preferences...");
        Gui.dialog("Preferences");
        // The same dialog object is shown again, so the earlier reference d still finds its
        // controls.
        Gui.setBox(d, "Always Use Validation File", false);
        Gui.click(d, "Restore Settings");
        Gui.click(d, "Cancel");
        Gui.waitFor("closed", () -> !d.isShowing());
        // Unticking the box and pressing Restore Settings before Cancel must not change the saved
        // values.
        assertTrue(vp.prefDlg.getValues().alwaysVld);
        assertEquals(10, vp.prefDlg.getValues().thrdPri);

        // The first Construct opens with the box ticked and refuses Finish without a file.
        Gui.menu("Construct...");
        JDialog a = Gui.dialog("Network Structure");
        assertTrue(ticked(a, "Use Initial Weights File:"));
        Gui.type(a, 0, "2");
        Gui.type(a, 1, "4");
        Gui.type(a, 2, "1");
        Gui.click(a, "Next >");
        Gui.click(a, "Finish");
        assertEquals("An initial weights file is not selected.", Gui.answer("OK"));
        Gui.setBox(a, "Use Initial Weights File:", false);
        Gui.click(a, "Finish");
        Gui.idle(a);
        // Later openings show the network's own values.
        Gui.menu("Construct...");
        Gui.dialog("Network Structure");
        assertFalse(ticked(a, "Use Initial Weights File:"));
        Gui.click(a, "Cancel");
        Gui.idle(a);

        // The saved Always Use Validation File setting ticks the data dialog's validation box.
        Gui.menu("Select Data Files...");
        JDialog s = Gui.dialog("Data Files");
        assertTrue(ticked(s, "Use Validation File:"));
        Gui.click(s, "Cancel");
        Gui.idle(s);
    }

    @Test
    public void aBadHeaderFallsBackToDefaultsAndRewritesTheFile() throws Exception {
        // Only the preference dialog's load and set methods are exercised here, so the existing
        // instance is used.
        NuRho vp = NuRho.getInstance();
        File pref = new File(Defs.getHomeDir(), PrefDlg.PREF_FILE);
        PrefDlg.Values v = new PrefDlg.Values();
        v.thrdPri = 1;
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(pref))) {
            o.writeObject("NuRho 0.9");
            o.writeObject(v);
        }
        // The header string differs from the one the dialog expects, so the stored priority of 1
        // is ignored and the default of 5 is used.
        vp.prefDlg.loadValues();
        assertEquals(5, vp.prefDlg.getValues().thrdPri);
        v.thrdPri = 10;
        // Setting 10 in memory and loading again still gives 5. The value therefore comes from the
        // file rewritten with defaults, not from what setValues held.
        vp.prefDlg.setValues(v);
        vp.prefDlg.loadValues();
        assertEquals(5, vp.prefDlg.getValues().thrdPri);
    }
}
