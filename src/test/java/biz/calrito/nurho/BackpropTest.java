/*
 * Exercises Backprop directly, without windows. net() builds a 2-4-1 network with a fixed seed,
 * data() writes training and optional validation text into temporary files and passes on their
 * paths, and run() trains and waits for the end, after which each test reads the cycle counters,
 * the error history and the best-weights fields. loadData and saveTL are also called on their own
 * to check line parsing and the log layout.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class BackpropTest {
    /**
     * XOR with every target flipped, so a network that learns the training file does worse on this
     * one and its best validation cycle comes before the last.
     */
    private static final String INVERTED = "0 0 1\n0 1 0\n1 0 0\n1 1 1\n";

    /** A 2-4-1 network with a fixed seed, and training parameters. */
    private static Backprop net(double lr, int vi, double e, int c) {
        Backprop bp = Backprop.getInstance(null);
        Backprop.ArchPara ap = new Backprop.ArchPara();
        ap.N[0] = 2;
        ap.N[1] = 4;
        ap.N[2] = 1;
        ap.useTime = false;
        // A fixed seed instead of a time-based one makes the cycle counts and histories asserted
        // below come from the same run each time.
        ap.seed = 3;
        bp.setArchPara(ap);
        Backprop.TrainPara tp = new Backprop.TrainPara();
        tp.lr = lr;
        tp.vi = vi;
        tp.E = e;
        tp.C = c;
        bp.setTrainPara(tp);
        return bp;
    }

    private static void data(Backprop bp, String trn, String vld) throws Exception {
        Backprop.DataPara dp = new Backprop.DataPara();
        dp.trnfn = Gui.file("trn.txt", trn).getPath();
        dp.useVld = vld != null;
        if (vld != null) dp.vldfn = Gui.file("vld.txt", vld).getPath();
        bp.setDataPara(dp);
    }

    private static void run(Backprop bp) throws Exception {
        bp.train();
        bp.waitForTrain();
    }

    @Test
    public void loadDataWantsExactlyTheInputsAndTargetsOnEveryLine() throws Exception {
        Backprop bp = net(0.25, 1, 0, 1);
        bp.stopped = false; // as train() leaves it while it loads
        Backprop.Data d = bp.new Data();
        // A tab separates fields as a space does, and fractions are read: two lines give two rows,
        // and row 1 holds input 0.5 and target 1.
        bp.loadData(Gui.file("ok.txt", "0 0\t0\n0.5 1 1\n"), d);
        assertEquals(2, d.I.length);
        assertEquals(0.5, d.I[1][0], 0);
        assertEquals(1, d.A[1][0], 0);
        // With 2 inputs and 1 output each line needs exactly 3 numbers; a line with 2, one with 4
        // and an empty line after a good one must each throw NumberFormatException.
        for (String bad : new String[] {"0 0 0\n1 1\n", "0 0 0 1\n", "0 0 0\n\n"}) {
            try {
                bp.loadData(Gui.file("bad.txt", bad), bp.new Data());
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void trainingEndsOnTheMinimumErrorOrOnTheMaximumCycles() throws Exception {
        // XOR's error meets E = 0.3 after one cycle, so training stops at c = 1 rather than 1000;
        // with E = 0 below, it runs to the cap of 7.
        Backprop bp = net(0.25, 1, 0.3, 1000);
        data(bp, Gui.XOR, null);
        run(bp);
        assertEquals(1, bp.c);
        bp = net(0.25, 1, 0, 7);
        data(bp, Gui.XOR, null);
        run(bp);
        assertEquals(7, bp.c);
    }

    @Test
    public void withoutMomentumEveryCycleLowersTheError() throws Exception {
        Backprop bp = net(0.25, 1, 0, 20);
        bp.tp.mf = 0;
        data(bp, Gui.XOR, null);
        run(bp);
        // prev starts at 1, so even the first recorded error must be below 1, and each later one
        // below the one before.
        double prev = 1;
        for (Object o : bp.getTrainHistory()) {
            Backprop.Status s = (Backprop.Status) o;
            assertTrue("cycle " + s.c, s.MSE < prev);
            prev = s.MSE;
        }
    }

    @Test
    public void bestWeightsFollowTheValidationErrorWhenThereIsOne() throws Exception {
        Backprop bp = net(2, 5, 0, 400);
        data(bp, Gui.XOR, INVERTED);
        run(bp);
        Backprop.Status best = null;
        for (Object o : bp.getTrainHistory()) {
            Backprop.Status s = (Backprop.Status) o;
            // The strict < keeps the earliest of equal minima, which is the cycle bc must name.
            if (best == null || s.vMSE < best.vMSE) best = s;
        }
        assertEquals(best.c, bp.bc);
        assertEquals(best.vMSE, bp.bMSE, 0);
        assertEquals(best.c, bp.getSummary().bst.c);
        assertTrue(bp.bc < bp.c);
        assertNotEquals(bp.W[2][0][4], bp.bW[2][0][4], 0);
    }

    @Test
    public void bestWeightsFollowTheTrainingErrorWithoutValidation() throws Exception {
        Backprop bp = net(2, 1, 0, 400);
        data(bp, Gui.XOR, null);
        run(bp);
        double min = Double.MAX_VALUE;
        int c = 0;
        for (Object o : bp.getTrainHistory()) {
            Backprop.Status s = (Backprop.Status) o;
            if (s.MSE < min) {
                min = s.MSE;
                c = s.c;
            }
        }
        assertEquals(c, bp.bc);
        assertEquals(min, bp.bMSE, 0);
        // W and bW are equal exactly when the best cycle is the last one.
        assertTrue(Arrays.deepEquals(bp.W, bp.bW) == (bp.bc == bp.c));
    }

    private static String[] log(Backprop bp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bp.saveTL(new PrintStream(out, true));
        return out.toString().split("\n");
    }

    @Test
    public void saveTLMarksEachNewBestOfTheComparedError() throws Exception {
        Backprop bp = net(0.25, 1, 0, 1);
        data(bp, Gui.XOR, null);
        // New training minima are 0.5, 0.4 and 0.3, so rows 1, 2 and 4 end in "*" and row 3 (0.45)
        // has no mark; cycles are right-aligned in 8 characters.
        double[] mse = {0.5, 0.4, 0.45, 0.3};
        for (int i = 0; i < 4; i++) bp.tHist.add(new Backprop.Status(i + 1, mse[i], 0.0));
        String[] l = log(bp);
        assertEquals("   Cycle\tTrn Error\tBest", l[0]);
        assertTrue(l[1].endsWith("\t*") && l[2].endsWith("\t*") && l[4].endsWith("\t*"));
        assertEquals("       3\t0.45", l[3]);

        bp = net(0.25, 2, 0, 1);
        data(bp, Gui.XOR, INVERTED);
        double[] vmse = {0.5, 0.6, 0.4};
        // Here the validation error is compared: 0.5, 0.6, 0.4 marks cycles 2 and 6, though all
        // training errors are equal.
        for (int i = 0; i < 3; i++) bp.tHist.add(new Backprop.Status(2 * i + 2, 0.1, vmse[i]));
        // The status at cycle 7 is not written: the log holds the header and three rows.
        bp.tHist.add(new Backprop.Status(7, 0.05, 0.0));
        l = log(bp);
        assertEquals("   Cycle\tTrn Error\tVld Error\tBest", l[0]);
        assertEquals("       2\t0.1\t0.5\t*", l[1]);
        assertEquals("       4\t0.1\t0.6", l[2]);
        assertEquals("       6\t0.1\t0.4\t*", l[3]);
        assertEquals(4, l.length);
    }
}
