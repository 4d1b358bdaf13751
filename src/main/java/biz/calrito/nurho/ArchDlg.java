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
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
* Provides a GUI to set the network structure.
*/
public class ArchDlg extends WizardDlg {
	
	/**
	 * The dialog has a fixed size; the constructor also turns resizing off.
	 */
	private static final int
	WIDTH = 410, HEIGHT = 350;
	
	// State defines
	//
	private static final int
	S_INIT_W	= 0,	// Init weights
	S_STRUCT	= 1;	// Structure
	
	// Event defines
	//
	private static final int
	E_OPEN_INIT_W	= 4;	// Open initial weights file
	
	/**
	 * Holds the one dialog between getInstance and destroy.
	 */
	private static ArchDlg inst = null;		// Singelton pattern object
	private Backprop.ArchPara val = new Backprop.ArchPara();	// ANN structure values
	private JPanel structPnl;				// Structure panel
	private JComboBox lPBox;				// Number of layer
	/**
	 * Four fields, one per entry of N at indices 0 to 3, so at most 3 layers can be entered.
	 */
	private JTextField[] nTxt;				// N values
	private JPanel initWPnl;				// Initial weights panel
	private JCheckBox timeCBox;				// Time-based seed
	private JTextField seedTxt;				// Manually defined seed
	private JCheckBox iWCBox;				// Use initial weights
	private JLabel	iWLbl;					// Initial weights file
	private Action iWAct;					// Open initial weights file action
	
	/**
	* Constructs a wizard dialog.
	*/
	private ArchDlg(NuRho vp, String title) {
		// Registers the view given on the first getInstance call; later calls reuse this dialog
		// and ignore their argument.
		super(vp, title);
		notifier.addObserver(vp); // Add parent
		setSize(WIDTH, HEIGHT);
		setResizable(false);
		// Adding the structure panel first makes it the first tab.
		createStructPnl();
		createInitWPnl();
	}
	
	/**
	* Gets the instance of the class (Singleton pattern).
	*/
	public static ArchDlg getInstance(NuRho vp) {
		// The vp argument is used only when no instance exists yet.
		if (inst == null) {
			inst = new ArchDlg(vp, "Network Structure");
		}
		return inst;
	}
	
	/**
	* Deletes the instance (Singleton pattern).
	*/
	public void destroy() {
		// Only clears the static reference; the next getInstance builds a new dialog.
		inst = null;
	}
	
	/**
	* Sets whether an initial weights file is used.
	*/
	public void setUseInitWeights(boolean useiW) {
		val.useiW = useiW;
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
	public void setValues(Backprop.ArchPara para) {
		val = new Backprop.ArchPara(para);
	}
	
	/**
	* Gets the dialogs values.
	*
	* @return A copy of the dialogs values.
	*/
	public Backprop.ArchPara getValues() {
		return new Backprop.ArchPara(val);
	}
	
	/**
	* The button click event handler.
	*
	* @param event Event constant.
	*/
	public void uiNextState(final int event) {
		// Cancel closes the dialog right away. All other events are queued to the event thread.
		if (event == E_CANCEL) {
			canceled = true;
			setVisible(false);
			notifier.notifyDone(this);
			return;
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object o = null;
				
				switch (crtState) {
					// In S_INITIAL any non-cancel event loads val into the fields and opens the
					// structure pane.
					case S_INITIAL:
						uiSetValues();
						crtState = S_STRUCT;
						break;
					case S_STRUCT:
						if (event == E_NEXT) {
							crtState = S_INIT_W;
						}
						break;
					case S_INIT_W:
						// Back returns to the structure pane, Finish finishes and E_OPEN_INIT_W
						// opens the file chooser.
						if (event == E_BACK) {
							crtState = S_STRUCT;
						} else if (event == E_FINISH) {
							if (!uiGetValues()) {
								// Returning here skips uiConfigure, so invalid input leaves the
								// dialog open on its current pane.
								return;
							}
							crtState = S_FINAL;
							setVisible(false);
							notifier.notifyDone(ArchDlg.this);
						} else if (event == E_OPEN_INIT_W) {
							String s = vp.defs.showOpenDlg(vp, Defs.EXT_BW);
							// A null result leaves the chosen file unchanged. The label text later
							// becomes iwfn in uiGetValues.
							if (s != null) {
								iWLbl.setText(s);
								iWLbl.setToolTipText(Defs.getFileName(s));
							}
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
		// S_INITIAL and S_FINAL leave the buttons and the selected tab unchanged.
		switch (crtState) {
			case S_STRUCT:
				backAct.setEnabled(false);
				nextAct.setEnabled(true);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(false);
				tPne.setSelectedComponent(structPnl);
				break;
			case S_INIT_W:
				backAct.setEnabled(true);
				nextAct.setEnabled(false);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(true);
				tPne.setSelectedComponent(initWPnl);
				break;
		}
	}
	
	/*
	* Updates the state when user selects a tab.
	*/
	public void uiChangePane() {
		Component c = tPne.getSelectedComponent();
		// An event is posted only when the selected tab differs from crtState. Selecting the tab
		// that already matches the state causes no transition.
		if (c == structPnl) {
			if (crtState != S_STRUCT) {
				uiNextState(E_BACK);
			}
		} else if (c == initWPnl) {
			if (crtState != S_INIT_W) {
				uiNextState(E_NEXT);
			}
		}
	}
	
	/**
	* Copies user enetered values to operational values.
	*/
	public boolean uiGetValues() {
		Backprop.ArchPara para = new Backprop.ArchPara();
		
		// Get values from GUI
		//
		para.L = Integer.parseInt(((String)lPBox.getSelectedItem()).trim());
		
		try {
			// A network of L layers has L + 1 node counts, at indices 0 to L.
			for (int i = 0; i <= para.L; i++) {
				para.N[i] = Integer.parseInt(nTxt[i].getText().trim());
				// Counts must be 1 to 65536. Counts above 64 are clamped to 64 and the loop goes
				// on.
				if (para.N[i] <= 0 || para.N[i] > 65536) {
					throw new NumberFormatException();
				}
				if (para.N[i] > 64) {
					para.N[i] = 64;
					Defs.showErrorDlg(this, "The maximum number nodes allowed per layer\n" +
						"in the demo version is 64.");
				}
			}
		} catch (Exception e) {
			Defs.showErrorDlg(this, "Number of nodes per layer values are incorrect.");
			// Queues a switch back to the structure pane so the bad field is visible.
			uiNextState(E_BACK);
			return false;
		}
		
		para.useTime = timeCBox.isSelected();
		// With a time-based seed, seed keeps the default of a fresh ArchPara, and that value is
		// stored in val.
		if (!para.useTime) {
			try {
				para.seed = Long.parseLong(seedTxt.getText().trim());
				// Zero is accepted; negative seeds are rejected.
				if (para.seed < 0) {
					throw new NumberFormatException();
				}
			} catch (Exception e) {
				Defs.showErrorDlg(this, "The seed value is incorrect.");
				return false;
			}
		}
		
		para.useiW = iWCBox.isSelected();
		para.iwfn = iWLbl.getText();
		// An empty label or the text "None" means no file has been chosen.
		if (para.useiW && (para.iwfn == null || para.iwfn.length() == 0 ||
			para.iwfn.equals(Defs.NONE))) {
			Defs.showErrorDlg(this, "An initial weights file is not selected.");
			return false;
		}
		
		// Set operational values
		//
		val.L = para.L;
		// Only entries 0 to L are copied; higher entries of val.N keep their old values.
		for (int i = 0; i <= val.L; i++) {
			val.N[i] = para.N[i];
		}
		val.useTime = para.useTime;
		val.seed = para.seed;
		val.useiW = para.useiW;
		val.iwfn = para.iwfn;
		
		return true;
	}
	
	/**
	* Sets the GUI for the current argument values
	*/
	public void uiSetValues() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Item 0 is "2" and item 1 is "3", so L must be 2 or 3. For example, L = 3 selects
				// index 1.
				lPBox.setSelectedIndex(val.L - 2);
				selectLayers();
				
				int i;
				for (i = 0; i <= val.L; i++) {
					nTxt[i].setText("" + val.N[i]);
				}
				// Fields past L show 0; selectLayers has made them read-only.
				for (; i <= 3; i++) {
					nTxt[i].setText("0");
				}
				
				timeCBox.setSelected(val.useTime);
				// setSelected fires no ActionEvent, so the checkbox listeners are not run and
				// their work is called here directly.
				useTime();
				
				seedTxt.setText("" + val.seed);
				
				iWCBox.setSelected(val.useiW);
				useiWFile();
				iWLbl.setText(val.iwfn);
				iWLbl.setToolTipText(Defs.getFileName(val.iwfn));
			}
		});
	}
	
	/**
	* Make the relevant neuron values active or inactive.
	*/
	public void selectLayers() {
		// Falls back to 2 layers if the combo text cannot be parsed.
		int i = 2;
		try {
			i = Integer.parseInt(((String)lPBox.getSelectedItem()).trim());
		} catch(NumberFormatException nfe) {
			i = 2;
		}
		
		int j;
		// For 2 layers, fields 0 to 2 are editable and field 3 is read-only.
		for (j = 0; j <= i; j++) {
			nTxt[j].setEditable(true);
		}
		for (; j <= 3; j++) {
			nTxt[j].setEditable(false);
		}
	}
	
	/**
	* Make the seed input box active/inactive.
	*/
	public void useTime() {
		seedTxt.setEditable(!timeCBox.isSelected());
	}
	
	/**
	* Enable/disable the initial weights file parameters.
	*/
	public void useiWFile() {
		boolean b = iWCBox.isSelected();
		iWLbl.setEnabled(b);
		iWAct.setEnabled(b);
	}
	
	/**
	* Create the structure panel.
	*/
	private void createStructPnl() {
		structPnl = new JPanel();
		tPne.addTab("Structure", null, structPnl, "Network structure");
		structPnl.setLayout(new GridBagLayout());
		GridBagConstraints c;
		
		// Instructions
		//
		URL u = NuRho.class.getResource(Defs.HELP_STRUCT);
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
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 0, 4);
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		structPnl.add(scrollPne, c);
		
		// Num layers
		//
		JLabel lbl = new JLabel("Number of Layers:", SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(2, 5, 0, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		structPnl.add(lbl, c);
		
		String[] layers = { "2       ", "3       " };
		lPBox = new JComboBox<String>(layers);
		lPBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectLayers();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		structPnl.add(lPBox, c);
		
		// Num nodes
		//
		lbl = new JLabel("Nodes Per Layer:", SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 2, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		structPnl.add(lbl, c);
		
		// N panel
		//
		JPanel nPnl = new JPanel();
		nPnl.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 0, 3);
		c.gridwidth = 4;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHEAST;
		structPnl.add(nPnl, c);
		
		// N text fields
		//
		nTxt = new JTextField[4];
		for (int i = 0; i <= 3; i++) {
			nTxt[i] = new JTextField("1", 6);
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 0);
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.25;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			nPnl.add(nTxt[i], c);
		}
	}
	
	/*
	* Create the intial weights panel.
	*/
	private void createInitWPnl() {
		// This panel becomes the second tab.
		initWPnl = new JPanel();
		tPne.addTab("Weights Initialization", null, initWPnl, "Weights initialization");
		initWPnl.setLayout(new GridBagLayout());
		GridBagConstraints c;
		
		// Instructions
		//
		URL u = NuRho.class.getResource(Defs.HELP_INIT_WGT);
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
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 5,  0, 4);
		c.gridwidth = 4;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		initWPnl.add(scrollPne, c);
		
		// Time-Based seed checkbox
		//
		timeCBox = new JCheckBox("Time-Based Seed");
		timeCBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useTime();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		initWPnl.add(timeCBox, c);
		
		// Manual Seed
		//
		JLabel lbl = new JLabel("User Provided Seed:", SwingConstants.RIGHT);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets(5, 10, 0, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		initWPnl.add(lbl, c);
		
		seedTxt= new JTextField(10);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		initWPnl.add(seedTxt, c);
		
		// Initial weights file checkbox
		//
		iWCBox = new JCheckBox("Use Initial Weights File:");
		iWCBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useiWFile();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 0);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		initWPnl.add(iWCBox, c);
		
		// Initial weights file
		//
		iWLbl = new JLabel(" ");
		iWLbl.setFont(Defs.lblFont);
		iWLbl.setBorder(BorderFactory.createEtchedBorder());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 0);
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		initWPnl.add(iWLbl, c);
		
		// Browse initial weights file button
		//
		iWAct = new AbstractAction("",
			new ImageIcon(NuRho.class.getResource("Open16.gif"))) {
			public void actionPerformed(ActionEvent e) {
				uiNextState(E_OPEN_INIT_W);
			}
		};
		JButton openButton = new JButton(iWAct) {
			// Small fixed margins keep the button close to the size of its icon.
			public Insets getInsets() {
				return new Insets(2, 2, 2, 2);
			}
		};
		openButton.setToolTipText("Choose initial weights file");
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 2;
		c.insets = new Insets(7, 5, 0, 4);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		initWPnl.add(openButton, c);
	}
}
