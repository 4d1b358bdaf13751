/*
 * Builds the frame of a tabbed wizard dialog: a JTabbedPane in the center and Back, Next, Cancel
 * and Finish buttons along the bottom. Each button's Action and closing the window pass an event
 * code to the subclass through uiNextState, and switching tabs calls uiChangePane. The subclass
 * keeps crtState and enables the Actions in uiConfigure. Showing the dialog resets crtState to
 * S_INITIAL and calls uiNextState before the window appears.
 */
package biz.calrito.nurho;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class WizardDlg extends BaseDlg {

	/**
	 * Negative, so subclass tab states can start at 0 without clashing.
	 */
	protected static final int S_FINAL = -2;
	protected static final int S_INITIAL = -1;
	/**
	 * Event codes passed to uiNextState by the buttons and the window listener.
	 */
	protected static final int E_NONE = -1;
	protected static final int E_BACK = 0;
	protected static final int E_CANCEL = 1;
	protected static final int E_FINISH = 2;
	protected static final int E_NEXT = 3;
	protected JTabbedPane tPne;
	protected Action backAct;
	protected Action nextAct;
	protected Action cancelAct;
	protected Action finishAct;
	/**
	 * Current wizard state; only subclasses move it, apart from the reset in setVisible.
	 */
	protected int crtState;

	protected WizardDlg(NuRho app, String cap) {

		super(app, cap);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		tPne = new JTabbedPane();
		// Fires for user clicks and for programmatic selection alike, so uiChangePane must ignore
		// a change that matches the current state, or events would bounce back and forth.
		tPne.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				uiChangePane();
			}
		});
		c.add(tPne, BorderLayout.CENTER);

		createBtnPnl(c);

		// Closing the window is treated exactly like Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				uiNextState(E_CANCEL);
			}
		});
	}

	public void setVisible(boolean yes) {

		if (yes) {
			// Resets before each showing so every showing restarts the wizard from its initial
			// step; hiding skips this.
			crtState = S_INITIAL;
			uiNextState(S_INITIAL);
		}
		super.setVisible(yes);
	}

	public abstract void uiNextState(int evt);

	public abstract void uiConfigure();

	public abstract void uiChangePane();

	private void createBtnPnl(Container c) {

		JPanel btnPnl = new JPanel();
		c.add(btnPnl, BorderLayout.SOUTH);
		btnPnl.setLayout(new GridBagLayout());

		// Buttons are built from Actions, so enabling or disabling an Action in uiConfigure also
		// enables or disables its button.
		backAct = new AbstractAction("< Back") {
			public void actionPerformed(ActionEvent evt) {
				uiNextState(E_BACK);
			}
		};

		JButton backBtn = new JButton(backAct);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 10, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		btnPnl.add(backBtn, gbc);

		nextAct = new AbstractAction("Next >") {
			public void actionPerformed(ActionEvent evt) {
				uiNextState(E_NEXT);
			}
		};

		JButton nextBtn = new JButton(nextAct);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 10, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		btnPnl.add(nextBtn, gbc);

		cancelAct = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent evt) {
				uiNextState(E_CANCEL);
			}
		};

		JButton cancelBtn = new JButton(cancelAct);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 10, 5, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		btnPnl.add(cancelBtn, gbc);

		finishAct = new AbstractAction("Finish") {
			public void actionPerformed(ActionEvent evt) {
				uiNextState(E_FINISH);
			}
		};

		JButton finishBtn = new JButton(finishAct);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		btnPnl.add(finishBtn, gbc);
		// Enter triggers Finish, so it completes the wizard only where uiConfigure has enabled
		// finishAct.
		getRootPane().setDefaultButton(finishBtn);
	}
}
