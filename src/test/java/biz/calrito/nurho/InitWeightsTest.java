/*
 * Checks that training reads the initial weights file named at construction. A malformed file
 * brings an error dialog naming its path and leaves the program idle. A file that sets only the
 * output bias makes the first recorded training error equal a hand-computed value.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JDialog;

import org.junit.Test;

public class InitWeightsTest {

    @Test
    public void trainingStartsFromTheWeightsFileAndAMalformedFileIsReported() throws Exception {
        NuRho vp = Gui.start();
        File bad = Gui.file("bad.bw", "0 0\n");
        Gui.construct("1", bad, 2, 4, 1);
        File xor = Gui.file("xor.txt", Gui.XOR);
        Gui.data(xor, null, xor);
        Gui.menu("Train");
        assertEquals("Error occured while opening the initial weights file\n" + bad.getPath() + ".",
                Gui.answer("OK"));
        // The next construct needs the program back at idle with Train enabled.
        Gui.waitFor("idle", () -> Gui.enabled("Train") && "Idle".equals(Gui.status()));

        // savebW's layout with only the output bias set: every output is f(2), whatever the input.
        String w = "0.0\t0.0\t0.0\t\n".repeat(4) + "\n" + "0.0\t0.0\t0.0\t0.0\t2.0\t\n\n";
        Gui.construct("1", Gui.file("bias.bw", w), 2, 4, 1);
        Gui.menu("Set Up Training...");
        JDialog d = Gui.dialog("Training Parameters");
        Gui.select(d, 0);
        Gui.click(d, "Next >");
        Gui.click(d, "Finish");
        Gui.idle(d);
        Gui.train();
        // With o = 1/(1+e^-2) ≈ 0.8808, the expected MSE is (0.7758 + 0.0142)/2 ≈ 0.3950. This is
        // the mean squared error when every output is o and half the targets are 0, half 1.
        double o = 1 / (1 + Math.exp(-2));
        assertEquals((o * o + (1 - o) * (1 - o)) / 2,
                ((Backprop.Status) vp.bp.getTrainHistory().get(0)).MSE, 1e-12);
    }
}
