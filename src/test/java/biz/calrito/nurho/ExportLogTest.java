/*
 * Trains the XOR network with validation, runs one test and exports the training log, then reads
 * the ".tl" file back line by line.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ExportLogTest {

    @Test
    public void writesTheHistoryWithBestMarksAndTheTestSection() throws Exception {
        NuRho vp = Gui.start();
        Gui.xor(true);
        Gui.train();
        Gui.menu("Test");
        Gui.waitFor("tested", () -> vp.bp.getTestHistory().size() == 1 && Gui.enabled("Test"));
        Gui.menu("Training Log");
        File log = new File(Gui.file("x", "").getParentFile(), "run");
        Gui.choose(log);
        // The chooser gets "run" without an extension, and ".tl" is added to the name.
        File tl = new File(log.getPath() + ".tl");
        Gui.waitFor("log written", tl::exists);

        List<String> lines = Files.readAllLines(tl.toPath());
        assertEquals("   Cycle\tTrn Error\tVld Error\tBest", lines.get(0));
        double best = Double.MAX_VALUE;
        // Rows 1 to 100 hold cycles 10 to 1000, each marked "*" exactly when its validation error
        // is below every earlier one.
        for (int i = 1; i <= 100; i++) {
            String[] f = lines.get(i).trim().split("\t");
            assertEquals(10 * i, Integer.parseInt(f[0].trim()));
            double v = Double.parseDouble(f[2]);
            assertEquals(v < best, f.length == 4 && f[3].equals("*"));
            best = Math.min(best, v);
        }
        // A blank line separates the test section, whose header has no validation column and whose
        // row is for cycle 1000.
        assertEquals("", lines.get(101));
        assertEquals("   Cycle\tTrn Error", lines.get(102));
        assertTrue(lines.get(103).startsWith("    1000\t"));
    }
}
