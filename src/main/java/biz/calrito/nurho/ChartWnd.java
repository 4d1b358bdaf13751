package biz.calrito.nurho;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
* Chart window base class.
*/
public abstract class ChartWnd extends JFrame {
	
	// Offsets for drawing coord
	//
	public static final int X_OFF = 65;
	/**
	 * X_OFF is the left margin of the plot area and Y_OFF its top margin.
	 */
	public static final int Y_OFF = 5;
	
	protected NuRho vp;
	protected boolean first;
	protected Image bb;
	protected Graphics2D gb;
	protected JPanel canvas;
	protected Rectangle gr;
	/**
	 * Six decimals, so 0.5 prints as "0.500000".
	 */
	protected DecimalFormat ff = new DecimalFormat("0.000000");
	
	// Canvas Current Dimension
	private Dimension ccd;
	
	/*
	* Constructs the chart window.
	*
	* @param view View.
	* @param title String title.
	*/
	protected ChartWnd(NuRho view, String title) {
		super(title);
		vp = view;
		first = true;
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		
		// Create canvas panel
		//
		canvas = new JPanel();
		canvas.setBorder(BorderFactory.createBevelBorder(
			BevelBorder.RAISED));
		cp.add(canvas, BorderLayout.CENTER);
		// A panel that has not been laid out has size 0x0, so the first isResized call with a real
		// size returns true.
		ccd = canvas.getSize();
		
		// Hide the window on close
		//
		addWindowListener(new WindowAdapter() {
			// The frame is hidden rather than disposed, so it can be shown again.
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}
	
	/**
	* Initializes the chart window.
	*/
	public abstract void init();
	
	/**
	* Clears the chart window.
	*/
	public abstract void uiClear();
	
	/**
	* Updates the chart window.
	*/
	public abstract void uiUpdateChart();
	
	/**
	* Ckecks if the canvas panel dimension has changed.
	*
	* @param d Proposed canvas dimension.
	* @return Boolean indicating the dimensions has changes.
	*/
	protected boolean isResized(Dimension d) {
		return d.width != ccd.width || d.height != ccd.height;
	}
	
	/**
	* Resizes the drawing area.
	*
	* @param d Proposed drawing area dimension.
	*/
	protected void resizeDrawRect(Dimension d) {
		if (gr == null) {
			gr = new Rectangle(X_OFF, Y_OFF, 0, 0);
		}
		// For example, a 400x300 canvas gives a 330x275 plot area at (65, 5).
		gr.width = d.width - X_OFF - Y_OFF;
		gr.height = d.height - Y_OFF - 20;
		ccd = d;
		resizeBackBuf(d.width, d.height);
	}
	
	/**
	* Creates a back buffer.
	*
	* @param width Buffer width.
	* @param height Buffer height.
	*/
	protected void resizeBackBuf(int width, int height) {
		// createImage returns null while the frame is not displayable, so call this only after the
		// frame is shown.
		bb = createImage(width, height);
		gb = (Graphics2D)bb.getGraphics();
	}
	
	/**
	* Copies the buffer to the screen.
	*/
	protected void showBackBuf() {
		Graphics g = canvas.getGraphics();
		g.drawImage(bb, 0, 0, canvas);
		g.dispose();
	}
	
	/**
	* Resets some of the back buffer.
	*
	* @param g Graphic context.
	* @param cr Canvas rectange.
	* @param gr Graphic rectangle.
	*/
	protected void drawBackground(Graphics2D g, Rectangle cr, Rectangle gr) {
		// The canvas area is filled first, then the plot rectangle is painted white.
		g.setPaint(getBackground());
		g.fill(new Rectangle2D.Double(cr.x, cr.y, cr.width - cr.x, cr.height - cr.y));
		g.setPaint(Color.white);
		g.fill(gr);
	}
}
