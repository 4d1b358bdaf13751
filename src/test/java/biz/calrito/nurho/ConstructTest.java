/*
 * Drives the Network Structure dialog in one running program: a valid network reaches both
 * Backprop and the main window's panel, an oversized hidden layer is cut to 64 with a message, and
 * each bad field is refused with its own message while the dialog stays open.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConstructTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.start();
    }

    @Test
    public void layersAndNodesReachTheNetworkAndThePanel() throws Exception {
        Gui.construct("42", null, 2, 4, 1);
        Gui.waitFor("idle", () -> Gui.enabled("Set Up Training..."));
        Backprop.ArchPara ap = NuRho.getInstance().bp.getArchPara();
        // For layer sizes 2, 4 and 1, L is 2, one less than the number of sizes.
        assertEquals(2, ap.L);
        assertArrayEquals(new int[] {2, 4, 1}, Arrays.copyOf(ap.N, 3));
        assertEquals(42, ap.seed);
        assertEquals(Arrays.asList("2", "2-4-1", "42", "None"), Gui.values("Network Structure"));
    }

    @Test
    public void demoCutsALayerOver64NodesTo64() throws Exception {
        Gui.menu("Construct...");
        JDialog d = Gui.dialog("Network Structure");
        // Combo index 1 asks for four layer sizes, as construct() picks n.length - 3.
        Gui.select(d, 1);
        Gui.type(d, 0, "3");
        Gui.type(d, 1, "100");
        Gui.type(d, 2, "5");
        Gui.type(d, 3, "2");
        Gui.click(d, "Next >");
        Gui.click(d, "Finish");
        // 100 nodes in layer 1 exceed the cap, so a message box is answered first and layer 1 then
        // holds 64.
        assertTrue(Gui.answer("OK").contains("demo version is 64"));
        Gui.idle(d);
        Gui.waitFor("panel", () -> Gui.values("Network Structure").get(1).equals("3-64-5-2"));
        assertEquals(64, NuRho.getInstance().bp.getArchPara().N[1]);
    }

    @Test
    public void badFieldsAreRefusedAndTheDialogStaysOpen() throws Exception {
        Gui.menu("Construct...");
        JDialog d = Gui.dialog("Network Structure");
        Gui.type(d, 1, "0");
        Gui.click(d, "Next >");
        Gui.click(d, "Finish");
        assertEquals("Number of nodes per layer values are incorrect.", Gui.answer("OK"));
        Gui.type(d, 1, "4");
        Gui.click(d, "Next >");
        // Field 4 is the seed field, as in construct(); the time-based box is unticked so the
        // typed seed is checked.
        Gui.setBox(d, "Time-Based Seed", false);
        Gui.type(d, 4, "-1");
        Gui.click(d, "Finish");
        assertEquals("The seed value is incorrect.", Gui.answer("OK"));
        Gui.type(d, 4, "1");
        Gui.setBox(d, "Use Initial Weights File:", true);
        Gui.click(d, "Finish");
        assertEquals("An initial weights file is not selected.", Gui.answer("OK"));
        assertTrue(Gui.isShowing("Network Structure"));
        Gui.click(d, "Cancel");
        Gui.waitFor("dialog closed", () -> !d.isShowing());
    }
}
