/*
 * Checks Defs.format's fixed layouts and how showSaveDlg completes the chosen file name.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DefsTest {

    @Test
    public void formatBlanksLeadingZerosAndKeepsEightFractionDigits() {
        // Integers are right-aligned in 8 characters and zero gives 8 blanks; doubles round to 8
        // fraction digits without padding.
        assertEquals("      42", Defs.format(42));
        assertEquals("        ", Defs.format(0));
        assertEquals("0.12345679", Defs.format(0.123456789));
        assertEquals("2.0", Defs.format(2.0));
    }

    private static String save(Defs defs, String ext, File f) throws Exception {
        // "unset" tells a chooser that has not returned yet from a cancelled one, which gives
        // null.
        String[] fn = {"unset"};
        // The modal chooser would block this thread, so it is opened later on the event thread.
        SwingUtilities.invokeLater(() -> fn[0] = defs.showSaveDlg(null, ext));
        Gui.choose(f);
        Gui.waitFor("chooser closed", () -> !"unset".equals(fn[0]));
        return fn[0];
    }

    @Test
    public void showSaveDlgAddsTheExtensionOnlyWhenMissing() throws Exception {
        Defs defs = new Defs();
        File dir = Gui.file("x", "").getParentFile();
        // "log" gets ".tl" added, "a.tl" keeps one extension, and EXT_ALL leaves "b.txt" as typed.
        assertEquals(new File(dir, "log.tl").getPath(), save(defs, Defs.EXT_TL, new File(dir, "log")));
        assertEquals(new File(dir, "a.tl").getPath(), save(defs, Defs.EXT_TL, new File(dir, "a.tl")));
        assertEquals(new File(dir, "b.txt").getPath(), save(defs, Defs.EXT_ALL, new File(dir, "b.txt")));
        assertNull(save(defs, Defs.EXT_TL, null));
    }
}
