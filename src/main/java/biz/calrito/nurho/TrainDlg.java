/*
 * Edits a Backprop.TrainPara through a two-tab wizard: a Learning Factors tab with learning rate,
 * momentum factor and validation interval, and a Stopping Criteria tab with minimum error and
 * maximum cycles. One shared dialog is reached through getInstance. Callers hand in values with
 * setValues and show the dialog. Once it calls notifier.notifyDone they read isCanceled and
 * getValues. uiNextState moves crtState from S_INITIAL to S_LEARNING, back and forth with
 * S_STOPPING, and on Finish to S_FINAL, while uiConfigure mirrors crtState onto the buttons and
 * the selected tab. The fields are written back into val only when Finish passes uiGetValues.
 */
package biz.calrito.nurho;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TrainDlg extends WizardDlg {

	/**
	 * Fixed dialog size in pixels; the constructor also turns off resizing, so both tab layouts
	 * work within exactly this area.
	 */
	private static final int WIDTH = 410;
	private static final int HEIGHT = 350;
	/**
	 * Tab states of this wizard; they share crtState with S_INITIAL and S_FINAL from WizardDlg,
	 * which are negative, so the values stay distinct.
	 */
	private static final int S_STOPPING = 0;
	private static final int S_LEARNING = 1;
	/**
	 * The one shared dialog; getInstance creates it on first use and destroy clears it.
	 */
	private static TrainDlg inst = null;
	/**
	 * Working copy of the parameters; the widgets are filled from it, and it is overwritten only
	 * after every field validates.
	 */
	private Backprop.TrainPara val = new Backprop.TrainPara();

	private JPanel learningPnl;
	private JTextField lrTxt;
	private JTextField mfTxt;
	private JComboBox viPBox;

	private JPanel stoppingPnl;
	private JTextField eTxt;
	private JTextField cTxt;

	private TrainDlg(NuRho app, String cap) {

		super(app, cap);
		// Registers app with notifier, which uiNextState calls with notifyDone on Cancel and on
		// Finish.
		notifier.addObserver(app);

		this.setSize(WIDTH, HEIGHT);
		this.setResizable(false);

		createLearningPnl();
		createStoppingPnl();
	}

	public static TrainDlg getInstance(NuRho app) {

		// The app argument is used only on the first call; later calls return the existing dialog
		// even for a different app, until destroy resets the field.
		if (inst == null)
			inst = new TrainDlg(app, "Training Parameters");

		return inst;
	}

	public void destroy() {

		// Only drops the static reference; the next getInstance builds a fresh dialog with new
		// widgets.
		inst = null;
	}

	public boolean isCanceled() {

		// Set to true by the Cancel path of uiNextState.
		return canceled;
	}

	public void setValues(Backprop.TrainPara tval) {

		// Stores a new TrainPara built from tval rather than the caller's object; the widgets show
		// it the next time the dialog opens, because the S_INITIAL step calls uiSetValues.
		val = new Backprop.TrainPara(tval);
	}

	public Backprop.TrainPara getValues() {

		// Returns a new TrainPara built from val, not val itself.
		return (new Backprop.TrainPara(val));
	}

	public void uiNextState(int evt) {

		// Cancel is handled at once on the calling thread: hide, then notify, skipping the state
		// machine and leaving val untouched.
		if (evt == E_CANCEL) {
			canceled = true;
			this.setVisible(false);
			notifier.notifyDone(this);
			return;
		}
		// Every other event is queued on the event thread, so a transition requested inside
		// another queued one, such as E_BACK from uiGetValues, runs only after the current one
		// ends.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch (crtState) {
					// Reached from setVisible(true): loads val into the widgets and opens on the
					// learning tab.
					case S_INITIAL:
						uiSetValues();
						crtState = S_LEARNING;
						break;
					case S_STOPPING:
						if (evt == E_BACK) {
							crtState = S_LEARNING;
							break;
						}
						if (evt == E_FINISH) {
							// On a bad field the runnable returns before uiConfigure and stays in
							// S_STOPPING; uiGetValues may already have queued E_BACK to switch to
							// the learning tab.
							if (!uiGetValues())
								return;
							// Finish is the only path to S_FINAL, and val already holds the
							// validated values before observers are told.
							crtState = S_FINAL;
							setVisible(false);
							notifier.notifyDone(TrainDlg.this);
						}
						break;
					case S_LEARNING:
						// An event that does not fit the current state, such as E_BACK on the
						// learning tab, leaves crtState as it is and only refreshes the UI.
						if (evt == E_NEXT)
							crtState = S_STOPPING;
						break;
				}
				// Runs after each handled transition, keeping the buttons and the selected tab in
				// step with crtState.
				uiConfigure();
			}
		});
	}

	public void uiConfigure() {

		// Only the two tab states set anything; in S_INITIAL or S_FINAL the actions keep their
		// last setting.
		switch (crtState) {
			case S_STOPPING:
				backAct.setEnabled(true);
				nextAct.setEnabled(false);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(true);
				// Selecting a tab here fires the change listener and so uiChangePane; because
				// crtState already matches this tab, no further event is sent.
				tPne.setSelectedComponent(stoppingPnl);
				break;
			case S_LEARNING:
				backAct.setEnabled(false);
				nextAct.setEnabled(true);
				cancelAct.setEnabled(true);
				finishAct.setEnabled(false);
				tPne.setSelectedComponent(learningPnl);
				break;
		}
	}

	public void uiChangePane() {

		// Turns a tab the user clicks into the matching event, so clicking a tab acts like Back or
		// Next.
		Component c = tPne.getSelectedComponent();
		if (c == learningPnl) {
			if (crtState != S_LEARNING)
				uiNextState(E_BACK);
		} else if (c == stoppingPnl) {
			if (crtState != S_STOPPING)
				uiNextState(E_NEXT);
		}
	}

	public boolean uiGetValues() {

		// Parses into a scratch object, so a failure partway through leaves val unchanged.
		Backprop.TrainPara prop = new Backprop.TrainPara();

		try {
			prop.lr = Double
					.parseDouble(lrTxt.getText().trim());
			// The learning rate must be strictly positive; zero, negatives and unparsable text all
			// land in the same catch, because the thrown NumberFormatException is caught like a
			// parse error.
			if (prop.lr <= 0.0)
				throw new NumberFormatException();
		} catch (Exception ex) {
			Defs.showErrorDlg(this, "The learning rate value is incorrect.");
			// The learning fields sit on the other tab, so the error also queues E_BACK to bring
			// that tab forward; the stopping-field errors below omit it because that tab is
			// already showing.
			uiNextState(E_BACK);
			return false;
		}

		try {
			prop.mf = Double.parseDouble(mfTxt.getText().trim());
			// A momentum of zero is accepted, but a negative one is not.
			if (prop.mf < 0.0)
				throw new NumberFormatException();
		} catch (Exception ex) {
			Defs.showErrorDlg(this, "The momentum factor value is incorrect.");
			uiNextState(E_BACK);
			return false;
		}

		// The combo items carry trailing spaces, so they are trimmed before parsing; every item is
		// a number, so this parse has no catch.
		prop.vi = Integer.parseInt(((String) viPBox.getSelectedItem())
				.trim());

		try {
			prop.E = Double.parseDouble(eTxt.getText().trim());
			// A minimum error of zero is accepted.
			if (prop.E < 0.0)
				throw new NumberFormatException();
		} catch (Exception ex) {
			Defs.showErrorDlg(this, "The minimum error value is incorrect.");
			return false;
		}

		try {
			// Parsed as an int, so a count beyond the int range fails like bad text and shows the
			// message below.
			prop.C = Integer.parseInt(cTxt.getText().trim());
			if (prop.C < 0)
				throw new NumberFormatException();
			// the demo version caps the cycle count
			if (prop.C > 1000) {
				// Example: 5000 is stored as 1000 and the message shows 1000; validation still
				// succeeds, so Finish goes on with the capped value.
				prop.C = 1000;
				Defs.showErrorDlg(this, "The maximum number cycles allowed\nin the demo version is " + prop.C + ".");
			}
		} catch (Exception ex) {
			Defs.showErrorDlg(this, "The maximum cycles value is incorrect.");
			return false;
		}

		// Copies field by field into the existing val, so only these five values change.
		val.lr = prop.lr;
		val.mf = prop.mf;
		val.vi = prop.vi;
		val.E = prop.E;
		val.C = prop.C;

		return true;
	}

	public void uiSetValues() {

		// Deferred to the event thread; when called from the S_INITIAL step it runs after that
		// step's uiConfigure.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				lrTxt.setText(Defs.format(val.lr));
				mfTxt.setText(Defs.format(val.mf));

				int valueIdx;
				// Maps the value to its combo index; any value not in the list, for example 20,
				// selects the last entry, 100, which Finish then saves as 100.
				if (val.vi == 1)
					valueIdx = 0;
				else if (val.vi == 5)
					valueIdx = 1;
				else if (val.vi == 10)
					valueIdx = 2;
				else if (val.vi == 50)
					valueIdx = 3;
				else
					valueIdx = 4;
				viPBox.setSelectedIndex(valueIdx);

				eTxt.setText(Defs.format(val.E));
				// Maximum cycles is shown as a plain integer, unlike the doubles passed through
				// Defs.format.
				cTxt.setText("" + val.C);
			}
		});
	}

	private void createLearningPnl() {

		learningPnl = new JPanel();
		this.tPne.addTab("Learning Factors", null, learningPnl,
				"Learning factors");
		learningPnl.setLayout(new GridBagLayout());

		// Help page for this tab, found through NuRho's class resource lookup; if setPage throws
		// IOException it is ignored and the pane stays blank.
		URL url = NuRho.class.getResource(Defs.HELP_LEARNING);

		// Not editable before the page loads: setEditable rebuilds the views without the
		// document lock, which races with the loading thread.
		JEditorPane infoTxt = new JEditorPane();
		infoTxt.setEditable(false);
		try {
			infoTxt.setPage(url);
		} catch (IOException ex) {
		}
		JScrollPane scrollInfo = new JScrollPane(infoTxt,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollInfo.setRequestFocusEnabled(false);
		// Row 0: the help text spans all four columns and has the only vertical weight, so it
		// takes all spare height above the input rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 0, 4);
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		learningPnl.add(scrollInfo, gbc);

		JLabel lrLbl = new JLabel("Learning Rate:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(lrLbl, gbc);

		lrTxt = new JTextField(10);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The two text fields share extra width 0.2 to 0.8; the labels have no weight and keep
		// their preferred width.
		gbc.weightx = 0.2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(lrTxt, gbc);

		JLabel mfLbl = new JLabel("Momentum Factor:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(mfLbl, gbc);

		mfTxt = new JTextField(10);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 0, 4);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(mfTxt, gbc);

		JLabel viLbl = new JLabel("Validation Interval:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(2, 5, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(viLbl, gbc);

		// The trailing spaces are part of each item, so uiGetValues trims them, and uiSetValues
		// relies on this exact order of values.
		String[] vi = new String[]{"1       ", "5       ", "10      ",
				"50      ", "100     "};
		viPBox = new JComboBox(vi);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		learningPnl.add(viPBox, gbc);
	}

	private void createStoppingPnl() {

		stoppingPnl = new JPanel();
		this.tPne.addTab("Stopping Criteria", null, stoppingPnl,
				"Stopping criteria");
		stoppingPnl.setLayout(new GridBagLayout());

		// Same layout as the learning tab: help pane on row 0 across four columns, then one row of
		// label and field pairs.
		URL url = NuRho.class.getResource(Defs.HELP_STOPPING);

		JEditorPane txt = new JEditorPane();
		txt.setEditable(false);
		try {
			txt.setPage(url);
		} catch (IOException ex) {
		}
		JScrollPane scrollInfo = new JScrollPane(txt,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollInfo.setRequestFocusEnabled(false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 5, 0, 4);
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		stoppingPnl.add(scrollInfo, gbc);

		JLabel eLbl = new JLabel("Minimum Error:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		stoppingPnl.add(eLbl, gbc);

		eTxt = new JTextField(10);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The two stopping fields share spare width equally.
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		stoppingPnl.add(eTxt, gbc);

		JLabel cLbl = new JLabel("Maximum Cycles:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		stoppingPnl.add(cLbl, gbc);

		cTxt = new JTextField(10);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 4);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		stoppingPnl.add(cTxt, gbc);
	}
}
