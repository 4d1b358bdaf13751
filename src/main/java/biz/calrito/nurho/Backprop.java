package biz.calrito.nurho;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Singleton backpropagation network with sigmoid units and batch weight updates. It keeps the
 * weights of the best cycle. Training runs on its own thread, and observers are told through
 * notifier when a train or test run ends.
 */
public class Backprop {

    //-- singleton
    private static transient Backprop inst = null;

    //-- Observable pattern
    transient Notifier notifier = new Notifier();

    //-- network parameters
    ArchPara ap = new ArchPara();
    TrainPara tp = new TrainPara();
    DataPara dp = new DataPara();

    //-- network member data
    private double[][] O;           //node output region
    private double[][] D;           //node delta region
    double[][][] W;                 //connection weight region
    private double[][][] dW;        //delta weights
    double[][][] bW;                //best weights found

    //-- random variable
    private Random rand;

    //-- training thread
    private transient Thread trnThread;
    int trnPri = Thread.NORM_PRIORITY;

    //-- training results;
    int c,              //cycle count
            bc;         //best cycle
    double tMSE,        //current training error
            vMSE;       //current validation error
    private double sMSE;        //current testing error
    double bMSE;        //best validation error
    int bcIdx;

    List tHist = Collections.synchronizedList(new ArrayList());
    private List sHist = Collections.synchronizedList(new ArrayList());
    
    long 	tBgn, tEnd;

    //-- serializable network name
    private String netfn = Defs.UNTITLED + Defs.EXT_BP;

    //-- misc
    transient Data T, V, S;
    transient boolean error;            //if a exception has occurred
    transient boolean stopped;          //if train or test has been stopped
    transient boolean modified;         //if network has been modified since last save
    private transient boolean saved = false; //if last save was ever made

    //--
    //-- constructor
    //--
    private Backprop(NuRho vp) {
        modified = false;
        //-- set vp as observer if not null
        if (vp != null) notifier.addObserver(vp);
    }

    //--
    //-- get singleton instance
    //--
    public static Backprop getInstance(NuRho vp) {
        // vp is used only on the first call; later calls return the existing instance and ignore
        // the argument.
        if (inst == null) inst = new Backprop(vp);
        return inst;
    }

    //--
    //-- destroy singleton instance that can be
    //-- reinstatiated later
    //--
    public void destroy() {
        // Only the static reference is cleared; this object and any running training thread live
        // on.
        inst = null;
    }

    //--
    //-- getArchPara
    //--
    public ArchPara getArchPara() {
        // A copy is returned, so changes take effect only through setArchPara().
        return new ArchPara(ap);
    }

    //--
    //-- setArchPara
    //--
    public void setArchPara(ArchPara ap) {
        //-- clear S,V,T if no match or empty
        if (this.ap == null ||
                ap.N[0] != this.ap.N[0] ||
                ap.N[ap.L] != this.ap.N[this.ap.L])
            S = V = T = null;
        // Data sets sized for the old N[0] and N[L] were dropped above. alloc() must run before
        // init(), which writes into the new arrays.
        this.ap = new ArchPara(ap);
        modified = true;
        alloc();
        init();
    }

    //--
    //-- getTrainPara
    //--
    public TrainPara getTrainPara() {
        return new TrainPara(tp);
    }

    //--
    //-- setTrainPara
    //--
    public void setTrainPara(TrainPara tp) {
        this.tp = new TrainPara(tp);
        modified = true;
    }

    //--
    //-- getDataPara
    //--
    public DataPara getDataPara() {
        return new DataPara(dp);
    }

    //--
    //-- setDataPara
    //--
    public void setDataPara(DataPara dp) {
        //-- clear S,V,T if fnames do not match
        if (this.dp == null ||
                !dp.trnfn.equals(this.dp.trnfn) ||
                !dp.vldfn.equals(this.dp.vldfn) ||
                !dp.tstfn.equals(this.dp.tstfn))
            S = V = T = null;
        // Changing only useVld keeps the loaded sets.
        this.dp = new DataPara(dp);
        modified = true;
    }

    //--
    //-- setPriority
    //--
    public void setPriority(int p) {
        this.trnPri = p;
        // MIN_PRIORITY is not applied to the thread; the training loop sleeps each cycle instead.
        if (trnThread != null && trnThread.isAlive() && trnPri != Thread.MIN_PRIORITY)
            trnThread.setPriority(trnPri);
    }

    //--------------------------------
    //-- boolean conditions
    //--------------------------------

    //--
    //-- useValidation()
    //--
    public boolean useValidation() {
        return dp.useVld;
    }

    //--
    //-- isModified()
    //--
    public boolean isModified() {
        return modified;
    }

    //--
    //-- setModified(b)
    //--
    public void setModified(boolean b) {
        modified = b;
    }

    //--
    //-- isSaved()
    //--
    public boolean isSaved() {
        return saved;
    }

    //--
    //-- setSaved(b)
    //--
    public void setSaved(boolean b) {
        saved = b;
    }

    //--
    //-- isReadyToTrain()
    //-- - returns true if training params have enough info to start
    //--   training (training data specified)
    //--
    public boolean isReadyToTrain() {
        return tp != null &&
                dp != null &&
                dp.trnfn != null &&
                dp.trnfn.length() > 0 &&
                !dp.trnfn.equals(Defs.NONE);
    }

    //--
    //-- isReadyToTest()
    //-- - returns true if training params have enough info to start
    //--   testing (test data specified)
    //--
    public boolean isReadyToTest() {
        return tp != null &&
                dp != null &&
                dp.tstfn != null &&
                dp.tstfn.length() > 0 &&
                !dp.tstfn.equals(Defs.NONE);
    }

    //--
    //-- isTrained()
    //--
    public synchronized boolean isTrained() {
        if (tHist == null) return false;
        // Trained means at least one cycle has run.
        return c > 0;
    }

    //--
    //-- isTrainEnded()
    //-- - returns true if c >= tp.C
    //-- - returns true if mse < tp.E
    //--
    public boolean isTrainEnded() {
        // tMSE starts at Double.MAX_VALUE, so before the first cycle only the cycle limit can end
        // training.
        return c >= tp.C || tMSE < tp.E;
    }

    //--
    //---------------------------------
    //-- access methods
    //---------------------------------

    //-- getNumWeights()
    //-- get the number of weights
    public int getNumWeights() {
        //-- compute numWeights for mcups
        int nw = 0;
        // Each neuron has one weight per input plus a bias. For N = {2, 3, 1} with L = 2, that
        // gives 3*(2+1) + 1*(3+1) = 13.
        for (int l=1; l<=ap.L; l++)
            nw += ap.N[l] * (ap.N[l-1] + 1);
        return nw;
    }

    //--
    //-- getMCUPS() - returns MCUPS (Million Connection Updates per Second)
    //-- equations:
    //--      updates[i] = all weights * total cycles * training patterns
    //--      total updates = sum of updates[i]
    //--
    public synchronized String getMCUPS() {
        // The time is in ms, so dividing by 1000 yields millions per second. For example, 100
        // weights, 1000 cycles and 50 patterns over 2000 ms give 5,000,000/2000/1000 = 2.5 MCUPS.
        if (tEnd > tBgn && T != null) {
            return (new StringBuffer()).append(
                    (new DecimalFormat("###0.0000")).format(
                     ((double)getNumWeights()*c*T.I.length)/(tEnd-tBgn)/1000.0
                    ))
                    .append(" MCUPS")
                    .toString();
        }
        else
            return "";
    }

    //--
    //-- getEndTime() - get train end time
    //--
    public long getEndTime() {
        return tEnd;
    }

    //--
    //-- getStatus() - gets the last recorded cycle statistics
    //--
    public synchronized Status getStatus() {
        if (!isTrained()) return null;
        // vMSE is the last validated value, which may come from an earlier cycle.
        return new Status(c, tMSE, useValidation()? vMSE : 0);
    }

    //--
    //-- getSummary() - get summary which includes the best reported
    //-- validation error.
    //--
    public synchronized Summary getSummary() {
        // bc == 0 means no cycle has been best yet.
        if (!isTrained() || tHist.isEmpty() || bc == 0) return null;
        return new Summary(getStatus(), (Status)tHist.get(bcIdx));
    }

    //--
    //-- getTrainHistory() - returns train performance history
    //--
    public final List getTrainHistory() {
        return tHist;
    }

    //--
    //-- getTestHistory() - returns test performance history
    //--
    public final List getTestHistory() {
        return sHist;
    }

    public final double[][][] getDelWeights() {
        return dW;
    }

    //----------------------------------------------------------------------
    //-- Load and save
    //----------------------------------------------------------------------

    //--------------------------------
    //-- getFileName - access method
    //--------------------------------
    public String getFileName() {
        return netfn;
    }

    //--------------------------------
    //-- setFileName - access method
    //--------------------------------
    public void setFileName(String fn) {
        netfn = fn;
    }

    //--------------------------------
    //-- load(is) - set params, load (deserialize) network
    //--------------------------------
    public void load(InputStream is)
            throws ClassNotFoundException, IOException {
        ObjectInputStream ois = new ObjectInputStream(is);
        // Only the listed classes may be deserialized, and the trailing !* rejects all others.
        // Status and the parameter classes pass as Backprop$*, and ArchPara.N passes as [I. Any
        // new type written by save() must be added here or load() fails.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "java.lang.String;" +
                "java.util.Random;" +
                "java.util.ArrayList;" +
                "java.util.Collections$SynchronizedCollection;" +
                "java.util.Collections$SynchronizedList;" +
                "java.util.Collections$SynchronizedRandomAccessList;" +
                "biz.calrito.nurho.Backprop$*;" +
                "[I;" +
                "!*"));

        //-- check version
        Object obj;
        if (!Defs.VERSION.equals(ois.readObject()))
            throw new IOException("version mismatch");
        obj = ois.readObject(); //-- revision
        obj = ois.readObject();         //-- ArchPara
        // setArchPara() reallocates the arrays and reinitializes all training state. It must run
        // before the weights below are read, or they would be lost. It also drops T, V and S when
        // the input or output size changes.
        if (obj != null) setArchPara((ArchPara)obj);
        obj = ois.readObject();         //-- TrainPara
        if (obj != null) setTrainPara((TrainPara)obj);
        obj = ois.readObject();         //-- DataPara
        if (obj != null) setDataPara((DataPara)obj);

        //-- read weights
        for (int l=1; l<=ap.L; l++)
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++) {
                    // Reads must follow save() exactly: for each layer, neuron and input, the
                    // triple W, dW, bW, including the bias column i == N[l-1].
                    W[l][j][i] = ois.readDouble();
                    dW[l][j][i] = ois.readDouble();
                    bW[l][j][i] = ois.readDouble();
                }

        //-- read random generator
        rand = (Random)ois.readObject();

        //-- read running vars
        setPriority(ois.readInt());
        // Running vars come in the same order save() writes them. The priority was passed through
        // setPriority(), so a live training thread is adjusted too.
        c = ois.readInt();
        bc = ois.readInt();
        tMSE = ois.readDouble();
        vMSE = ois.readDouble();
        sMSE = ois.readDouble();
        bMSE = ois.readDouble();
        bcIdx = ois.readInt();

        //-- read perf history
        List tLst = (List)ois.readObject();
        // The contents are copied into the existing synchronized lists rather than replacing them,
        // so lists already returned by getTrainHistory() and getTestHistory() stay current.
        tHist.clear(); tHist.addAll(tLst);
        List sLst = (List)ois.readObject();
        sHist.clear(); sHist.addAll(sLst);

        //-- read timers
        tBgn = ois.readLong();
        tEnd = ois.readLong();

        netfn = (String)ois.readObject();       //-- read filename

        // A freshly loaded network counts as saved and unmodified.
        modified = false;
        saved = true;
    }

    //--------------------------------
    //-- save(os) - save network to file
    //--------------------------------
    public void save(OutputStream os) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);

        //-- write version
        oos.writeObject(Defs.VERSION);
        // The write order here must match the read order in load().
        oos.writeObject(Defs.RELEASE_DATE);          //-- revision

        //-- save network parameters
        oos.writeObject(ap);
        oos.writeObject(tp);
        oos.writeObject(dp);

        //-- write weights
        for (int l=1; l<=ap.L; l++)
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++) {
                    oos.writeDouble(W[l][j][i]);
                    oos.writeDouble(dW[l][j][i]);
                    oos.writeDouble(bW[l][j][i]);
                }

        //-- write rand
        oos.writeObject(rand);

        //-- write vars
        oos.writeInt(trnPri);
        oos.writeInt(c);
        oos.writeInt(bc);
        oos.writeDouble(tMSE);
        oos.writeDouble(vMSE);
        oos.writeDouble(sMSE);
        oos.writeDouble(bMSE);
        oos.writeInt(bcIdx);

        //-- write perf history
        oos.writeObject(tHist);
        oos.writeObject(sHist);

        //-- write timers
        oos.writeLong(tBgn);
        oos.writeLong(tEnd);

        oos.writeObject(netfn);             //-- write filename

        modified = false;
        saved = true;
    }

    //--------------------------------
    //-- saveTL(ps) - save learning curve or test results
    //--------------------------------
    public void saveTL(PrintStream ps) {
        // A row gets * when its error is the lowest so far. With validation, only rows at
        // multiples of vi update the compared error. Without it, every cycle does, so a best
        // reached on an unprinted cycle shows no mark.
        boolean best = false;
        double xMSE = Double.MAX_VALUE;                 //-- current test err
        double bxMSE = xMSE;                            //-- best test err

        //-- dump training history
        if (tHist.size() > 0) {
            Iterator it = tHist.iterator();
            ps.println("   Cycle\tTrn Error" + (useValidation() ? "\tVld Error" : "") + "\tBest");
            while (it.hasNext()) {
                Status s = (Status)it.next();
                boolean m = s.c%tp.vi == 0;

                //-- determine xMSE to be validation error or training error
                if (useValidation()) {
                    if (m) xMSE = s.vMSE;
                }
                else
                    xMSE = s.MSE;

                //-- determine if current xMSE is best to date
                if (xMSE < bxMSE) {
                    bxMSE = xMSE;
                    best = true;
                }

                //-- dump current record if multiple of vi
                if (m)
                    ps.println( Defs.format(s.c) +
                            "\t" + Defs.format(s.MSE) +
                            (useValidation() && m ? ("\t" + Defs.format(s.vMSE)) : "") +
                            (best ? "\t*" : ""));
                best = false;
            }
        }

        //-- dump testing history
        if (sHist.size() > 0) {
            ps.println("\n   Cycle\tTrn Error");
            Iterator it = sHist.iterator();
            while (it.hasNext()) {
                Status s = (Status)it.next();
                ps.println( Defs.format(s.c) + "\t" + Defs.format(s.MSE));
            }
        }
    }

    //--------------------------------
    //-- savebW(ps) - save weights which gave best validation error
    //--------------------------------
    public void savebW(PrintStream ps) {
        // Writes one tab-separated line per neuron with the bias weight last, then a blank line
        // after each layer. loadW() reads this layout back.
        for (int l=1; l<=ap.L; l++) {
            for (int j=0; j<ap.N[l]; j++) {
                for (int i=0; i<=ap.N[l-1]; i++)
                    ps.print(bW[l][j][i] + "\t");
                ps.println();
            }
            ps.println();
        }
    }

    //--------------------------------
    //-- saveJava(ps,cn) - save as java source code
    //--------------------------------
    public void saveJava(PrintStream ps, String cn) {
        //-- write headers
        ps.print(
                "/* " + cn + ".java:  generated by " + Defs.VERSION + " */\n" +
                        "\n" +
                        "public class " + cn + " {\n" +
                        "    public static final int L = " + ap.L + ";\n" +
                        "    public static final int[] N = { ");

        //-- write layer sizes
        for (int l=0; l<ap.L; l++)
            ps.print(ap.N[l] + ", ");
        ps.print(ap.N[ap.L] + " };\n");

        //-- write weights
        ps.print("    private static final double[][][] W = {\n        null,\n");
        // Layer 0 was written as null above, so l indexes the same layers in the generated class
        // as here.
        for (int l=1; l<=ap.L; l++) {
            ps.print("        {\n");
            for (int j=0; j<ap.N[l]; j++) {
                ps.print("            { ");
                for (int i=0; i<ap.N[l-1]; i++)
                    ps.print(W[l][j][i] + ", ");
                // The last column is the bias weight and closes the row without a trailing comma.
                ps.print(W[l][j][ap.N[l-1]] + " }" + (j<ap.N[l]-1?",":"") + "\n");
            }
            ps.print("        }" + (l<ap.L?",":"") + "\n");
        }
        ps.print("    };\n");

        //-- write constructor, forward() and f()
        ps.print(
                "    private double[][] O;\n" +
                        "\n" +
                        "    public " + cn + "() {\n" +
                        "        O = new double[L+1][];\n" +
                        "        for (int l = 0; l <= L; l++) {\n" +
                        "            O[l] = new double[N[l] + ((l < L) ? 1 : 0)];\n" +
                        "            if (l < L) O[l][N[l]] = 1.0;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    public final double[] forward(final double[] I) {\n" +
                        "        System.arraycopy(I, 0, O[0], 0, I.length);\n" +
                        "        for (int l = 1; l <= L; l++)\n" +
                        "            for (int j = 0; j < N[l]; j++) {\n" +
                        "                double s = 0.0;\n" +
                        "                for (int i = 0; i <= N[l-1]; i++) s += W[l][j][i] * O[l-1][i];\n" +
                        "                O[l][j] = f(s);\n" +
                        "            }\n" +
                        "        return O[L];\n" +
                        "    }\n" +
                        "\n" +
                        "    private double f(double x) { return 1.0 / (1.0 + Math.exp(-x)); }\n" +
                        "}\n");
    }

    //----------------------------------------------------------------------
    //-- Train, Test and related methods
    //----------------------------------------------------------------------

    //-- init() - initialize system
    public void init() {
        // With useTime off, the fixed seed makes the initial weights reproducible.
        rand = ap.useTime ? (new Random()) : (new Random(ap.seed));
        bc = c = 0;
        // Errors start at Double.MAX_VALUE so the first measured error always becomes the first
        // best, and isTrainEnded() cannot stop on error before any cycle has run.
        tMSE = vMSE = sMSE = bMSE = Double.MAX_VALUE;
        bcIdx = 0;
        tHist.clear();
        sHist.clear();
        tBgn = tEnd = 0;

        //-- initialize neurons
        for (int l=0; l<ap.L; l++)
            O[l][ap.N[l]] = 1.0;

        // With useiW set, W is left as is here; train() fills it from iwfn before the first cycle.
        if (!ap.useiW)
            //-- if not using existing init weight file, randomize W
            initW();

        clearW(dW);
        clearW(bW);
    }

    //----------------------------------------------------------------------
    //-- train() - starts a training cycle in a separate thread
    //-- - see also trainCycle(), validateCycle()
    //----------------------------------------------------------------------
    public void train() throws NumberFormatException {
        stopped = false;

        //-- load initial weights if requested and not already trained
        //-- just read weights and ignore remnant
        if (ap.useiW && !isTrained()) {
            // Each load thread is started and joined at once, so loading is effectively
            // synchronous. run() cannot throw checked exceptions, so failure comes back through
            // the error flag and is rethrown as NumberFormatException carrying the file name.
            error = false;
            Thread lwThread = new Thread("vpInitW") {
                public void run() {
                    File fi = new File(ap.iwfn);
                    try {
                        loadW(fi);
                    }
                    catch (Exception e) { error = true; }
                }
            };
            lwThread.start();
            try { lwThread.join(); } catch (InterruptedException ie) {}

            //-- notify error
            if (error) {
                stopped = true;
                error = false;
                throw new NumberFormatException(
                        "initial weights file\n" + ap.iwfn);
            }
        }

        // A T that is already loaded is reused; setArchPara() and setDataPara() null it when sizes
        // or file names change.
        if (T == null) {
            //-- -- load training data in separate thread and wait for it to end.
            //-- -- if a valid T set does exist, it is reused by
            //-- -- skipping loading it.
            error = false;
            Thread ldThread = new Thread("vpTrnData") {
                public void run() {
                    T = new Data();
                    File fi = new File(dp.trnfn);
                    try {
                        loadData(fi, T);
                    }
                    catch (Exception e) { error = true; T = null; }
                }
            };
            ldThread.start();
            try { ldThread.join(); } catch (InterruptedException ie) {}

            //-- notify error
            if (error) {
                stopped = true;
                error = false;
                throw new NumberFormatException(
                        "training data file\n" + dp.trnfn);
            }
        }

        if (useValidation() && V == null) {
            //-- -- load validation data in separate thread and wait for it to end.
            error = false;
            Thread ldThread2 = new Thread("vpTrnData") {
                public void run() {
                    V = new Data();
                    File fi = new File(dp.vldfn);
                    try {
                        loadData(fi, V);
                    }
                    catch (Exception e) { error = true; V = null; }
                }
            };
            ldThread2.start();
            try { ldThread2.join(); } catch (InterruptedException ie) {}

            //-- notify error
            if (error) {
                stopped = true;
                error = false;
                throw new NumberFormatException(
                        "validation data file\n" + dp.vldfn);
            }
        }

        //-- create train thread and start it
        trnThread = new Thread("vpTrn") {
            public void run() {
                modified = true;            //network modified
                if (tBgn == 0) tBgn = System.currentTimeMillis();       //set start time
                while (!stopped && !isTrainEnded()) {
                    // Holding the synchronized list's own lock for the whole cycle blocks other
                    // tHist calls, so readers never see a half-done cycle.
                    synchronized (tHist) {
                        //-- train for a cycle
                        c++;
                        trainCycle();
                        // vi must be non-zero, or the % throws ArithmeticException.
                        boolean doTest = c%tp.vi == 0;
                        // With validation, only cycles at multiples of vi get a real error; the
                        // others keep Double.MAX_VALUE and can never become best. Without
                        // validation, every cycle's training error is compared.
                        double xMSE = Double.MAX_VALUE;             //current error

                        //-- validate for a cycle if using v-set and if at proper interval
                        if (useValidation()) {
                            if (doTest) {
                                validateCycle();
                                xMSE = vMSE;
                            }
                        }
                        else
                            xMSE = tMSE;

                        //-- copy weights if we do validation and
                        //-- cmse < bmse or if we don't do validation and
                        //-- tmse < bmse. bmse contains latest best W
                        if (xMSE < bMSE) {
                            // bW keeps the weights of the lowest compared error, and bc keeps its
                            // cycle.
                            bc = c;
                            bMSE = xMSE;
                            copyW(bW, W);
                        }

                        //-- add to history
                        if (doTest || isTrainEnded()) {
                            // An entry is recorded every vi cycles and at the cycle that meets
                            // isTrainEnded(). A run ended by stop() gets no final entry.
                            tHist.add(new Status(c, tMSE,
                                    useValidation()&&doTest ? vMSE : 0));
                            // bcIdx moves only when the best cycle also got an entry. A best on an
                            // unrecorded cycle leaves it pointing at the earlier entry.
                            if (bc == c) bcIdx = tHist.size()-1;
                        }
                    }

                    //-- pause outside the lock, longer if lo priority
                    // Monitors are not fair, so without a pause a reader waiting for tHist would
                    // never get it. MIN_PRIORITY is never set on the thread; instead each cycle
                    // sleeps 25 ms to give way, and 1 ms at the other speeds.
                    try { Thread.sleep(trnPri == Thread.MIN_PRIORITY ? Defs.SLOW_SIM_INT : 1); }
                    catch (InterruptedException ie) {}
                }

                tEnd = System.currentTimeMillis();       //set end time

                stopped = true;
                // stopped is set before observers are told, so they see the run as finished.
                notifier.notifyDone(Backprop.this);
            }
        };

        //-- start training thread
        //-- yield() calls have been placed in the inner
        //-- loops to stay sufficiently responsive at
        //-- lower priorities
        if (trnPri != Thread.MIN_PRIORITY) trnThread.setPriority(trnPri);
        trnThread.start();
    }

    //--
    //-- test() - starts a test cycle.
    //-- - see also testCycle()
    //--
    public void test() throws NumberFormatException {
        stopped = false;

        //-- -- if no testing set is loaded yet,
        //-- -- start a new load thread and wait for it
        //-- -- to end.
        if (S == null) {
            error = false;
            Thread ldThread = new Thread("vpTstData") {
                public void run() {
                    S = new Data();
                    File fi = new File(dp.tstfn);
                    try {
                        loadData(fi, S);
                    }
                    catch (Exception e) { error = true; S = null; }
                }
            };
            ldThread.start();
            try { ldThread.join(); } catch (InterruptedException ie) {}

            //-- notify on error
            if (error) {
                stopped = true;
                error = false;
                throw new NumberFormatException(
                        "testing data file\n" + dp.tstfn);
            }
        }

        // Unlike train(), testing runs on the calling thread. sHist stays locked for the whole
        // pass.
        synchronized (sHist) {
            modified = true;                //network modified
            testCycle();
            // The boolean constructor marks the entry as a test result and leaves vMSE at 0.
            sHist.add(new Status(c, sMSE, true));
        }

        stopped = true;
        notifier.notifyDone(this);
    }

    //--
    //-- stop() - notification to stop train or test cycles
    //--
    public void stop() { stopped = true; }

    //--
    //-- waitForTrain()
    //--
    public void waitForTrain() throws InterruptedException {
        // trnThread is null until train() has started it once.
        trnThread.join();
    }

    //------------------------------------------------------------------------
    //-- internal methods
    //------------------------------------------------------------------------

    //-- allocate arrays based on network parameters
    private void alloc() {
        //-- allocate O[] and D as arrays of 1-d array of double
        O = new double[ap.L+1][];
        D = new double[ap.L+1][];
        for (int l=0; l<=ap.L; l++) {
            // Every layer but the output gets one extra slot for the bias input, which init() sets
            // to 1.0. W rows have N[l-1]+1 columns to match, with the bias weight last.
            O[l] = new double[ap.N[l] + (l<ap.L ?1 :0)];
            D[l] = new double[ap.N[l]];
        }

        //-- allocate W[], dW[] and bW[] as arrays of 2-d array of double
        W = new double[ap.L+1][][];
        dW = new double[ap.L+1][][];
        bW = new double[ap.L+1][][];
        // Layer 0 has no incoming weights; null keeps the index l aligned with O and D.
        dW[0] = W[0] = bW[0] = null;
        for (int l=1; l<=ap.L; l++) {
            //-- dW and bW are not null because we
            //-- may later accumulate delta weight values and they have
            //-- to be kept around for simplicity
            W[l] = new double[ap.N[l]][ap.N[l-1]+1];
            dW[l] = new double[ap.N[l]][ap.N[l-1]+1];
            bW[l] = new double[ap.N[l]][ap.N[l-1]+1];
        }
    }

    //-- allocate arrays based on size of current patterns
    private void allocData(int p, Data d) {
        //-- allocate I[] and A[] as array of 1-d array of double
        d.I = new double[p][];
        d.A = new double[p][];
        for (int i=0; i<p; i++) {
            d.I[i] = new double[ap.N[0]];
            d.A[i] = new double[ap.N[ap.L]];
        }
    }

    //-- loadData(fi, d)
    //-- - loads training, validation or testing data pattern into
    //--   input/output arrays
    //-- - throws number format exception if network parameters
    //--   do not agree with number of parameters in data.
    //-- - stops reading when stopped flag becomes true
    final void loadData(File fi, Data d)
            throws FileNotFoundException, IOException, NumberFormatException {

        //-- determine number of patterns
        BufferedReader br = new BufferedReader(new FileReader(fi));
        // The file is read in two passes. The first counts and checks lines; the second parses
        // them into arrays sized by that count. A stop during counting leaves fewer patterns.
        int i, np = 0;
        try {
            while (!stopped && parseP(br) != 0) np++;
        } finally {
            br.close();
        }

        //-- allocate arrays
        allocData(np, d);

        //-- load patterns
        br = new BufferedReader(new FileReader(fi));
        try {
            for (i=0; !stopped && i<np; i++)
                loadPat(br, d, i);
        } finally {
            br.close();
        }
    }

    //-- asserts that nI + nA == nP
    private int parseP(BufferedReader br)
            throws IOException, NumberFormatException {
        int nItms = 0;
        String pat = br.readLine();
        if (pat == null) return 0;
        StringTokenizer st = new StringTokenizer(pat, Defs.DELIM_NUM);
        while (st.hasMoreTokens()) {
            st.nextToken();                             //count tokens
            nItms++;
        }
        // Every line must hold exactly N[0]+N[L] tokens. With 2 inputs and 1 output a line needs
        // 3, so a blank line fails.
        if (nItms != ap.N[0] + ap.N[ap.L])
            throw new NumberFormatException();
        return nItms;
    }

    //-- loads a pattern
    private void loadPat(BufferedReader br, Data d, int pi)
            throws IOException, NumberFormatException {
        String pat = br.readLine();
        StringTokenizer st = new StringTokenizer(pat, Defs.DELIM_NUM);
        // Inputs come first on the line, targets after.
        for (int i=0; i<ap.N[0] && st.hasMoreTokens(); i++)
            d.I[pi][i] = Double.parseDouble(st.nextToken());
        for (int i=0; i<ap.N[ap.L] && st.hasMoreTokens(); i++)
            d.A[pi][i] = Double.parseDouble(st.nextToken());
    }

    //-- trains NN for one cycle (all patterns)
    final void trainCycle() {
        // Each pattern's error is averaged over the outputs, then over the patterns. Output errors
        // of 0.1 and 0.3 give (0.01+0.09)/2 = 0.05. With no patterns np is 0 and the result is
        // NaN.
        int np = T.I.length,
                i, j;
        double mse;
        tMSE = 0.0;
        if (tp.mf <= Double.MIN_VALUE) clearW(dW);     //-- no momentum: drop last cycle's dW
        for (i=0; i<np; i++) {
            forward(T.I[i]);                //forward propagate pattern thru nn
            for (j=0, mse=0.0; j<ap.N[ap.L]; j++)
                mse += sqre(T.A[i][j] - O[ap.L][j]);
            tMSE += mse / ap.N[ap.L];       //calc pattern mean sum squared error
            // backward() reads the O left by forward() for this same pattern, so these calls must
            // stay in this order. dW only accumulates here; W changes once per cycle in updateW().
            backward(T.A[i]);               //back propagate errors, store del W
        }
        updateW();                          //calc new W using accum delt W
        tMSE /= np;                         //calc train mean sum squared error
    }

    //-- validates NN for one cycle (all patterns)
    final void validateCycle() {
        int np = V.I.length,
                i, j;
        double mse;
        vMSE = 0.0;
        for (i=0; i<np; i++) {
            forward(V.I[i]);                //forward propagate pattern thru nn
            for (j=0, mse=0.0; j<ap.N[ap.L]; j++)
                mse += sqre(V.A[i][j] - O[ap.L][j]);
            vMSE += mse / ap.N[ap.L];       //calc pattern mean sum squared error
        }
        vMSE /= np;                         //calc validation mean sum squared error
    }

    //-- tests NN for one cycle (all patterns)
    private void testCycle() {
        int np = S.I.length,
                i, j;
        double mse;
        sMSE = 0.0;
        for (i=0; i<np; i++) {
            forward(S.I[i]);                //forward propagate pattern thru nn
            for (j=0, mse=0.0; j<ap.N[ap.L]; j++)
                mse += sqre(S.A[i][j] - O[ap.L][j]);
            sMSE += mse / ap.N[ap.L];       //calc pattern mean sum squared error
        }
        sMSE /= np;                         //calc testing mean sum squared error
    }

    //-- forward propagate through nn
    private void forward(double[] I) {
        // Only N[0] values are copied, leaving the bias slot O[0][N[0]] at 1.0.
        System.arraycopy(I, 0, O[0], 0, I.length);
        for (int l=1; l<=ap.L; l++) {
            Thread.yield();
            for (int j=0; j<ap.N[l]; j++) {
                double s = 0.0;
                for (int i=0; i<=ap.N[l-1]; i++)
                    s += W[l][j][i] * O[l-1][i];
                O[l][j] = f(s);
            }
        }
    }

    //-- back propagate errors through nn
    private void backward(double[] I) {

        //-- calculate deltas for outer layer
        for (int j=0; j<ap.N[ap.L]; j++)
            D[ap.L][j] = (I[j] - O[ap.L][j]) * df(O[ap.L][j]);

        //-- calculate deltas for hidden layers
        for (int l=ap.L-1; l>=1; l--) {
            Thread.yield();
            // Hidden deltas use column j of the next layer's weights. j stops before the bias slot
            // because the bias node has no incoming weights to correct. df() takes the sigmoid
            // output y and returns y(1-y).
            for (int j=0; j<ap.N[l]; j++) {
                double s = 0.0;
                for (int k=0; k<ap.N[l+1]; k++)
                    s += W[l+1][k][j] * D[l+1][k];
                D[l][j] = s * df(O[l][j]);
            }
        }

        //-- add increment to weights
        for (int l=1; l<=ap.L; l++) {
            // The delta is target minus output, so adding lr*D*O lowers the squared error. With
            // momentum, dW still holds what updateW() left from the last cycle.
            Thread.yield();
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++)
                    dW[l][j][i] += tp.lr * D[l][j] * O[l-1][i];
        }
    }

    //-- initialize weights (very small random values)
    private void initW() {
        // Weights are uniform in [-1/N[l-1], 1/N[l-1]), bias included; 4 inputs give values within
        // ±0.25.
        for (int l=1; l<=ap.L; l++)
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++)
                    W[l][j][i] = (2.0 * rand.nextDouble() - 1.0) / (ap.N[l-1]);
    }

    //-- load specified weight file, ignore remainder
    final void loadW(File fi)
            throws FileNotFoundException, IOException, NumberFormatException {
        //-- read one line of weights per neuron
        BufferedReader br = new BufferedReader(new FileReader(fi));
        // The file must use the savebW() layout: one line per neuron with N[l-1]+1 numbers, bias
        // last, then one separator line per layer. Extra tokens on a line and lines after the last
        // layer are ignored.
        try {
            for (int l=1; l<=ap.L; l++) {
                for (int j=0; j<ap.N[l]; j++) {
                    String line = br.readLine();
                    StringTokenizer st = new StringTokenizer(line, Defs.DELIM_NUM);
                    for (int i=0; i<=ap.N[l-1]; i++)
                        W[l][j][i] = Double.parseDouble(st.nextToken());
                }
                br.readLine();          //-- ignore blank line
            }
        } finally {
            br.close();
        }
    }

    //-- updates W with dW and momentum factor
    private void updateW() {
        for (int l=1; l<=ap.L; l++) {
            Thread.yield();
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++) {
                    // The scaled sum carries into the next cycle as momentum. When mf is not
                    // above Double.MIN_VALUE, no scaling is applied and trainCycle() clears dW.
                    if (tp.mf > Double.MIN_VALUE)
                        dW[l][j][i] *= tp.mf;
                    W[l][j][i] += dW[l][j][i];
                }
        }
    }

    private void clearW(double[][][] w) {
        // Only layers 1..L are touched; index 0 is null.
        for (int l=1; l<=ap.L; l++)
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++)
                    w[l][j][i] = 0.0;
    }

    final void copyW(double[][][] dst, double[][][] src) {
        // Only layers 1..L are copied; index 0 is null.
        for (int l=1; l<=ap.L; l++) {
            Thread.yield();
            for (int j=0; j<ap.N[l]; j++)
                for (int i=0; i<=ap.N[l-1]; i++)
                    dst[l][j][i] = src[l][j][i];
        }
    }

    //-- sigmoidal function
    private double f(double x) { return 1.0 / (1.0 + Math.exp(-x)); }

    //-- derivative of sigmoidal function
    private double df(double y) { return y*(1.0-y); }

    //-- square
    private double sqre(double x) { return x*x; }

    //------------------------------------------------------------------------
    //-- Inner classes that hold certain data structures
    //------------------------------------------------------------------------

    //-- ArchPara - network architecture parameters.
    public static class ArchPara implements Serializable {
        /**
         * N always has MAX_L+1 entries whatever L is, which the copy constructor relies on. Only
         * N[0..L] are used.
         */
        public static final int MAX_L = 3;
        public static final int MAX_N = 65536;
        public int L;                       //num layers
        public int[] N;                     //layer dimensions
        public boolean useTime;             //use time as random seed
        public long seed;                   //random seed
        public boolean useiW;               //use fixed weights
        public String iwfn;                 //file name containing weights
        public ArchPara() {
            L = 2;
            N = new int[MAX_L+1];
            for (int i=0; i<=MAX_L; i++) N[i] = 0;
            useTime = true;
            seed = System.currentTimeMillis();
            useiW = false;
            iwfn = Defs.NONE;
        }
        public ArchPara(ArchPara ap) {
            L = ap.L;
            N = new int[MAX_L+1];
            System.arraycopy(ap.N, 0, N, 0, MAX_L+1);
            useTime = ap.useTime;
            seed = ap.seed;
            useiW = ap.useiW;
            iwfn = ap.iwfn;
        }
        public boolean equals(ArchPara p) {
            if (p == null || L != p.L) return false;
            // Sizes past L are ignored.
            for (int i=0; i<=p.L; i++)
                if (N[i] != p.N[i]) return false;
            return useTime == p.useTime &&
                    seed == p.seed &&
                    useiW == p.useiW &&
                    iwfn.equals(p.iwfn);
        }
    }

    //-- TrainPara - train parameters.
    public static class TrainPara implements Serializable {
        //-- training parameters
        public double lr;               //learning rate
        public double mf;               //momentum factor
        public int vi;                  //validation interval
        public double E;                //train threshold error
        public int C;                   //train threshold cycles
        public TrainPara() {
            lr = 0.25;
            mf = 0.9;
            vi = 10;
            E = 0.0001;
            C = 1000;
        }
        public TrainPara(TrainPara tp) {
            lr = tp.lr;
            mf = tp.mf;
            vi = tp.vi;
            E = tp.E;
            C = tp.C;
        }
        public boolean equals(TrainPara p) {
            if (p == null) return false;
            return lr == p.lr &&
                    mf == p.mf &&
                    vi == p.vi &&
                    E == p.E &&
                    C == p.C;
        }
    }

    //-- DataPara - data parameters.
    public static class DataPara implements Serializable {
        public String trnfn;
        public boolean useVld;
        public String vldfn;
        public String tstfn;
        /**
         * "None" marks an unset file; isReadyToTrain() and isReadyToTest() check for it.
         */
        public DataPara() {
            tstfn = Defs.NONE;
            vldfn = Defs.NONE;
            trnfn = Defs.NONE;
            useVld = false;
        }
        public DataPara(DataPara dp) {
            trnfn = dp.trnfn;
            useVld = dp.useVld;
            vldfn = dp.vldfn;
            tstfn = dp.tstfn;
        }
        public boolean equals(DataPara p) {
            if (p == null) return false;
            return trnfn.equals(p.trnfn) &&
                    useVld == p.useVld &&
                    vldfn.equals(p.vldfn) &&
                    tstfn.equals(p.tstfn);
        }
    }

    //-- Status - cycle, MSE/vMSE statistics
    public static class Status implements Serializable {
        public int c;                       //current cycle
        public double MSE;                  //mean squared error
        public double vMSE;                 //validation mse
        public boolean test;                //is test data (not train)
        public Status() { c = 0; MSE = vMSE = 0; test = false; }
        /**
         * Used for test results; vMSE stays 0.
         */
        public Status(int cycle, double mse, boolean t) {
            c = cycle; MSE = mse; test = t;
        }
        public Status(int cycle, double mse, double vmse) {
            c = cycle; MSE = mse; vMSE = vmse; test = false;
        }
    }

    //-- Summary - holds summary info (current Status and best cycle Status)
    public static class Summary {
        public Status crt;
        public Status bst;
        public Summary(Status crt, Status bst) {
            this.crt = crt; this.bst = bst;
        }
    }

    //-- Data - data set (input and output pats)
    public class Data {
        public double[][] I;
        public double[][] A;
    }
}
