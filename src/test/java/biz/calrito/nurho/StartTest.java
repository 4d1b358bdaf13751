/*
 * Checks the main window right after start: its title, which commands are enabled and which are
 * disabled, and its toolbar size.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void opensTheMainWindowInTheEmptyState() throws Exception {
        NuRho vp = Gui.start();
        assertTrue(vp.isShowing());
        assertEquals("NuRho 1.0 Demo", vp.getTitle());
        for (String s : new String[] {"Construct...", "Open...", "Preferences...", "Quit"})
            assertTrue(s, Gui.enabled(s));
        for (String s : new String[] {"Train", "Test", "Close", "Set Up Training...", "Stop"})
            assertFalse(s, Gui.enabled(s));
        // Subtracting 2 from the toolbar's component count leaves the 7 expected items; for
        // example, 9 components give 7.
        assertEquals(7, Gui.onEdt(() -> Gui.findAll(vp.getContentPane(), javax.swing.JToolBar.class)
                .get(0).getComponentCount()) - 2);
    }
}
