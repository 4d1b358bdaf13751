package biz.calrito.nurho;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Preference dialog
public class PrefDlg extends BaseDlg {
    // Types
    public static class Values implements Serializable {
        // Members
        public int thrdPri;
        /**
         * These fields are written to Pref.jo by Java serialization with no fixed
         * serialVersionUID. Adding, removing or retyping one changes the computed class id, so an
         * older file then fails to read and loadValues falls back to defaults.
         */
        public boolean alwaysiW;
        public boolean alwaysVld;

        // Default constructor
        public Values () {
            // NORM_PRIORITY matches the slider's Medium position, so a fresh Values and the initial
            // slider agree.
            thrdPri = Thread.NORM_PRIORITY;
            alwaysiW = false;
            alwaysVld = false;
        }
    }

    // Constants
    public static final String PREF_FILE = "Pref.jo";
    private static final int WIDTH = 400;
    private static final int HEIGHT = 400;
    /**
     * Slider positions. The two switches map them to Thread.MIN_PRIORITY, NORM_PRIORITY and
     * MAX_PRIORITY. The label table uses the same keys, so all three places must stay in step.
     */
    private static final int SPEED_SLOW = 0;
    private static final int SPEED_MEDM = 1;
    private static final int SPEED_FAST = 2;

    // Members
    private static PrefDlg inst = null;

    /**
     * Callers share this object through getValues. uiGetValues updates it in place, while
     * loadValues replaces it.
     */
    Values val;                                 // Preferences values

    // UI widgets
    private JSlider speedSld;                   // Speed slider
    private JCheckBox alwaysiWCBox;             // "Always use initial weights file" check box
    private JCheckBox alwaysVldCBox;            // "Always use validation file" check box

    // Actions
    private Action restoreAct;
    private Action cancelAct;
    private Action finishAct;

    // Constructor
    private PrefDlg (NuRho vp, String title) {
        // Base class constructor
        super (vp, title);
        
        // Load values
        loadValues ();

        // Register observer
        notifier.addObserver (vp);

        // Initialize dialog
        setSize (WIDTH, HEIGHT);
        setResizable (false);

        // Create UI
        Container cp = getContentPane ();
        cp.setLayout (new BorderLayout ());

        // Create preference panel
        createPrefPnl (cp);

        // Create button panel
        createBtnPnl (cp);

        // Add event handlers
        addWindowListener (new WindowAdapter () {
            // Closing the window counts as Cancel: val is left as it was and the observer is still
            // told the dialog is done.
            public void windowClosing (WindowEvent e) {
                canceled = true;
                notifier.notifyDone (PrefDlg.this);
            }
        });
    }

    // Get instance of dialog
    public static PrefDlg getInstance (NuRho vp) {
        // Only one dialog is ever built; the owner passed on later calls is ignored.
        if (null == inst)
            inst = new PrefDlg (vp, "Preferences");

        return inst;
    }

    // Show dialog
    public void setVisible (boolean state) {
        // Set values to UI
        if (state)
            uiSetValues ();

        // Base class method
        super.setVisible (state);
    }

    // Is dialog canceled
    public boolean isCanceled () {
        return canceled;
    }

    // Set values
    public void setValues (Values values) {
        val = values;
    }

    // Get values
    public Values getValues () {
        return val;
    }

    // Load stored preferences
    public void loadValues () {
        // Any failure here (no file, unreadable stream, wrong class) sets val to defaults and
        // rewrites the file.
        FileInputStream fis = null;
        try {
            // Open file
            File file = new File (Defs.getHomeDir () + System.getProperty ("file.separator") + PREF_FILE);

            fis = new FileInputStream (file);
            ObjectInputStream ois = new ObjectInputStream (fis);

            // Check if file is good
            String header = (String) ois.readObject ();
            // The header works as a format marker and must match the string saveValues writes. A
            // file with any other header is replaced with defaults.
            if (Defs.RELEASE_DATE.equals (header))
                val = (Values) ois.readObject ();
            else {
                // If not, create a new Pref.jo
                val = new Values ();
                saveValues ();
            }

            // Close file
            ois.close ();
        }

        // If any exceptions, then there is no Pref.jo or Pref.jo is corrupted,
        // so create a new Pref.jo with default values
        catch (Exception e) {
            // Close what the failed read left open before the file is rewritten.
            try { if (fis != null) fis.close (); } catch (IOException e1) {}
            val = new Values ();
            
            try {
                // A failed save is ignored; the defaults still apply for this run.
                saveValues ();
            }
            catch (Exception e1) {}
        }
    }

    // Save preferences
    public void saveValues () throws FileNotFoundException, IOException {
        // Open file
        ObjectOutputStream oos = new ObjectOutputStream (new FileOutputStream (Defs.getHomeDir () + System.getProperty ("file.separator") + PREF_FILE));

        try {
            // Save values
            oos.writeObject (Defs.RELEASE_DATE);
            // The header goes first because loadValues reads it before the values.
            oos.writeObject (val);
        }
        finally {
            // Close file
            oos.close ();
        }
    }

    // Get values from UI
    public boolean uiGetValues () {
        // Create values
        Values newVal = new Values ();

        // Get speed
        switch (speedSld.getValue ()) {
        // The slider's range is SPEED_SLOW..SPEED_FAST, so no other value arrives.
        case SPEED_SLOW:
            newVal.thrdPri = Thread.MIN_PRIORITY;
            break;

        case SPEED_MEDM:
            newVal.thrdPri = Thread.NORM_PRIORITY;
            break;

        case SPEED_FAST:
            newVal.thrdPri = Thread.MAX_PRIORITY;
            break;
        }

        // Get "Always use initial file" check box
        newVal.alwaysiW = alwaysiWCBox.isSelected ();

        // Get "Always use validation file" check box
        newVal.alwaysVld = alwaysVldCBox.isSelected ();

        // Set values
        val.thrdPri = newVal.thrdPri;
        // Copy into the existing object rather than replacing it, so anyone holding the result of
        // getValues sees the change.
        val.alwaysiW = newVal.alwaysiW;
        val.alwaysVld = newVal.alwaysVld;

        // Every slider position maps to a priority, so the values are always acceptable.
        return true;
    }

    // Set values to UI
    public void uiSetValues () {
        // Runs later on the event thread and reads val as it is then, so from setVisible(true) the
        // widgets may be filled after the dialog appears.
        SwingUtilities.invokeLater (new Runnable () {
            public void run () {
                // Set speed
                int speed = -1;
                // Any other priority leaves speed at -1, which the slider's default model clamps
                // to its minimum, Slow.
                switch (val.thrdPri) {
                case Thread.MIN_PRIORITY:
                    speed = SPEED_SLOW;
                    break;

                case Thread.NORM_PRIORITY:
                    speed = SPEED_MEDM;
                    break;

                case Thread.MAX_PRIORITY:
                    speed = SPEED_FAST;
                    break;
                }

                speedSld.setValue (speed);

                // Set "Always use initial file" check box
                alwaysiWCBox.setSelected (val.alwaysiW);
            
                // Set "Always use validation file" check box
                alwaysVldCBox.setSelected (val.alwaysVld);
            }
        });
    }

    // Create preference panel
    private void createPrefPnl (Container cp) {
        JPanel pnl;
        JLabel lbl;
        GridBagConstraints gbc;
        Hashtable labelTable;

        pnl = new JPanel ();
        pnl.setBorder (BorderFactory.createEtchedBorder ());
        cp.add (pnl, BorderLayout.CENTER);
        pnl.setLayout (new GridBagLayout ());
        
        // Help area
        // Not editable before the page loads: setEditable rebuilds the views without the
        // document lock, which races with the loading thread.
        JEditorPane helpTA = new JEditorPane ();
        helpTA.setEditable (false);
        // A relative resource name resolves next to the NuRho class, so Pref.html is looked up in
        // the biz/calrito/nurho package.
        URL url = NuRho.class.getResource (Defs.HELP_PREF);

        try {
            helpTA.setPage (url);
        }
        catch (IOException e) {}
            
        JScrollPane helpSP = new JScrollPane (helpTA, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        helpSP.setRequestFocusEnabled (false);
        gbc = new GridBagConstraints ();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets (5, 5, 0, 5);
        // The help pane spans all four columns and is the only component with vertical weight, so
        // it takes all extra height.
        gbc.gridwidth = 4;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        pnl.add (helpSP, gbc);

        // Speed label
        lbl = new JLabel ("Simulation Speed:", SwingConstants.RIGHT);
        gbc = new GridBagConstraints ();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets (0, 5, 27, 0);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        pnl.add (lbl, gbc);

        // Speed slider
        speedSld = new JSlider (JSlider.HORIZONTAL, SPEED_SLOW, SPEED_FAST, SPEED_MEDM);
        // With range 0..2 and tick spacing 1, the slider has exactly three stops, one per SPEED_
        // constant.
        speedSld.setSnapToTicks (true);
        speedSld.setMajorTickSpacing (1);
        speedSld.setMinorTickSpacing (1);
        speedSld.setPaintTicks (true);
        JLabel slowLbl = new JLabel ("Slow");
        slowLbl.setFont (Defs.lblFont);
        JLabel medmLbl = new JLabel ("Medium");
        medmLbl.setFont (Defs.lblFont);
        JLabel fastLbl = new JLabel ("Fast");
        fastLbl.setFont (Defs.lblFont);

        labelTable = new Hashtable ();
        // Label keys are slider values and must match the SPEED_ constants.
        labelTable.put (new Integer (SPEED_SLOW), slowLbl);
        labelTable.put (new Integer (SPEED_MEDM), medmLbl);
        labelTable.put (new Integer (SPEED_FAST), fastLbl);
        
        speedSld.setLabelTable (labelTable);
        speedSld.setPaintLabels (true);
        gbc = new GridBagConstraints ();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets (5, 7, 0, 11);
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        pnl.add (speedSld, gbc);

        // "Always use initial weights file" check box
        alwaysiWCBox = new JCheckBox ("Always Use Initial Weights File");
        gbc = new GridBagConstraints ();
        gbc.gridx = 0;
        // Row 2 is left empty; the two check boxes share row 3, two columns each.
        gbc.gridy = 3;
        gbc.insets = new Insets (0, 5, 5, 0);
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        pnl.add (alwaysiWCBox, gbc);
        
        // "Always use validation file" check box
        alwaysVldCBox = new JCheckBox ("Always Use Validation File");
        gbc = new GridBagConstraints ();
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.insets = new Insets (0, 10, 5, 5);
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add (alwaysVldCBox, gbc);
    }

    // Create button panel
    private void createBtnPnl (Container cp) {
        JPanel pnl;
        JButton btn;
        GridBagConstraints gbc;

        pnl = new JPanel ();
        cp.add (pnl, BorderLayout.SOUTH);
        pnl.setLayout (new GridBagLayout ());

        // Restore settings button
        restoreAct = new AbstractAction ("Restore Settings") {
            public void actionPerformed (ActionEvent e) {
                // Shows the defaults of Values in the widgets only; Finish copies them into val,
                // Cancel keeps val. Nothing is written to Pref.jo.
                speedSld.setValue (SPEED_MEDM);
                alwaysiWCBox.setSelected (false);
                alwaysVldCBox.setSelected (false);
            }
        };

        btn = new JButton (restoreAct);
        gbc = new GridBagConstraints ();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets (5, 10, 5, 0);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add (btn, gbc);

        // Cancel button
        cancelAct = new AbstractAction ("Cancel") {
            // Cancel leaves val untouched and only flags the dialog as canceled.
            public void actionPerformed (ActionEvent e) {
                setVisible (false);
                canceled = true;
                notifier.notifyDone (PrefDlg.this);
            }
        };

        btn = new JButton (cancelAct);
        gbc = new GridBagConstraints ();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets (5, 10, 5, 0);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add (btn, gbc);

        // Finish button
        finishAct = new AbstractAction ("Finish") {
            public void actionPerformed (ActionEvent e) {
                setVisible (false);
                // Widgets are copied into val before observers are notified, so they see the new
                // settings. Neither Finish nor Cancel writes Pref.jo.
                uiGetValues ();
                notifier.notifyDone (PrefDlg.this);
            }
        };

        btn = new JButton (finishAct);
        gbc = new GridBagConstraints ();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets (5, 10, 5, 10);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add (btn, gbc);

        // Activate finish button
        getRootPane ().setDefaultButton (btn);
    }
}
