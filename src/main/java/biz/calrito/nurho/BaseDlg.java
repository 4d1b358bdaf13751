package biz.calrito.nurho;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
* Base dialog class.
* Provides a notifier object (Observer-Observable pattern).
*/
public abstract class BaseDlg extends JDialog {
	protected NuRho vp;
	protected boolean canceled;
	protected Notifier notifier;
	
	/**
	* Constructs the dialog.
	*
	* @param vp Parent view.
	* @param title Dialog title.
	*/
	protected BaseDlg(NuRho vp, String title) {
		// The dialog is modal, so showing it blocks until it is hidden.
		super(vp, title, true);
		notifier = new Notifier();
		this.vp = vp;
	}
	
	/**
	* Shows the dialog.
	*
	* @param visible Visible/Hide the dialog.
	*/
	public void setVisible(boolean visible) {
		if (visible) {
			// Center dialog horizontally on parent frame, just below its top,
			// but keep it within the screen
			//
			Point pt = vp.getLocationOnScreen();
			Dimension dlgSize = getSize();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			// For example, a parent at x = 100 with width 800 and a 410-wide dialog gives x = 100
			// + 195 = 295.
			int x = pt.x + (vp.getSize().width - dlgSize.width) / 2;
			int y = pt.y + 23;
			// x is kept between 0 and the screen width minus the dialog width. y is kept between
			// 20 and the screen height minus the dialog height.
			if (x < 0) {
				x = 0;
			} else if (x >= screenSize.width - dlgSize.width) {
				x = screenSize.width - dlgSize.width;
			}
			
			if (y < 20) {
				y = 20;
			} else if (y >= screenSize.height - dlgSize.height) {
				y = screenSize.height - dlgSize.height;
			}
			
			setLocation(x, y);
			// Reset before super.setVisible, because on a modal dialog that call returns only
			// after the dialog closes.
			canceled = false;
		}
		
		super.setVisible(visible);
	}
	
	/*
	* Gets the user entered values.
	*
	* @return Boolean indicating if it fourd values and they are
	*	acceptable.
	*/
	public abstract boolean uiGetValues();
	
	/*
	* Sets the operating values into the GUI.
	*/
	public abstract void uiSetValues();
}
