package biz.calrito.nurho;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
* Provides a GUI to select the training, validation and testing files.
*/
public class DataDlg extends WizardDlg {
	
	/**
	 * The dialog has a fixed size; the constructor also turns resizing off.
	 */
	private static final int
	WIDTH = 410, HEIGHT = 350;
	
	// State defines
	//
	private static final int
	S_TRAINING	= 0,	// Training files
	S_TESTING	= 1;	// Testing file
	
	// Event defines
	//
	private static final int
	E_OPEN_TRN	= 4,	// Open training file
	E_OPEN_VLD	= 5,	// Open validation file
	E_OPEN_TST	= 6;	// Open testing file
	
	/**
	 * Holds the one dialog between getInstance and destroy.
	 */
	private static DataDlg inst = null;		// Singelton pattern object
	private Backprop.DataPara val = new Backprop.DataPara();	// Data file values
	private JPanel trainingPnl;				// Training files panel
	private JLabel trnLbl;					// Training file
	private JCheckBox vldCBox;				// Use validation file
	private JLabel vldLbl;					// Validation file
	private Action vldAct;					// Open validation file action
	private JPanel testingPnl;				// Testing file panel
	private JLabel tstLbl;					// Testing file
	
	/**
	* Constructs a wizard dialog.
	*/
	private DataDlg(NuRho vp, String title) {
		super(vp, title);
		notifier.addObserver(vp); // Add parent
		setSize(WIDTH, HEIGHT);
		setResizable(false);
		// Adding the training panel first makes it the first tab.
		createTrainingPnl();
		createTestingPnl();
	}
	
	/**
	* Gets the instance of the class (Singleton pattern).
	*/
	public static DataDlg getInstance(NuRho vp) {
		// The vp argument is used only when no instance exists yet.
		if (inst == null) {
			inst = new DataDlg(vp, "Data Files");
		}
		return inst;
	}
	
	/**
	* Deletes the instance (Singleton pattern).
	*/
	public void destroy() {
		inst = null;
	}
	
	/**
	* Sets whether a validation file is used.
	*/
	public void setUseValidation(boolean useVld) {
		val.useVld = useVld;
	}
	
	/**
	* Indicates if user canceled the dialog.
	*
	* @return Boolean indicating user canceled the dialog.
	*/
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	* Sets the dialogs values.
	*
	* @param para New values.
	*/
	public void setValues(Backprop.DataPara para) {
		val = new Backprop.DataPara(para);
	}
	
	/**
	* Gets the dialogs values.
	*
	* @return A copy of the dialogs values.
	*/
	public Backprop.DataPara getValues() {
		return new Backprop.DataPara(val);
	}
	
	/**
	* The button click event handler.
	*
	* @param event Event constant.
	*/
	public void uiNextState(final int event) {
		if (event == E_CANCEL) {
			canceled = true;
			setVisible(false);
			notifier.notifyDone(this);
			return;
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch (crtState) {
					case S_INITIAL:
						uiSetValues();
						crtState = S_TRAINING;
						break;
					case S_TRAINING:
						if (event == E_NEXT) {
							crtState = S_TESTING;
						} else if (event == E_OPEN_TRN) {
							chooseFile(trnLbl);
						} else if (event == E_OPEN_VLD) {
							chooseFile(vldLbl);
						}
						break;
					case S_TESTING:
						if (event == E_BACK) {
							crtState = S_TRAINING;
						} else if (event == E_FINISH) {
							if (!uiGetValues()) {
								return;
							}
							crtState = S_FINAL;
							setVisible(false);
							notifier.notifyDone(DataDlg.this);
						} else if (event == E_OPEN_TST) {
							chooseFile(tstLbl);
						}
						break;
				}
				
				uiConfigure();
			}
		});
	}
	
	/**
	* Sets the GUI for the current state.
	*/
	public void uiConfigure() {
		switch (crtState) {
			case S_TRAINING:
				backAct.setEnabled(false);
				nextAct.setEnabled(true);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(false);
				tPne.setSelectedComponent(trainingPnl);
				break;
			case S_TESTING:
				backAct.setEnabled(true);
				nextAct.setEnabled(false);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(true);
				tPne.setSelectedComponent(testingPnl);
				break;
		}
	}
	
	/*
	* Updates the state when user selects a tab.
	*/
	public void uiChangePane() {
		Component c = tPne.getSelectedComponent();
		if (c == trainingPnl) {
			if (crtState != S_TRAINING) {
				uiNextState(E_BACK);
			}
		} else if (c == testingPnl) {
			if (crtState != S_TESTING) {
				uiNextState(E_NEXT);
			}
		}
	}
	
	/**
	* Copies user enetered values to operational values.
	*/
	public boolean uiGetValues() {
		Backprop.DataPara para = new Backprop.DataPara();
		para.trnfn = trnLbl.getText();
		para.useVld = vldCBox.isSelected();
		para.vldfn = vldLbl.getText();
		para.tstfn = tstLbl.getText();
		// An empty label or the text "None" means no file has been chosen.
		if (para.useVld && (para.vldfn == null || para.vldfn.length() == 0 ||
			para.vldfn.equals(Defs.NONE))) {
			Defs.showErrorDlg(this, "A validation file is not selected.");
			// Queues a switch back to the training pane, where the validation file is chosen.
			uiNextState(E_BACK);
			return false;
		}
		
		val = para;
		return true;
	}
	
	/**
	* Sets the GUI for the current argument values
	*/
	public void uiSetValues() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setFile(trnLbl, val.trnfn);
				vldCBox.setSelected(val.useVld);
				// setSelected fires no ActionEvent, so the check box listener is called here.
				useVldFile();
				setFile(vldLbl, val.vldfn);
				setFile(tstLbl, val.tstfn);
			}
		});
	}
	
	/**
	* Enable/disable the validation file parameters.
	*/
	public void useVldFile() {
		boolean b = vldCBox.isSelected();
		vldLbl.setEnabled(b);
		vldAct.setEnabled(b);
	}
	
	/**
	* Shows a file path in its label, with the file name as tool tip.
	*/
	private void setFile(JLabel lbl, String path) {
		lbl.setText(path);
		lbl.setToolTipText(Defs.getFileName(path));
	}
	
	/**
	* Lets the user choose a data file; a null result leaves the label unchanged.
	*/
	private void chooseFile(JLabel lbl) {
		String s = vp.defs.showOpenDlg(vp, Defs.EXT_ALL);
		if (s != null) {
			setFile(lbl, s);
		}
	}
	
	/**
	* Create the training files panel.
	*/
	private void createTrainingPnl() {
		trainingPnl = new JPanel();
		tPne.addTab("Training Files", null, trainingPnl, "Training files");
		trainingPnl.setLayout(new GridBagLayout());
		addHelpPne(trainingPnl, Defs.HELP_TRAINING);
		
		trnLbl = addFileRow(trainingPnl, 1,
			new JLabel("Training File:", SwingConstants.RIGHT),
			new OpenAction(E_OPEN_TRN), "Choose training file");
		
		vldCBox = new JCheckBox("Use Validation File:");
		vldCBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useVldFile();
			}
		});
		vldAct = new OpenAction(E_OPEN_VLD);
		vldLbl = addFileRow(trainingPnl, 2, vldCBox, vldAct, "Choose validation file");
	}
	
	/**
	* Create the testing file panel.
	*/
	private void createTestingPnl() {
		testingPnl = new JPanel();
		tPne.addTab("Testing Files", null, testingPnl, "Testing files");
		testingPnl.setLayout(new GridBagLayout());
		addHelpPne(testingPnl, Defs.HELP_TESTING);
		
		tstLbl = addFileRow(testingPnl, 1,
			new JLabel("Testing File:", SwingConstants.RIGHT),
			new OpenAction(E_OPEN_TST), "Choose testing file");
	}
	
	/**
	* Adds the instructions pane at the top of a panel.
	*/
	private void addHelpPne(JPanel pnl, String page) {
		URL u = NuRho.class.getResource(page);
		// Not editable before the page loads: setEditable rebuilds the views without the
		// document lock, which races with the loading thread.
		JEditorPane htmlPne = new JEditorPane();
		htmlPne.setEditable(false);
		try {
			htmlPne.setPage(u);
		} catch (IOException e) {
		}
		JScrollPane scrollPne = new JScrollPane(htmlPne,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPne.setRequestFocusEnabled(false);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 0, 4);
		c.gridwidth = 4;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		pnl.add(scrollPne, c);
	}
	
	/**
	* Adds a caption, a file label and its browse button in one row.
	*
	* @return The file label.
	*/
	private JLabel addFileRow(JPanel pnl, int row, JComponent caption, Action act, String tip) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 5, 5, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		pnl.add(caption, c);
		
		JLabel lbl = new JLabel(" ");
		lbl.setFont(Defs.lblFont);
		lbl.setBorder(BorderFactory.createEtchedBorder());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(5, 5, 5, 0);
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		pnl.add(lbl, c);
		
		JButton openButton = new JButton(act) {
			// Small fixed margins keep the button close to the size of its icon.
			public Insets getInsets() {
				return new Insets(2, 2, 2, 2);
			}
		};
		openButton.setToolTipText(tip);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = row;
		c.insets = new Insets(5, 5, 5, 4);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		pnl.add(openButton, c);
		return lbl;
	}
	
	/**
	* Browse button action: posts its open-file event.
	*/
	private class OpenAction extends AbstractAction {
		private final int event;
		
		OpenAction(int event) {
			super("", new ImageIcon(NuRho.class.getResource("Open16.gif")));
			this.event = event;
		}
		
		public void actionPerformed(ActionEvent e) {
			uiNextState(event);
		}
	}
}
