package biz.calrito.nurho;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;

// Summary printer
public class SummaryPrn implements Printable {
	// Constants
	public static final int X_OFF = 65;
	public static final int Y_OFF = 5;

    // Members
    private static SummaryPrn inst = null;
    NuRho vp;
    PageFormat upf;

    // Constructor
    protected SummaryPrn (NuRho vp) {
        this.vp = vp;
    }

    // Get instance of summary printer
    public static SummaryPrn getInstance (NuRho vp) {
        // One printer per run; the owner passed on later calls is ignored until destroy clears it.
        if (null == inst)
            inst = new SummaryPrn (vp);

        return inst;
    }

    // Destroy instance
    public void destroy () {
        // This clears only the static reference. This object stays usable, and the next
        // getInstance builds a new one.
        inst = null;
    }

    // Print summary format
    public void formatPage () {
        // Page format dialog
        PrinterJob job = PrinterJob.getPrinterJob ();
        // Later print jobs reuse the chosen format. If the user cancels, pageDialog returns the
        // default page it was given.
        upf = job.pageDialog (job.defaultPage ());
    }

	// Print summary
	public void printSummary () {
        // Create thread
        new Thread ("vpPrn") {
            // Thread run method
            public void run () {
                // Runs off the calling thread so the dialogs and the printing don't block it.
                // Cancelling the print dialog ends quietly; any exception shows one error message.
                try {
                    // Create printer job
                    PrinterJob job = PrinterJob.getPrinterJob ();
                    job.setJobName (Defs.VERSION + " " + Defs.getBaseFileName (vp.bp.getFileName ()));

                    // Page dialog
                    if (null == upf)
                        upf = job.pageDialog (job.defaultPage ());

                    // By now upf is set, either by formatPage or by the page dialog just above.
                    job.setPrintable (SummaryPrn.this, upf);

                    // Show print dialog
                    if (!job.printDialog ())
                        return;

                    // Print
                    job.print ();
                 }
                catch (Exception e) {
                    Defs.showErrorDlg (vp, "Error occured while printing the training summary.");
                }
            }
        }.start ();
    }

    // Print a page
    public int print (Graphics g, PageFormat pgFmt, int pgIdx) throws PrinterException {
        // Actual bounds
        int x = (int) pgFmt.getImageableX ();
        int y = (int) pgFmt.getImageableY ();
        int width = (int) pgFmt.getImageableWidth ();
        int height = (int) pgFmt.getImageableHeight ();
        Rectangle mBds = new Rectangle (x, y, width, height);
        Graphics2D g2 = (Graphics2D) g;

        // Print only the first page
        switch (pgIdx) {
        // The print system may call this several times for the same index. Only index 0 draws; any
        // other index ends the job.
        case 0:
            break;

        default:
            return Printable.NO_SUCH_PAGE;
        }

        // Set font and font metrics
        g2.setFont (Defs.ttlFont);
        FontMetrics fontMtrs = g2.getFontMetrics ();

        // File name
        String fn = Defs.getBaseFileName (vp.bp.getFileName ());

        // Network structure
        Backprop.ArchPara arch = vp.bp.getArchPara ();
        // arch.N holds L + 1 layer sizes joined by dashes; e.g. L = 2, N = {4, 3, 1} gives
        // "4-3-1".
        String structStr = "";
        for (int i = 0; i < arch.L; i++)
            structStr += arch.N [i] + "-";
        structStr += arch.N [arch.L];

        // Job name
        String jobStr = fn + " " + structStr;

        // Line length
        int ln = fontMtrs.getHeight ();

        // Center x
        int cx = mBds.x + (mBds.width >> 1);

        // Initialize y
        int y1 = mBds.y + ln;

        // Print job name
        width = fontMtrs.stringWidth (jobStr);
        g2.setPaint (Defs.drCol);
        // Centered on cx; e.g. x = 72 and width 468 give cx = 306, so a 200-wide string starts at
        // 206.
        g2.drawString (jobStr, cx - (width >> 1), y1);

        // Training end time
        SimpleDateFormat dateFmt = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss z");
        String endTimeStr = "Training Ended At " + dateFmt.format (new Date (vp.bp.getEndTime ()));

        // Print training end time
        width = fontMtrs.stringWidth (endTimeStr);
        y1 += ln;
        g2.drawString (endTimeStr, cx - (width >> 1), y1);

        // Left column x
        int lx = mBds.x;

        // Right column x
        int rx = mBds.x + (mBds.width >> 1);

        // Print network structure
        g2.setFont (Defs.ttlFont);
        String structTtl = "Network Structure";
        y1 += ln * 2;
        g2.setPaint (Defs.drCol);
        g2.drawString (structTtl, lx, y1);

        g2.setFont (Defs.lblFont);
        fontMtrs = g2.getFontMetrics ();

        // x for left column
        int ilx = lx + fontMtrs.stringWidth ("Initial Weights File:") + 30;

        // Print numbers of layers
        height = fontMtrs.getHeight ();
        // ln comes from the title font and height from the label font, so rows within a section
        // are spaced by the label font's height.
        y1 += ln + (height >> 1);
        
        g2.setPaint (Color.black);
        print2Col (g2, fontMtrs, ilx, y1, "Number of Layers:", "" + arch.L);

        // Print nodes per layer
        y1 += height;
        print2Col (g2, fontMtrs, ilx, y1, "Nodes per Layer:", structStr);

        // Print random seed
        String rndStr = "";
        if (arch.useTime)
            rndStr = "Time-Based";
        else
            rndStr = "" + arch.seed;

        y1 += height;
        print2Col (g2, fontMtrs, ilx, y1, "Random Seed:", rndStr);

        // Print weights file name
        String iwfn = Defs.NONE;
        if (arch.useiW)
            iwfn = Defs.getFileName (arch.iwfn);
        y1 += height;
        print2Col (g2, fontMtrs, ilx, y1, "Initial Weights File:", iwfn);

        // Print training parameters, level with the network structure title
        g2.setFont (Defs.ttlFont);
        String trnParaTtl = "Training Parameters";
        // This is four title lines down: job name at 1, end time at 2, then 2 more for the section
        // title.
        y1 = mBds.y + ln * 4;
        g2.setPaint (Defs.drCol);
        g2.drawString (trnParaTtl, rx, y1);

        g2.setFont (Defs.lblFont);

        // x for right colum
        rx += fontMtrs.stringWidth ("Momentum Factor:") + 30;
        y1 += ln;
        Backprop.TrainPara tPara = vp.bp.getTrainPara ();

        // Print learning rate
        g2.setPaint (Color.black);
        print2Col (g2, fontMtrs, rx, y1, "Learning Rate:", Defs.format (tPara.lr));
        
        // Print momentum factor
        y1 += height;
        print2Col (g2, fontMtrs, rx, y1, "Momentum Factor:", Defs.format (tPara.mf));

        // Print validation interval
        y1 += height;
        print2Col (g2, fontMtrs, rx, y1, "Validation Interval:", "" + tPara.vi);

        // Print MSE
        y1 += height;
        print2Col (g2, fontMtrs, rx, y1, "Minimum Error:", Defs.format (tPara.E));

        // Print cycle count
        y1 += height;
        print2Col (g2, fontMtrs, rx, y1, "Maximum Cycles:", "" + tPara.C);

        // Print data files
        g2.setFont (Defs.ttlFont);
        String dataTtl = "Data Files";
        // y1 continues from the right column, which has five rows to the left column's four, so
        // this section starts below both.
        y1 += ln * 2;
        g2.setPaint (Defs.drCol);
        g2.drawString (dataTtl, lx, y1);

        g2.setFont (Defs.lblFont);

        // x for left column
        lx += fontMtrs.stringWidth ("Validation File:") + 10;
        y1 += ln;
        Backprop.DataPara dPara = vp.bp.getDataPara ();

        // Print training file path
        g2.setPaint (Color.black);
        print2Col (g2, fontMtrs, lx, y1, "Training File:", dPara.trnfn);

        // Print validation file path
        y1 += height;
        print2Col (g2, fontMtrs, lx, y1, "Validation File:", dPara.vldfn);

        // Print testing file path
        y1 += height;
        print2Col (g2, fontMtrs, lx, y1, "Testing File:", dPara.tstfn);

        // Print training and validation errors
        g2.setFont (Defs.ttlFont);
        String evTtl = "Training and Validation Errors";
        x = mBds.x;
        y1 += ln * 2;
        g2.setPaint (Defs.drCol);
        g2.drawString (evTtl, x, y1);

        g2.setFont (Defs.lblFont);
        int lw = fontMtrs.stringWidth ("Current:");
        x += lw + 10;
        y1 += ln;
        Backprop.Summary summary = vp.bp.getSummary ();

        // Print strings
        g2.setPaint (Color.black);
        // Column width is the width of a sample 11-character number, and columns step by cw + 10.
        int cw = fontMtrs.stringWidth ("00.00000000");
        print4Col (g2, fontMtrs, x, y1, cw, "", "Cycle", "Training Error", "Validation Error");

        // Print best error
        y1 += height;
        // A validation error of exactly 0.0 prints as N/A instead of a number.
        print4Col (g2, fontMtrs, x, y1, cw, "Best:", summary.bst.c + "", Defs.format (summary.bst.MSE), (summary.bst.vMSE == 0.0) ? "N/A" : Defs.format (summary.bst.vMSE));

        // Print current error
        y1 += height;
        print4Col (g2, fontMtrs, x, y1, cw, "Current:", summary.crt.c + "", Defs.format (summary.crt.MSE), (summary.crt.vMSE == 0.0) ? "N/A" : Defs.format (summary.crt.vMSE));

        // Print histories chart
        // Frame bounds
        x = mBds.x;
        y1 += ln * 2;

        // Print frame title
        g2.setFont (Defs.ttlFont);
        g2.setPaint (Defs.drCol);
        g2.drawString ("Error vs. Cycle Chart", x, y1);

        y1 += ln;
        width = mBds.width;
        // The chart fills whatever height remains down to the bottom of the imageable area.
        height = mBds.y + mBds.height - y1;
        Rectangle fBds = new Rectangle (x, y1, width, height);

        // Plot area bounds
        Rectangle pBds = new Rectangle (fBds.x + X_OFF, fBds.y, fBds.width - X_OFF - Y_OFF, fBds.height - Y_OFF - 20);

        // Scale
        HistWnd.Scale scale = new HistWnd.Scale ();
        // The plot area is the frame less X_OFF on the left, Y_OFF on the right and Y_OFF + 20 at
        // the bottom; e.g. a 468 by 300 frame gives a 398 by 275 plot.
        scale.calc (pBds.width, pBds.height);

        // Frame
        vp.histWnd.drawFrame (g2, fBds, pBds, scale, true);

        // Graph
        vp.histWnd.drawGraph (g2, pBds, scale, 0, vp.bp.getTrainHistory ().size () - 1, true);

        // Draw frame
        g2.setPaint (Color.black);
        // The border is drawn after the graph so it lies on top.
        g2.draw (new Rectangle2D.Double (pBds.x, pBds.y, pBds.width, pBds.height));

        return Printable.PAGE_EXISTS;
    }

    // Print two-column
    private void print2Col (Graphics2D g, FontMetrics fontMtrs, int x, int y, String s1, String s2) {
        // Print first string
        int sw1 = fontMtrs.stringWidth (s1);
        // s1 is right-aligned to end at x and s2 starts 5 units to its right, so labels of
        // different lengths line up on x.
        int rx = x - sw1;
        g.drawString (s1, rx, y);

        // Print second string
        int lx = x + 5;
        g.drawString (s2, lx, y);
    }

    // Print four-column
    private void print4Col (Graphics2D g, FontMetrics fontMtrs, int x, int y, int cw, String s1, String s2, String s3, String s4) {
        // Print first string
        int sw1 = fontMtrs.stringWidth (s1);
        // Same alignment as print2Col, then two more columns, each cw + 10 further right.
        int rx = x - sw1;
        g.drawString (s1, rx, y);

        // Print second string
        int lx = x + 5;
        g.drawString (s2, lx, y);

        // Print third string
        lx += cw + 10;
        g.drawString (s3, lx, y);

        // Print fourth string
        lx += cw + 10;
        g.drawString (s4, lx, y);
    }
}
