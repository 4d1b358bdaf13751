/*
 * Starts a long run on a large generated data set with the history chart open, then presses Stop.
 * It checks that training halts quickly, the cycle counter stops changing, and the network counts
 * as trained well before the 1000-cycle cap.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import org.junit.Test;

public class StopTest {

    /**
     * Parses the fourth Training Summary value, the cycle count, as an int; parseInt throws while
     * the panel shows non-numeric text.
     */
    private static int cycle() throws Exception {
        return Integer.parseInt(Gui.values("Training Summary").get(3).trim());
    }

    @Test
    public void stopEndsALongRunWithTheHistoryChartOpen() throws Exception {
        NuRho vp = Gui.start();
        Gui.construct("3", null, 10, 64, 64, 1);
        // 4000 patterns of 10 inputs, so that each cycle takes tens of milliseconds.
        Random r = new Random(3);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4000; i++) {
            double sum = 0;
            for (int j = 0; j < 10; j++) {
                double x = r.nextDouble();
                sum += x;
                s.append(x).append(' ');
            }
            s.append(sum > 5 ? 1 : 0).append('\n');
        }
        File f = Gui.file("sum.txt", s.toString());
        Gui.data(f, null, f);
        Gui.menu("Training History Chart");
        Gui.menu("Train");
        // Waiting for a positive integer first keeps cycle() from parsing a blank or placeholder
        // value.
        Gui.waitFor("a shown cycle", () -> Gui.values("Training Summary").get(3).matches("[1-9]\\d*"));
        int shown = cycle();
        Gui.waitFor("a later cycle", () -> cycle() > shown);
        assertTrue(Gui.enabled("Stop"));
        long t = System.currentTimeMillis();
        Gui.menu("Stop");
        Gui.waitFor("idle", () -> Gui.enabled("Train"));
        // Stop must return control within 5 seconds. An unchanged counter 300 ms later shows the
        // training thread has ended, and a count below 1000 shows the run stopped early.
        assertTrue(System.currentTimeMillis() - t < 5000);
        int c = vp.bp.c;
        Thread.sleep(300);
        assertEquals(c, vp.bp.c);
        assertTrue(c < 1000);
        assertTrue(vp.bp.isTrained());
    }
}
