package biz.calrito.nurho;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * Builds the main window using the Swing components.
 * </p>
 * 
 * <p>
 * In the constructor, a simple finite state machine is initialized, and the
 * <i>startup</i> event is fired.
 * </p>
 */
public class NuRho extends JFrame implements Observer {
    /**
     * The window is fixed at this size and cannot be resized, so every panel must fit in 450 by
     * 468 pixels. Inside this class WIDTH and HEIGHT mean these values, not the ImageObserver
     * flags that JFrame inherits.
     */
    public static final int WIDTH = 450;
    public static final int HEIGHT = 468;

    // NuRho states.
    public static final int S_FINAL = -2;
    /**
     * Each state needs its own value, because uiNextState and uiConfigure switch on them.
     * S_INITIAL is only used before the first transition, which always moves to S_EMPTY.
     */
    public static final int S_INITIAL = -1;
    /**
     * S_ASK_SAVE has no case in uiConfigure, so the menus keep their idle setup while the save
     * question is pending.
     */
    public static final int S_ASK_SAVE = 0;
    public static final int S_CONSTRUCTING = 1;
    public static final int S_EMPTY = 2;
    public static final int S_IDLE = 3;
    public static final int S_SETTING_DATA = 4;
    public static final int S_SETTING_TRAIN = 5;
    public static final int S_TESTING = 6;
    public static final int S_TRAINING = 7;

    // NuRho events.
    public static final int E_NONE = -1;
    /**
     * Events are only compared for equality. E_NONE matches no branch anywhere, so it only lets a
     * state that ignores its event advance, as the constructor does from S_INITIAL.
     */
    public static final int E_CANCEL = 0;
    public static final int E_CLOSE = 1;
    public static final int E_CONSTRUCT = 2;
    public static final int E_DONE = 3;
    public static final int E_EXP_BW = 4;
    public static final int E_EXP_JAVA = 5;
    public static final int E_EXP_TL = 6;
    public static final int E_OPEN = 7;
    public static final int E_QUIT = 8;
    public static final int E_REINIT = 9;
    public static final int E_SAVE = 10;
    public static final int E_SAVE_AS = 11;
    public static final int E_SET_DATA = 12;
    public static final int E_SET_TRAIN = 13;
    public static final int E_STOP = 14;
    public static final int E_TEST = 15;
    public static final int E_TRAIN = 16;

    // Singleton instance.
    private static NuRho inst = null;

    // Default configuration class.
    public Defs defs = new Defs();

    // Neural network class.
    public Backprop bp;

    // Preferences dialog.
    public PrefDlg prefDlg;

    // Dialogs.
    public ArchDlg archDlg;
    public TrainDlg trainDlg;
    public DataDlg dataDlg;

    // Chart windows.
    public HistWnd histWnd;
    public DWgtWnd dwgtWnd;

    // Help window.
    public HelpWnd helpWnd;

    // Summary print class.
    public SummaryPrn sumPrn;

    // NuRho state variables.
    private int srcState, crtState;
    /**
     * Polls the summary and charts while training runs. It is created per train call and never for
     * test.
     */
    private Thread statThread;
    /**
     * train clears this flag before starting the status thread. stop and the Backprop notification
     * set it, and the status thread stops polling once it sees it set.
     */
    boolean stopped;

    // NuRho actions.
    private Action openAct, closeAct, saveAct, saveasAct, exptlAct, expbwAct,
            expJavaAct, prefAct, pageSetupAct, printAct, quitAct, histAct,
            dwgtAct, apAct, tpAct, dpAct, trainAct, testAct, stopAct, reinitAct,
            usingAct, structAct, initWAct, learningAct, stoppingAct,
            trainingAct, testingAct, aboutAct;

    // NuRho menu and tool bars.
    private JMenuBar menuBar;
    private JMenu expMenu;
    private JToolBar toolBar;

    // Labels.
    private JLabel bcLbl, btLbl, bvLbl, ccLbl, ctLbl, cvLbl, lLbl, nLbl,
            seedLbl, iwLbl, lrLbl, mfLbl, viLbl, eLbl, cLbl, trnLbl, vldLbl,
            tstLbl, statLbl;

    // Progress bar.
    private JProgressBar progBar;

    // Hidden constructor.
    private NuRho() {
        // Set the window title.
        super("NuRho 1.0 Demo");

        // Initialize the neural network, preferences and other dialogs.
        init();

        // Size and position are set before the bars and panels are added, and the frame is not
        // resizable.
        setLocation(20, 20);
        setSize(WIDTH, HEIGHT);
        setResizable(false);

        Container pnl = getContentPane();
        pnl.setLayout(new BorderLayout());

        // Add the menu and tool bar.
        createMenuTool(pnl);

        // Add the main panel.
        createMainPnl(pnl);

        // Closing is handled by the state machine.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Set up the window listener.
        addWindowListener(new WindowAdapter() {
            // Closing the window goes through the same event as File -> Quit. A modified network
            // is asked about first. In the training and testing states E_QUIT matches no branch,
            // so the window stays open.
            public void windowClosing(WindowEvent ev) {
                uiNextState(E_QUIT);
            }
        });

        // Move to the empty state.
        crtState = S_INITIAL;
        srcState = S_INITIAL;
        // The transition runs later on the event dispatch thread. S_INITIAL moves to S_EMPTY
        // without looking at the event, and uiConfigure then sets up the empty-state menus.
        uiNextState(E_NONE);
    }

    /**
     * <p>
     * Gets the singleton instance.
     * </p>
     * 
     * @return the singleton instance.
     */
    public static NuRho getInstance() {
        // The first call builds the whole window, so later callers get the same frame and network.
        if (inst == null) inst = new NuRho();
        return inst;
    }

    /**
     * <p>
     * Initializes the neural network and preferences dialog.
     * </p>
     * 
     * <p>
     * This method is called by the constructor and <code>close</code>.
     * </p>
     */
    public void init() {
        // Create/load the neural network class.
        if (bp != null) bp.destroy();
        // The old network is destroyed before a new instance is fetched, so a close never leaves
        // two networks attached to this frame.
        bp = Backprop.getInstance(this);

        // Create the preferences dialog.
        prefDlg = PrefDlg.getInstance(this);

        // Get/set preference values.
        PrefDlg.Values prefValues = prefDlg.getValues();
        // The saved preference priority is applied at every init, not only when the preferences
        // dialog is confirmed.
        bp.setPriority(prefValues.thrdPri);

        // Destroy all dialogs.
        if (archDlg != null) archDlg.destroy();
        // The fields are not reset to null here, so after a close the null checks in construct and
        // setData see the dialogs as already created and skip the first-time preference.
        if (trainDlg != null) trainDlg.destroy();
        if (dataDlg != null) dataDlg.destroy();

        // Initialize the chart windows (but do not display them yet).
        histWnd = HistWnd.getInstance(this);
        // The chart windows are only fetched here. They appear when the View actions call
        // showHistChart or showDWgtChart.
        dwgtWnd = DWgtWnd.getInstance(this);
    }

    /**
     * <p>
     * For the <code>Observer</code> interface.
     * </p>
     * 
     * <p>
     * When the preferences dialog is closed, its options are taken and the
     * neural network is updated.
     * </p>
     */
    public void update(Observable o, Object arg) {
        // Backprop reports the end of a run. Setting stopped ends the status thread's loop, and
        // E_DONE takes the training or testing state back to idle.
        if (arg instanceof Backprop) { // Backprop.
            stopped = true;
            uiNextState(E_DONE);
        } else if (arg instanceof PrefDlg) { // PrefDlg.
            // The values are read before the cancel check. A cancelled dialog changes nothing and
            // saves nothing.
            PrefDlg dlg = (PrefDlg) arg;

            // Get preference values.
            PrefDlg.Values prefValues = dlg.getValues();

            // Canceled?
            if (dlg.isCanceled()) return;

            // Save the defaults to disk.
            try {
                // A failed save of the defaults is ignored, and the new thread priority is still
                // applied below.
                prefDlg.saveValues();
            } catch (Exception ex) {
            }
            // Set the thread priority.
            bp.setPriority(prefValues.thrdPri);
        } else if (arg instanceof ArchDlg) { // ArchDlg.
            // The dialog result is handled as an event against S_CONSTRUCTING, which complete or
            // the idle case set before the dialog was shown.
            ArchDlg dlg = (ArchDlg) arg;

            // Get topology values.
            Backprop.ArchPara archPara = dlg.getValues();

            // Canceled?
            if (dlg.isCanceled()) {
                // Cancel returns to the state the construct request came from (empty or idle) and
                // leaves the network untouched.
                uiNextState(E_CANCEL);
                return;
            }
            // Set the modified topology values.
            if (!archPara.equals(bp.getArchPara()))
                bp.setArchPara(archPara);

            // Show the new preferences.
            uiSetValues(archPara);

            // Done.
            uiNextState(E_DONE);
        } else if (arg instanceof TrainDlg) { // TrainDlg.
            // The pattern is the same as for ArchDlg. The network is only changed when the values
            // differ from its current training parameters, and E_DONE then moves S_SETTING_TRAIN
            // to idle.
            TrainDlg dlg = (TrainDlg) arg;

            // Get training values.
            Backprop.TrainPara trainPara = dlg.getValues();

            // Canceled?
            if (dlg.isCanceled()) {
                uiNextState(E_CANCEL);
                return;
            }
            // Set the modified training values.
            if (!trainPara.equals(bp.getTrainPara()))
                bp.setTrainPara(trainPara);

            // Show the new preferences.
            uiSetValues(trainPara);

            // Done.
            uiNextState(E_DONE);
        } else if (arg instanceof DataDlg) { // DataDlg.
            // The pattern is the same as for ArchDlg. The values are applied only when they differ
            // from the current data parameters, and both cancel and done leave S_SETTING_DATA.
            DataDlg dlg = (DataDlg) arg;

            // Get data file values.
            Backprop.DataPara dataPara = dlg.getValues();

            // Canceled?
            if (dlg.isCanceled()) {
                uiNextState(E_CANCEL);
                return;
            }
            // Set the modified data file values.
            if (!dataPara.equals(bp.getDataPara()))
                bp.setDataPara(dataPara);

            // Show the new preferences.
            uiSetValues(dataPara);

            // Done.
            uiNextState(E_DONE);
        }
    }

    /**
     * <p>
     * Completes the event that originally triggered the <i>Ask Save</i> action.
     * </p>
     * 
     * <p>
     * Any modal dialog has been already closed at this point.
     * </p>
     * 
     * @param event - the pending event.
     */
    public void complete(int event) {
        // This is reached from S_EMPTY, S_IDLE or S_ASK_SAVE. Only these five events do anything,
        // and any other event leaves the state as it was.
        switch (event) {
            // The state is set before close so that the uiConfigure which follows clears the
            // labels and charts for the empty state.
            case (E_CLOSE) : {
                // Move to the empty state.
                crtState = S_EMPTY;

                close();
                break;
            }
            // The state must be set before the dialog is shown, because the dialog's result
            // arrives through update as E_DONE or E_CANCEL and is handled against the current
            // state.
            case (E_CONSTRUCT) : {
                // Move to the constructing state.
                crtState = S_CONSTRUCTING;

                construct();
                break;
            }
            // load always returns false, so an open always falls back to the source state, whether
            // or not a file is chosen.
            case (E_OPEN) : {
                // Select a fileName.
                String fileName = defs.showOpenDlg(this, Defs.EXT_BP);

                // Cancelled?
                if (fileName == null) {
                    // If no file is chosen, the state goes back to the one the open request came
                    // from.
                    crtState = srcState;
                    break;
                }
                // Load the file.
                if (load(fileName)) crtState = S_IDLE;
                else crtState = srcState;
                break;
            }
            case (E_QUIT) : {
                // This exits at once and does not touch the state. Any save question has already
                // been answered by now.
                quit();
                break;
            }
            case (E_REINIT) : {
                // Move to the idle state.
                crtState = S_IDLE;

                // Idle is set first. reinit then marks the network modified, so the idle menus
                // enable Save.
                reinit();
                break;
            }
        }
    }

    /**
     * <p>
     * Initializes the neural network and reconfigures the chart
     * dialogs.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>File -> Close</i>.
     * </p>
     */
    public void close() {
        // Initialize the neural network and chart dialogs.
        init();
    }

    /**
     * <p>
     * Loading the network is not available in the demo version; an error
     * message is shown instead.
     * </p>
     * 
     * @param fileName - the name of the backprop file.
     * @return always <code>false</code>.
     */
    public boolean load(String fileName) {
        // The error dialog is always shown and no file is read. The file name is ignored.
        Defs.showErrorDlg(this, "The demo version cannot load the network.");
        return false;
    }

    /**
     * <p>
     * Saving the network is not available in the demo version; an error
     * message is shown instead.
     * </p>
     * 
     * @param fileName - the name of the backprop file.
     * @return always <code>false</code>.
     */
    public boolean save(String fileName) {
        Defs.showErrorDlg(this, "The demo version cannot save the network.");
        return false;
    }

    /**
     * <p>
     * Displays the preferences dialog.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>File -> Preferences</i>.
     * </p>
     */
    public void setPref() {
        // Display the dialog.
        prefDlg.setVisible(true);
    }

    /**
     * <p>
     * Page setup is not available in the demo version; an error message is
     * shown instead.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>File -> Page Setup</i>.
     * </p>
     * 
     * @return always <code>false</code>.
     */
    public boolean setUpPage() {
        // This shows the same message as print, because page setup only serves the printed
        // summary.
        Defs.showErrorDlg(this, "The demo version cannot print the training summary.");
        return false;
    }

    /**
     * <p>
     * Printing the training summary is not available in the demo version; an
     * error message is shown instead.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>File -> Print</i>.
     * </p>
     * 
     * @return always <code>false</code>.
     */
    public boolean print() {
        Defs.showErrorDlg(this, "The demo version cannot print the training summary.");
        return false;
    }

    /**
     * <p>
     * Quits the application.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>File -> Quit</i>, or
     * closes the main window.
     * </p>
     */
    public void quit() {
        // This is the only normal exit path. Both File -> Quit and the window close button reach
        // it through E_QUIT.
        System.exit(0);
    }

    /**
     * <p>
     * Export the training log to disk.
     * </p>
     * 
     * @param fileName - the name of the log file.
     */
    public void exportTL(String fileName) {
        // Any exception, whether from opening the file or from bp.saveTL, ends in the error dialog
        // below. The stream is closed only when writing succeeds.
        try {
            // Open the log file.
            PrintStream log = new PrintStream(new FileOutputStream(fileName));

            // Write the training log.
            bp.saveTL(log);

            // Close the log file.
            log.close();
        }
        // On error...
        catch (Exception ex) {
            // The file name goes on its own line so that long paths do not widen the message.
            Defs.showErrorDlg(this, "Error occured while exporting the training log to the file\n" +
                    fileName + ".");
        }
    }

    /**
     * <p>
     * Exporting the best weights is not available in the demo version; an
     * error message is shown instead.
     * </p>
     * 
     * @param fileName - the name of the best weights file.
     * @return always <code>false</code>.
     */
    public boolean exportBW(String fileName) {
        Defs.showErrorDlg(this, "The demo version cannot export the best weights.");
        return false;
    }

    /**
     * <p>
     * Exporting the Java source code is not available in the demo version; an
     * error message is shown instead.
     * </p>
     * 
     * @param fileName - the name of the Java source file.
     * @return always <code>false</code>.
     */
    public boolean exportJava(String fileName) {
        Defs.showErrorDlg(this, "The demo version cannot export the Java source code.");
        return false;
    }

    /**
     * <p>
     * Shows the training history chart.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>View -> Training History
     * Chart</i>.
     * </p>
     */
    public void showHistChart() {
        histWnd.setVisible(true);
    }

    /**
     * <p>
     * Shows the delta weights chart.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>View -> Delta Weights
     * Chart</i>.
     * </p>
     */
    public void showDWgtChart() {
        dwgtWnd.setVisible(true);
    }

    /**
     * <p>
     * Displays the architecture dialog.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Construct</i>.
     * </p>
     */
    public void construct() {
        // Create the ArchDlg dialog.
        boolean created = archDlg == null;
        // This is checked before getInstance so that the preference for initial weights is applied
        // only when the field was still null. A choice made later in the dialog is then kept.
        archDlg = ArchDlg.getInstance(this);

        // Show the current architecture parameters.
        Backprop.ArchPara archPara = bp.getArchPara();
        // The dialog opens on the network's current architecture, so confirming without edits
        // changes nothing in the network.
        archDlg.setValues(archPara);

        // If first time, the preference is applied over the network's values.
        if (created)
            archDlg.setUseInitWeights(prefDlg.getValues().alwaysiW);

        // Display the dialog.
        archDlg.setVisible(true);
    }

    /**
     * <p>
     * Displays the training dialog.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Setup
     * Training</i>.
     * </p>
     */
    public void setTraining() {
        // Create the TrainDlg dialog.
        trainDlg = TrainDlg.getInstance(this);

        // Show the current training parameters.
        Backprop.TrainPara trainPara = bp.getTrainPara();
        trainDlg.setValues(trainPara);

        // Display the dialog.
        trainDlg.setVisible(true);
    }

    /**
     * <p>
     * Displays the data file dialog.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Select Data
     * File</i>.
     * </p>
     */
    public void setData() {
        // Create the DataDlg dialog.
        boolean created = dataDlg == null;
        // This is checked before getInstance for the same reason as in construct: the validation
        // preference is applied only while the field is still null.
        dataDlg = DataDlg.getInstance(this);

        // Show the current data file parameters.
        Backprop.DataPara dataPara = bp.getDataPara();
        dataDlg.setValues(dataPara);

        // If first time, the preference is applied over the network's values.
        if (created)
            dataDlg.setUseValidation(prefDlg.getValues().alwaysVld);

        // Display the dialog.
        dataDlg.setVisible(true);
    }

    /**
     * <p>
     * Trains the network.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Train</i>.
     * </p>
     */
    public void train() {
        // Train the patterns.
        try {
            // A NumberFormatException here stands for a data file that could not be used. Its
            // message is built into the error text below.
            bp.train();
        }
        // On error...
        catch (NumberFormatException ex) {
            // The exception message is expected to name the file. For example "training file"
            // gives "Error occured while opening the training file.".
            Defs.showErrorDlg(this, "Error occured while opening the " +
                    ex.getMessage() + ".");
            // E_DONE moves S_TRAINING back to idle. The return skips the status thread, so no
            // polling starts for a run that never began.
            uiNextState(E_DONE);
            return;
        }
        // Clear the stopped flag and start the thread.
        stopped = false;
        // Each pass only posts work to the event dispatch thread. This thread never touches Swing
        // components directly.
        statThread = new Thread() {
            public void run() {
                while (!stopped) {
                    uiUpdateSummary();
                    uiUpdateCharts();
                    try {
                        // The summary and charts refresh at most twice a second. An interrupt only
                        // cuts one pause short and does not end the loop.
                        sleep(Defs.UPDATE_INT);
                    } catch (InterruptedException inEx) {
                    }
                }
            }
        };
        statThread.start();
    }

    /**
     * <p>
     * Tests the network.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Test</i>.
     * </p>
     */
    public void test() {
        // Test the patterns.
        try {
            // Testing has no status thread. The summary is refreshed by the uiConfigure that
            // follows the E_DONE event.
            bp.test();
        }
        // On error...
        catch (NumberFormatException ex) {
            Defs.showErrorDlg(this, "Error occured while opening the " +
                    ex.getMessage() + ".");
            uiNextState(E_DONE);
        }
    }

    /**
     * <p>
     * Stops the training of the network.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Stop</i>.
     * </p>
     */
    public void stop() {
        // Stop.
        stopped = true;
        // The flag is set first, so the status thread stops polling even before the network has
        // finished stopping.
        bp.stop();
    }

    /**
     * <p>
     * Reinitializes the network.
     * </p>
     * 
     * <p>
     * This method is called when the user selects <i>Network -> Reinitialize</i>.
     * </p>
     */
    public void reinit() {
        // Reinitialize.
        bp.init();
        // A reinitialized network counts as unsaved, so Save is enabled and a later close, open or
        // quit asks to save.
        bp.setModified(true);

        // Reinitialize the chart dialogs.
        histWnd = HistWnd.getInstance(this);
        // The charts are cleared so they do not show history from the weights that were just
        // reset.
        histWnd.uiClear();
        dwgtWnd = DWgtWnd.getInstance(this);
        dwgtWnd.uiClear();
    }

    /**
     * <p>
     * Shows the help window.
     * </p>
     * 
     * @param page - the name of the help page.
     */
    public void showHelpWnd(String page) {
        // Display the help window.
        helpWnd = HelpWnd.getInstance(this);
        helpWnd.setPage(page);
        helpWnd.setVisible(true);
    }

    /**
     * <p>
     * Causes a transition to the next state for the specified event.
     * </p>
     * 
     * <p>
     * Note that first, the current state is examined and the statements
     * specific to that state are executed. Here, the main decisions about the
     * next state are made. After that, the state actions and configurations are
     * performed.
     * </p>
     * 
     * <p>
     * Next, UI elements are configured on the main window.
     * </p>
     * 
     * @param event - the event to be processed.
     */
    public void uiNextState(final int event) {
        // All state changes run on the event dispatch thread, in posting order. A nested
        // uiNextState call from inside a case runs only after this pass, including its
        // uiConfigure, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Execute the current state's actions.
                switch (crtState) {
                    // Initial.
                    case (S_INITIAL) : {
                        // Nexts.
                        crtState = S_EMPTY;
                        // The event is ignored here. This case is only used for the constructor's
                        // startup transition.
                        break;
                    }
                    // Asking save.
                    case (S_ASK_SAVE) : {
                        // Ask to save.
                        int option = Defs.showAskSaveDlg(NuRho.this,
                                "Do you want to save the current network?");

                        // On Yes...
                        if (option == JOptionPane.YES_OPTION) {
                            // Select a fileName if needed.
                            String fileName = null;
                            // A network saved before reuses its file name. Otherwise the user
                            // picks a file with the .bp extension.
                            if (bp.isSaved())
                                fileName = bp.getFileName();
                            else
                                fileName = defs.showSaveDlg(NuRho.this,
                                        Defs.EXT_BP);

                            // Cancelled?
                            if (fileName == null) {
                                // If the file chooser is cancelled, the pending close, open, quit
                                // or reinit is abandoned and the state goes back to the source
                                // state.
                                crtState = srcState;
                                break;
                            }
                            // Save to disk (ignore any errors).
                            save(fileName);
                            // The result of save is not checked, so the pending event still
                            // completes even when saving fails.
                            complete(event);
                        }
                        // On No...
                        else if (option == JOptionPane.NO_OPTION)
                            // Proceed.
                            complete(event);
                        // On Cancel (closed)...
                        else if (option == JOptionPane.CANCEL_OPTION)
                            // Return to source state.
                            crtState = srcState;
                        break;
                    }
                    // Constructing and setting parameters.
                    case (S_CONSTRUCTING) :
                    case (S_SETTING_TRAIN) :
                    // These states wait for their dialog. Only E_CANCEL (back to the source state)
                    // and E_DONE (to idle) change them, and any other event is ignored.
                    case (S_SETTING_DATA) : {
                        // Cancelled?
                        if (event == E_CANCEL)
                            // Return to source state.
                            crtState = srcState;
                        // Done?
                        else if (event == E_DONE) {
                            // Nexts.
                            crtState = S_IDLE;
                        }
                        break;
                    }
                    // Empty.
                    case (S_EMPTY) : {
                        // Set source state to this state.
                        srcState = crtState;

                        // Proceed.
                        complete(event);
                        // Recording S_EMPTY as the source lets a cancelled construct or open
                        // return here. Only the events complete handles have any effect, and quit
                        // does not ask to save.
                        break;
                    }
                    // Idle.
                    case (S_IDLE) : {
                        // Set source state.
                        srcState = crtState;

                        // Close the current network.
                        if (event == E_CLOSE) {
                            // If modified...
                            if (bp.isModified()) {
                                // Nexts.
                                crtState = S_ASK_SAVE;

                                // Process the event in the new state.
                                uiNextState(event);
                            }
                            // Proceed.
                            else
                                complete(event);
                        }
                        // Construct a new network.
                        else if (event == E_CONSTRUCT) {
                            // Proceed unless trained already.
                            if (!bp.isTrained())
                                complete(event);
                        }
                        // Export the best weights.
                        else if (event == E_EXP_BW) {
                            // Select the fileName.
                            String fileName = defs.showSaveDlg(NuRho.this,
                                    Defs.EXT_BW);

                            // Export unless cancelled.
                            if (fileName != null)
                                exportBW(fileName);
                        }
                        // Export the Java source code.
                        else if (event == E_EXP_JAVA) {
                            // Select the fileName.
                            String fileName = defs.showSaveDlg(NuRho.this,
                                    Defs.EXT_JAVA);

                            // Export unless cancelled.
                            if (fileName != null)
                                exportJava(fileName);
                        }
                        // Export the training log.
                        else if (event == E_EXP_TL) {
                            // Select the fileName.
                            String fileName = defs.showSaveDlg(NuRho.this,
                                    Defs.EXT_TL);

                            // Export unless cancelled.
                            if (fileName != null)
                                exportTL(fileName);
                        }
                        // Open a new network.
                        else if (event == E_OPEN) {
                            // If modified...
                            if (bp.isModified()) {
                                // Nexts.
                                crtState = S_ASK_SAVE;

                                // Process the event in the new state.
                                uiNextState(event);
                            }
                            // Proceed.
                            else
                                complete(event);
                        }
                        // Quit.
                        else if (event == E_QUIT) {
                            // If modified...
                            if (bp.isModified()) {
                                // Nexts.
                                crtState = S_ASK_SAVE;

                                // Process the event in the new state.
                                uiNextState(event);
                            }
                            // Proceed.
                            else
                                complete(event);
                        }
                        // Reinitialize.
                        else if (event == E_REINIT) {
                            // If modified...
                            if (bp.isModified()) {
                                // Nexts.
                                crtState = S_ASK_SAVE;

                                // Process the event in the new state.
                                uiNextState(event);
                            }
                            // Proceed.
                            else
                                complete(event);
                        }
                        // Save.
                        else if (event == E_SAVE) {
                            // Select a fileName if needed.
                            String fileName = null;
                            // This is the same file choice as in the ask-save case. A cancelled
                            // chooser just leaves the network unsaved in the idle state.
                            if (bp.isSaved())
                                fileName = bp.getFileName();
                            else
                                fileName = defs.showSaveDlg(NuRho.this,
                                        Defs.EXT_BP);
                            // Save to disk (ignore any errors).
                            if (fileName != null)
                                save(fileName);
                        }
                        // Save as.
                        else if (event == E_SAVE_AS) {
                            // Select the fileName.
                            String fileName = defs.showSaveDlg(NuRho.this,
                                    Defs.EXT_BP);

                            // Save to disk unless cancelled (ignore any errors).
                            if (fileName != null)
                                save(fileName);
                        }
                        // Show the data dialog.
                        else if (event == E_SET_DATA) {
                            // Nexts.
                            crtState = S_SETTING_DATA;
                            // The state changes before the dialog opens, so its done or cancel
                            // event is matched against S_SETTING_DATA.
                            setData();
                        }
                        // Show the training dialog.
                        else if (event == E_SET_TRAIN) {
                            // Nexts.
                            crtState = S_SETTING_TRAIN;
                            setTraining();
                        }
                        // Train.
                        else if (event == E_TRAIN) {
                            // Nexts.
                            crtState = S_TRAINING;
                            // The state changes before train is called, so an error's E_DONE is
                            // matched against S_TRAINING and returns to idle.
                            train();
                        }
                        // Test.
                        else if (event == E_TEST) {
                            // Nexts.
                            crtState = S_TESTING;
                            // The state changes before test is called, for the same reason as for
                            // training.
                            test();
                        }
                        // Prompt the GC at this point.
                        System.gc();
                        break;
                    }
                    // Training or testing.
                    case (S_TRAINING) :
                    // Only E_DONE and E_STOP are handled while running. Close, open, quit and the
                    // other events are ignored.
                    case (S_TESTING) : {
                        // Done?
                        if (event == E_DONE) {
                            // Nexts.
                            crtState = S_IDLE;
                        }
                        // Stop?
                        else if (event == E_STOP) {
                            // Nexts.
                            crtState = S_IDLE;

                            // Stop.
                            stop();
                            try {
                                // The state is already idle when this returns. The E_DONE that
                                // Backprop later sends then reaches the idle case, where it
                                // matches no branch. Any exception while waiting is ignored.
                                bp.waitForTrain();
                            } catch (Exception ex) {
                            }
                        }
                        break;
                    }
                }
                // This runs after every event, including ignored ones, so the menus always match
                // the state left by this pass.
                uiConfigure();
            }
        });
    }

    /**
     * <p>
     * Configures the UI elements based on the current state.
     * </p>
     */
    public void uiConfigure() {
        // Configure actions, labels and the progress bar for the current
        // state.
        switch (crtState) {
            // Only open, preferences, quit and construct stay enabled, so in the empty state only
            // events that complete can handle can arrive.
            case (S_EMPTY) : {
                // Actions.
                openAct.setEnabled(true);
                closeAct.setEnabled(false);
                saveAct.setEnabled(false);
                saveasAct.setEnabled(false);
                expMenu.setEnabled(false);
                prefAct.setEnabled(true);
                pageSetupAct.setEnabled(false);
                printAct.setEnabled(false);
                quitAct.setEnabled(true);
                histAct.setEnabled(false);
                dwgtAct.setEnabled(false);
                apAct.setEnabled(true);
                tpAct.setEnabled(false);
                dpAct.setEnabled(false);
                trainAct.setEnabled(false);
                testAct.setEnabled(false);
                stopAct.setEnabled(false);
                reinitAct.setEnabled(false);

                // Labels.
                statLbl.setText(" ");

                // Progress bar.
                progBar.setValue(0);
                // These calls only post work, so the clearing runs after uiConfigure returns. The
                // status label set just above is cleared again to " ".
                uiClear();
                uiUpdateSummary();
                // The chart windows are fetched again because init and close may have replaced the
                // network they draw from.
                histWnd = HistWnd.getInstance(NuRho.this);
                histWnd.uiClear();
                dwgtWnd = DWgtWnd.getInstance(NuRho.this);
                dwgtWnd.uiClear();
                break;
            }
            case (S_IDLE) : {
                // Actions.
                openAct.setEnabled(true);
                closeAct.setEnabled(true);
                // Save follows the modified flag, while Save As is always available in idle.
                saveAct.setEnabled(bp.isModified());
                saveasAct.setEnabled(true);
                expMenu.setEnabled(bp.isTrained());
                prefAct.setEnabled(true);
                pageSetupAct.setEnabled(bp.isTrained());
                printAct.setEnabled(bp.isTrained());
                quitAct.setEnabled(true);
                histAct.setEnabled(true);
                dwgtAct.setEnabled(true);
                // Construct is disabled once trained, which matches the isTrained check in the
                // idle E_CONSTRUCT branch. Reinitialize is the route back to an untrained network.
                apAct.setEnabled(!bp.isTrained());
                tpAct.setEnabled(true);
                dpAct.setEnabled(true);
                // Train and Test depend on readiness checks in the network, not on which dialogs
                // have been confirmed.
                trainAct.setEnabled(bp.isReadyToTrain());
                testAct.setEnabled(bp.isReadyToTest());
                stopAct.setEnabled(false);
                reinitAct.setEnabled(bp.isTrained());

                // Labels.
                statLbl.setText(bp.isTrained() ? bp.getMCUPS() : "Idle");

                // Summary and charts.
                uiUpdateSummary();
                uiUpdateCharts();
                break;
            }
            case (S_TRAINING) :
            case (S_TESTING) : {
                // Actions.
                openAct.setEnabled(false);
                closeAct.setEnabled(false);
                saveAct.setEnabled(false);
                saveasAct.setEnabled(false);
                expMenu.setEnabled(false);
                prefAct.setEnabled(true);
                pageSetupAct.setEnabled(false);
                printAct.setEnabled(false);
                quitAct.setEnabled(false);
                histAct.setEnabled(true);
                dwgtAct.setEnabled(true);
                apAct.setEnabled(false);
                tpAct.setEnabled(false);
                dpAct.setEnabled(false);
                trainAct.setEnabled(false);
                testAct.setEnabled(false);
                // Only training can be stopped. Testing always runs until Backprop reports it
                // done.
                stopAct.setEnabled(crtState == S_TRAINING);
                reinitAct.setEnabled(false);

                // Labels.
                statLbl.setText(crtState == S_TRAINING ? "Training" : "Testing");

                // Progress bar.
                Backprop.TrainPara trainPara = bp.getTrainPara();
                // The bar's range is the maximum number of cycles, and uiUpdateSummary sets the
                // current cycle. For example, C = 500 with the current cycle at 125 fills a
                // quarter of the bar.
                progBar.setMaximum(trainPara.C);
                break;
            }
        }
    }

    /**
     * <p>
     * Clears the UI elements.
     * </p>
     */
    public void uiClear() {
        // This may be called from any thread, because the label changes are posted to the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Labels.
                lLbl.setText(" ");
                nLbl.setText(" ");
                seedLbl.setText(" ");
                iwLbl.setText(" ");
                lrLbl.setText(" ");
                mfLbl.setText(" ");
                viLbl.setText(" ");
                eLbl.setText(" ");
                cLbl.setText(" ");
                trnLbl.setText(" ");
                trnLbl.setToolTipText("");
                vldLbl.setText(" ");
                vldLbl.setToolTipText("");
                tstLbl.setText(" ");
                tstLbl.setToolTipText("");
                // This posts one more runnable, so the status text is cleared after the rest of
                // this block.
                uiUpdateStatus(" ");

                // Progress bar.
                uiUpdateProgress(0);
            }
        });
    }

    /**
     * <p>
     * Called when some training parameters have been changed.
     * </p>
     * 
     * @param obj - the object with training parameters.
     */
    public void uiSetValues(final Object obj) {
        // obj is final so the posted runnable can read it later. The values shown are the ones in
        // obj when the runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Parameters of type Backprop.ArchPara?
                if (obj instanceof Backprop.ArchPara) {
                    Backprop.ArchPara archPara = (Backprop.ArchPara) obj;
                    // Update labels.
                    lLbl.setText("" + archPara.L);
                    String s = "";
                    // This joins N[0] to N[L] with dashes, so N needs at least L + 1 entries. For
                    // example, L = 2 with N = {2, 4, 1} shows "2-4-1".
                    for (int i = 0; i < archPara.L; i++)
                        s = s + archPara.N[i] + "-";
                    s = s + archPara.N[archPara.L];
                    nLbl.setText(s);
                    // A time-based seed is shown by name, because its numeric value is not
                    // meaningful to repeat.
                    seedLbl.setText(archPara.useTime ? "Time-Based" : "" +
                            archPara.seed);
                    iwLbl.setText(archPara.useiW ? Defs.getFileName(archPara.iwfn) :
                            Defs.NONE);
                    // The return keeps an ArchPara from falling through. The other two types are
                    // told apart with else-if.
                    return;
                }
                // Parameters of type Backprop.TrainPara?
                if (obj instanceof Backprop.TrainPara) {
                    Backprop.TrainPara trainPara = (Backprop.TrainPara) obj;
                    // Update labels.
                    lrLbl.setText(Defs.format(trainPara.lr));
                    mfLbl.setText(Defs.format(trainPara.mf));
                    viLbl.setText("" + trainPara.vi);
                    eLbl.setText(Defs.format(trainPara.E));
                    cLbl.setText("" + trainPara.C);
                } // Parameters of type Backprop.DataPara?
                else if (obj instanceof Backprop.DataPara) {
                    Backprop.DataPara dataPara = (Backprop.DataPara) obj;
                    // Update labels.
                    trnLbl.setText(dataPara.trnfn);
                    trnLbl.setToolTipText(Defs.getFileName(dataPara.trnfn));
                    // Without validation both the text and the tool tip show "None". The other
                    // files show the path as text and Defs.getFileName in the tool tip.
                    vldLbl.setText(dataPara.useVld ? dataPara.vldfn : Defs.NONE);
                    vldLbl.setToolTipText(dataPara.useVld
                            ? Defs.getFileName(dataPara.vldfn)
                            : Defs.NONE);
                    tstLbl.setText(dataPara.tstfn);
                    tstLbl.setToolTipText(Defs.getFileName(dataPara.tstfn));
                }
            }
        });
    }

    /**
     * <p>
     * Updates the training summary.
     * </p>
     */
    public void uiUpdateSummary() {
        // With no summary, all six fields are blanked and the progress bar is left alone.
        // Otherwise the bar follows the current cycle.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Get a Backprop.Summary instance.
                Backprop.Summary summary = bp.getSummary();

                // If null...
                if (summary == null) {
                    // Update labels with nothing.
                    bcLbl.setText(" ");
                    btLbl.setText(" ");
                    bvLbl.setText(" ");
                    ccLbl.setText(" ");
                    ctLbl.setText(" ");
                    cvLbl.setText(" ");
                } // Update summary labels.
                else {
                    // Best.
                    bcLbl.setText("" + summary.bst.c);
                    btLbl.setText(Defs.format(summary.bst.MSE));
                    // A validation error of exactly 0.0 is taken to mean there is no validation
                    // figure and is shown as "N/A".
                    bvLbl.setText(summary.bst.vMSE == 0.0
                            ? "N/A"
                            : Defs.format(summary.bst.vMSE));

                    // Current.
                    ccLbl.setText("" + summary.crt.c);
                    ctLbl.setText(Defs.format(summary.crt.MSE));
                    cvLbl.setText(summary.crt.vMSE == 0.0
                            ? "N/A"
                            : Defs.format(summary.crt.vMSE));

                    // Progress bar.
                    progBar.setValue(summary.crt.c);
                }
            }
        });

    }

    /**
     * <p>
     * Updates the charts.
     * </p>
     */
    public void uiUpdateCharts() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Get the HistWnd and DWgtWnd instances.
                histWnd = HistWnd.getInstance(NuRho.this);
                histWnd.uiUpdateChart();

                dwgtWnd = DWgtWnd.getInstance(NuRho.this);
                dwgtWnd.uiUpdateChart();
            }
        });
    }

    /**
     * <p>
     * Updates the status label.
     * </p>
     * 
     * @param msg - the message to display.
     */
    public void uiUpdateStatus(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The tool tip repeats the text so that a message too long for the label can still
                // be read.
                statLbl.setText(msg);
                statLbl.setToolTipText(msg);
            }
        });
    }

    /**
     * <p>
     * Updates the progress bar.
     * </p>
     * 
     * @param prog - the new progress.
     */
    public void uiUpdateProgress(final int prog) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progBar.setValue(prog);
            }
        });
    }

    /**
     * <p>
     * Creates the menu and tool bar.
     * </p>
     * 
     * <p>
     * This method is called by the constructor.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createMenuTool(Container pnl) {
        // Create a Hashtable and add all icons to it.
        String[] actions = {"Preferences...", "Pref24.gif", "Reinitialize",
                            "Reinit24.gif", "Stop", "Stop24.gif", "Test",
                            "Test24.gif", "Train", "Train24.gif",
                            "Training History Chart", "Hist24.gif",
                            "Delta Weights Chart", "DWgt24.gif",};
        // The array holds name and icon file pairs, so its length must stay even. Each name must
        // equal the string later passed to icons.get, or that action gets a null icon.
        Hashtable icons = new Hashtable();
        // getResource looks for the file next to this class and returns null if it is missing.
        // ImageIcon cannot be built from a null URL, so a missing icon aborts construction and
        // main exits with status 1.
        for (int i = 0; i < actions.length; i += 2)
            icons.put(actions[i],
                    new ImageIcon(NuRho.class.getResource(actions[i + 1])));

        // File actions.
        openAct = new AbstractAction("Open...") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_OPEN);
            }
        };
        closeAct = new AbstractAction("Close") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_CLOSE);
            }
        };
        saveAct = new AbstractAction("Save") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_SAVE);
            }
        };
        saveasAct = new AbstractAction("Save As...") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_SAVE_AS);
            }
        };
        exptlAct = new AbstractAction("Training Log") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_EXP_TL);
            }
        };
        expbwAct = new AbstractAction("Best Weights") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_EXP_BW);
            }
        };
        expJavaAct = new AbstractAction("Java Source Code") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_EXP_JAVA);
            }
        };
        // Preferences bypasses the state machine. The dialog reports back through update, which
        // never changes the state.
        prefAct = new AbstractAction("Preferences...",
                (ImageIcon) icons.get("Preferences...")) {
            public void actionPerformed(ActionEvent ev) {
                setPref();
            }
        };
        // Page setup and print call their methods directly. The state machine only controls
        // whether they are enabled.
        pageSetupAct = new AbstractAction("Page Setup...") {
            public void actionPerformed(ActionEvent ev) {
                setUpPage();
            }
        };
        printAct = new AbstractAction("Print...") {
            public void actionPerformed(ActionEvent ev) {
                print();
            }
        };
        quitAct = new AbstractAction("Quit") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_QUIT);
            }
        };
        // View actions.
        histAct = new AbstractAction("Training History Chart",
                (ImageIcon) icons.get("Training History Chart")) {
            // The chart views bypass the state machine and only show the existing windows.
            public void actionPerformed(ActionEvent ev) {
                showHistChart();
            }
        };
        dwgtAct = new AbstractAction("Delta Weights Chart",
                (ImageIcon) icons.get("Delta Weights Chart")) {
            public void actionPerformed(ActionEvent ev) {
                showDWgtChart();
            }
        };
        // Network actions.
        apAct = new AbstractAction("Construct...") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_CONSTRUCT);
            }
        };
        tpAct = new AbstractAction("Set Up Training...") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_SET_TRAIN);
            }
        };
        dpAct = new AbstractAction("Select Data Files...") {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_SET_DATA);
            }
        };
        trainAct = new AbstractAction("Train",
                (ImageIcon) icons.get("Train")) {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_TRAIN);
            }
        };
        testAct = new AbstractAction("Test", (ImageIcon) icons.get("Test")) {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_TEST);
            }
        };
        stopAct = new AbstractAction("Stop", (ImageIcon) icons.get("Stop")) {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_STOP);
            }
        };
        reinitAct = new AbstractAction("Reinitialize",
                (ImageIcon) icons.get("Reinitialize")) {
            public void actionPerformed(ActionEvent ev) {
                uiNextState(E_REINIT);
            }
        };
        // Help actions.
        usingAct = new AbstractAction("Using NuRho") {
            public void actionPerformed(ActionEvent ev) {
                // Help actions bypass the state machine and are never disabled. The page names are
                // resolved by HelpWnd.
                showHelpWnd(Defs.HELP_USING);
            }
        };
        structAct = new AbstractAction("Network Structure") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_STRUCT);
            }
        };
        initWAct = new AbstractAction("Weights Initialization") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_INIT_WGT);
            }
        };
        learningAct = new AbstractAction("Learning Factors") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_LEARNING);
            }
        };
        stoppingAct = new AbstractAction("Stopping Criteria") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_STOPPING);
            }
        };
        trainingAct = new AbstractAction("Training Files") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_TRAINING);
            }
        };
        testingAct = new AbstractAction("Testing Files") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_TESTING);
            }
        };
        aboutAct = new AbstractAction("About NuRho") {
            public void actionPerformed(ActionEvent ev) {
                showHelpWnd(Defs.HELP_ABOUT);
            }
        };

        // Create the menu bar.
        menuBar = new JMenuBar();
        menuBar.setBorder(BorderFactory.createEtchedBorder());
        // The bar does not take keyboard focus when clicked, so focus stays where it was in the
        // window.
        menuBar.setRequestFocusEnabled(false);
        setJMenuBar(menuBar);

        // Add the File menu.
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        fileMenu.add(openAct);
        fileMenu.add(closeAct);
        fileMenu.add(saveAct);
        fileMenu.add(saveasAct);
        fileMenu.addSeparator();
        // The Export submenu is enabled and disabled as a whole in uiConfigure, never item by
        // item.
        expMenu = new JMenu("Export");
        fileMenu.add(expMenu);
        fileMenu.addSeparator();
        fileMenu.add(prefAct);
        fileMenu.add(pageSetupAct);
        fileMenu.add(printAct);
        fileMenu.addSeparator();
        fileMenu.add(quitAct);
        // Add the Export submenu.
        expMenu.add(exptlAct);
        expMenu.add(expbwAct);
        expMenu.add(expJavaAct);

        // Add the View menu.
        JMenu viewMenu = new JMenu("View");
        menuBar.add(viewMenu);
        viewMenu.add(histAct);
        viewMenu.add(dwgtAct);

        // Add the Network menu.
        JMenu networkMenu = new JMenu("Network");
        menuBar.add(networkMenu);
        networkMenu.add(apAct);
        networkMenu.add(tpAct);
        networkMenu.add(dpAct);
        networkMenu.addSeparator();
        networkMenu.add(trainAct);
        networkMenu.add(testAct);
        networkMenu.add(stopAct);
        networkMenu.add(reinitAct);

        // Add the Help menu.
        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        helpMenu.add(usingAct);
        helpMenu.addSeparator();
        helpMenu.add(structAct);
        helpMenu.add(initWAct);
        helpMenu.add(learningAct);
        helpMenu.add(stoppingAct);
        helpMenu.add(trainingAct);
        helpMenu.add(testingAct);
        helpMenu.addSeparator();
        helpMenu.add(aboutAct);

        // Create the tool bar.
        toolBar = new JToolBar();
        pnl.add(toolBar, BorderLayout.NORTH);
        toolBar.setRequestFocusEnabled(false);
        // The bar cannot be dragged out, so the fixed-size layout stays as built.
        toolBar.setFloatable(false);
        JButton button;

        // Add buttons.
        button = toolBar.add(prefAct);
        // The tool tip is set explicitly because tool bar buttons show only their icon.
        button.setToolTipText("Preferences...");
        button.setRequestFocusEnabled(false);
        // Separator.
        toolBar.addSeparator();

        button = toolBar.add(reinitAct);
        button.setToolTipText("Reinitialize");
        button.setRequestFocusEnabled(false);

        button = toolBar.add(stopAct);
        button.setToolTipText("Stop");
        button.setRequestFocusEnabled(false);

        button = toolBar.add(trainAct);
        button.setToolTipText("Train");
        button.setRequestFocusEnabled(false);

        button = toolBar.add(testAct);
        button.setToolTipText("Test");
        button.setRequestFocusEnabled(false);
        // Separator.
        toolBar.addSeparator();

        button = toolBar.add(histAct);
        button.setToolTipText("Training History Chart");
        button.setRequestFocusEnabled(false);

        button = toolBar.add(dwgtAct);
        button.setToolTipText("Delta Weights Chart");
        button.setRequestFocusEnabled(false);
    }

    /**
     * <p>
     * Creates the main panel.
     * </p>
     * 
     * <p>
     * This method is called by the constructor.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createMainPnl(Container pnl) {
        // Add the main panel.
        JPanel mainPnl = new JPanel();
        // The grid has two columns. The summary, stopping and data panels span both columns, and
        // the structure and learning panels share row 1.
        pnl.add(mainPnl, BorderLayout.CENTER);
        mainPnl.setLayout(new GridBagLayout());

        JPanel panel;
        GridBagConstraints c;

        // Add the Training Summary panel.
        panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null,
                "Training Summary", TitledBorder.LEFT, TitledBorder.TOP,
                Defs.ttlFont, Defs.drCol));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // This spans both columns, so the summary takes the full width above the two side-by-side
        // panels.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        mainPnl.add(panel, c);
        createSummaryPnl(panel);

        // Add the Structure panel.
        panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null,
                "Network Structure", TitledBorder.LEFT, TitledBorder.TOP,
                Defs.ttlFont, Defs.drCol));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // With a weight of 0.5 each, the structure and learning panels split the spare width
        // evenly.
        c.weightx = 0.5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        mainPnl.add(panel, c);
        createStructPnl(panel);

        // Add the Learning panel.
        panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null,
                "Learning Factors", TitledBorder.LEFT, TitledBorder.TOP,
                Defs.ttlFont, Defs.drCol));
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.5;
        // This is the only vertical weight in the grid, so row 1 takes all spare height and the
        // rows below stay at their preferred height.
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHEAST;
        mainPnl.add(panel, c);
        createLearningPnl(panel);

        // Add the Stopping panel.
        panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null,
                "Stopping Criteria", TitledBorder.LEFT, TitledBorder.TOP,
                Defs.ttlFont, Defs.drCol));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        mainPnl.add(panel, c);
        createStoppingPnl(panel);

        // Add the Data Files panel.
        panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null, "Data Files",
                TitledBorder.LEFT, TitledBorder.TOP, Defs.ttlFont, Defs.drCol));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        mainPnl.add(panel, c);
        createDataPnl(panel);

        // Add the Status panel.
        panel = new JPanel();
        // The status panel sits in the frame's south area, outside the grid, so it stays at the
        // bottom edge.
        pnl.add(panel, BorderLayout.SOUTH);
        createStatPnl(panel);
    }

    /**
     * <p>
     * Creates the <i>Summary</i> panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createSummaryPnl(JPanel pnl) {
        // Column 0 holds the row captions. Columns 1 to 3 hold cycle, training error and
        // validation error, with headers in row 0.
        pnl.setLayout(new GridBagLayout());
        JLabel lbl;
        GridBagConstraints c;

        lbl = new JLabel("Cycle");
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        // The weights 0.3, 0.35 and 0.35 add up to 1, so all spare width goes to the three value
        // columns and none to the captions.
        c.weightx = 0.3;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(lbl, c);

        lbl = new JLabel("Training Error");
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.35;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(lbl, c);

        lbl = new JLabel("Validation Error");
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        // Only the last column gets a right inset, which keeps the values off the panel's right
        // border.
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.35;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(lbl, c);

        // Add the best labels.
        lbl = new JLabel("Best:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        // The value labels start as a single space rather than empty, so they keep a text height
        // before any value arrives. The clear methods reset them to " " for the same reason.
        bcLbl = new JLabel(" ", SwingConstants.LEFT);
        bcLbl.setFont(Defs.lblFont);
        bcLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(bcLbl, c);

        btLbl = new JLabel(" ", SwingConstants.LEFT);
        btLbl.setFont(Defs.lblFont);
        btLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(btLbl, c);

        bvLbl = new JLabel(" ", SwingConstants.LEFT);
        bvLbl.setFont(Defs.lblFont);
        bvLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(bvLbl, c);

        // Add the current labels.
        lbl = new JLabel("Current:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        // The bottom inset of 10 on the last row leaves space above the panel's lower border.
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        ccLbl = new JLabel(" ", SwingConstants.LEFT);
        ccLbl.setFont(Defs.lblFont);
        ccLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(ccLbl, c);

        ctLbl = new JLabel(" ", SwingConstants.LEFT);
        ctLbl.setFont(Defs.lblFont);
        ctLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(ctLbl, c);

        cvLbl = new JLabel(" ", SwingConstants.LEFT);
        cvLbl.setFont(Defs.lblFont);
        cvLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 10, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        pnl.add(cvLbl, c);
    }

    /**
     * <p>
     * Creates the <i>Network Structure</i> panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createStructPnl(JPanel pnl) {
        pnl.setLayout(new GridBagLayout());
        JLabel lbl;
        GridBagConstraints c;

        lbl = new JLabel("Number of Layers:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        lLbl = new JLabel(" ", SwingConstants.LEFT);
        lLbl.setFont(Defs.lblFont);
        lLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        // The value column takes all spare width, so the captions stay at their preferred width.
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(lLbl, c);

        lbl = new JLabel("Nodes per Layer:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        nLbl = new JLabel(" ", SwingConstants.LEFT);
        nLbl.setFont(Defs.lblFont);
        nLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(nLbl, c);

        lbl = new JLabel("Random Seed:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        seedLbl = new JLabel(" ", SwingConstants.LEFT);
        seedLbl.setFont(Defs.lblFont);
        seedLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(seedLbl, c);

        lbl = new JLabel("Initial Weights File:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        iwLbl = new JLabel(" ", SwingConstants.LEFT);
        iwLbl.setFont(Defs.lblFont);
        iwLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(0, 5, 10, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(iwLbl, c);
    }

    /**
     * <p>
     * Creates the <i>Learning Factors</i> panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createLearningPnl(JPanel pnl) {
        pnl.setLayout(new GridBagLayout());
        JLabel lbl;
        GridBagConstraints c;

        lbl = new JLabel("Learning Rate:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // The first row has a top inset of 10, which lines it up with the neighbouring structure
        // panel in the same grid row.
        c.insets = new Insets(10, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        lrLbl = new JLabel(" ", SwingConstants.LEFT);
        lrLbl.setFont(Defs.lblFont);
        lrLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(10, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(lrLbl, c);

        lbl = new JLabel("Momentum Factor:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        mfLbl = new JLabel(" ", SwingConstants.LEFT);
        mfLbl.setFont(Defs.lblFont);
        mfLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(mfLbl, c);

        lbl = new JLabel("Validation Interval:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        // The last row's bottom inset of 20 pads this panel to roughly the height of the four-row
        // structure panel beside it.
        c.insets = new Insets(0, 5, 20, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        viLbl = new JLabel(" ", SwingConstants.LEFT);
        viLbl.setFont(Defs.lblFont);
        viLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 20, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(viLbl, c);
    }

    /**
     * <p>
     * Creates the <i>Stopping Criteria</i> panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createStoppingPnl(JPanel pnl) {
        pnl.setLayout(new GridBagLayout());
        JLabel lbl;
        GridBagConstraints c;

        lbl = new JLabel("Minimum Error:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        eLbl = new JLabel(" ", SwingConstants.LEFT);
        eLbl.setFont(Defs.lblFont);
        eLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(eLbl, c);

        lbl = new JLabel("Maximum Cycles:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        // A left inset of 10 separates the second caption and value pair from the first on the
        // same row.
        c.insets = new Insets(0, 10, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        cLbl = new JLabel(" ", SwingConstants.LEFT);
        cLbl.setFont(Defs.lblFont);
        cLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 10, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(cLbl, c);
    }

    /**
     * <p>
     * Creates the <i>Data Files</i> panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createDataPnl(JPanel pnl) {
        pnl.setLayout(new GridBagLayout());
        JLabel lbl;
        GridBagConstraints c;

        lbl = new JLabel("Training File:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        trnLbl = new JLabel(" ", SwingConstants.LEFT);
        trnLbl.setFont(Defs.lblFont);
        trnLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(trnLbl, c);

        lbl = new JLabel("Validation File:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        vldLbl = new JLabel(" ", SwingConstants.LEFT);
        vldLbl.setFont(Defs.lblFont);
        vldLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 5, 0, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(vldLbl, c);

        lbl = new JLabel("Testing File:", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 10, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(lbl, c);

        tstLbl = new JLabel(" ", SwingConstants.LEFT);
        tstLbl.setFont(Defs.lblFont);
        tstLbl.setBorder(BorderFactory.createEtchedBorder());
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, 5, 10, 5);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pnl.add(tstLbl, c);
    }

    /**
     * <p>
     * Creates the status panel.
     * </p>
     * 
     * <p>
     * This method is called by the <code>createMainPnl</code> method.
     * </p>
     * 
     * @param pnl - the parent container.
     */
    private void createStatPnl(JPanel pnl) {
        pnl.setLayout(new GridBagLayout());
        GridBagConstraints c;

        // Add the status label.
        statLbl = new JLabel(" ");
        // The status area never takes focus when clicked.
        statLbl.setRequestFocusEnabled(false);
        statLbl.setFont(Defs.lblFont);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 2, 0);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        pnl.add(statLbl, c);

        // Add the progress bar.
        progBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progBar.setRequestFocusEnabled(false);
        // This is a placeholder range. uiConfigure replaces the maximum with the cycle limit once
        // training or testing starts.
        progBar.setMinimum(0);
        progBar.setMaximum(100);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 1, 2);
        c.gridwidth = 1;
        c.gridheight = 1;
        // There is no fill and no weight, so the bar keeps its preferred width at the right while
        // the status label takes the rest.
        c.anchor = GridBagConstraints.EAST;
        pnl.add(progBar, c);
    }

    /**
     * <p>
     * Entry point.
     * </p>
     * 
     * @param args unused.
     */
    public static void main(String[] args) {
        // The window is built on the calling thread. State transitions and label updates are
        // posted to the event dispatch thread.
        try {
            // Show the main window.
            NuRho.getInstance().setVisible(true);
        } catch (Exception ex) {
            // Any exception while building or showing the window ends the program with status 1
            // and no message.
            System.exit(1);
        }
    }
}
