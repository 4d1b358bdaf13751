package biz.calrito.nurho;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * History of the training.
 */
public class HistWnd extends ChartWnd {

  public static final int WIDTH  = 400;
  public static final int HEIGHT = 200;

  private static HistWnd inst = null; //the single instance

  private int idx; //index of last output data

  Scale gs;         //graph scale and range
  private Color trnCol, vldCol;
  private Cursor crtCsr, origCsr, handCsr;
  Point ap, ep; //anchor and end points
  private BasicStroke dashed;
  boolean zooming;

  private Rectangle2D.Double zr = new Rectangle2D.Double(); //zoom rectangle
  private Point tl = new Point(); //top-left and bottom-right
  private Point br = new Point(); //corners of a box rectangle
  private Point2D.Double sw = new Point2D.Double(), ne = new Point2D.Double(); //scale range
  private Line2D.Double line = new Line2D.Double();

  /**
   * Get the instance.
   *
   * @param   frame   parent frame
   * @return  instance
   */
  public static HistWnd getInstance(NuRho frame) {
    // Created on the first call only. Later calls return the same window and ignore frame.
    if (inst == null) inst = new HistWnd(frame, "Error vs. Cycle"); 
    return inst;
  }
  
  /**
   * The mouse and key handlers return early while this is false, so zooming needs at least one
   * history entry.
   */
  public boolean hasData() {
    return vp.bp.getTrainHistory().size() > 0;
  }
  
  /**
   * Constructor.
   */
  private HistWnd(NuRho frame, String title) {
    super(frame, title);

    init();
    
    trnCol = Color.red; //training data color
    vldCol = Defs.dbCol;  //validation data color
    // crtCsr records the cursor last set, so mouseMoved calls setCursor only when the pointer
    // crosses the graph border.
    crtCsr = origCsr = getCursor(); //save the orig cursor
    handCsr = new Cursor(Cursor.HAND_CURSOR);

    float[] pattern = {5};
    dashed  = new BasicStroke(1, 
        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 
        10, pattern, 0);
    
    //set frame size
    setSize(WIDTH, HEIGHT);
    
    //cursor event
    canvas.addMouseMotionListener(new MouseMotionListener() {
      public void mouseMoved(MouseEvent e) {
        if (!hasData()) return;
        if (gr.contains(e.getX(), e.getY())) {
          if (crtCsr != handCsr) {
            crtCsr = handCsr;
            setCursor(handCsr);
          }
        } else if (crtCsr != origCsr) {
          crtCsr = origCsr;
          setCursor(origCsr);
        }
      }
      public void mouseDragged(MouseEvent e) {
        if (!hasData()) return;
        if (ap != null && ep != null) {
          Graphics2D g = (Graphics2D) canvas.getGraphics();
          // The box is drawn in XOR mode, so drawing the previous box again erases it. This must
          // happen before ep moves.
          drawZoomBox(g); //remove the old box
          ep = new Point(e.getX(), e.getY()); //get the end point
          drawZoomBox(g); //draw the new box
          g.dispose();
        }
      }
    });
    //mouse event
    canvas.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (!hasData()) return;
        ap = ep = new Point(e.getX(), e.getY()); //anchor point
        zooming = true;
      }
      public void mouseReleased(MouseEvent e) {
        if (!hasData()) return;
        if (ap != null && ep != null) {
          Graphics2D g = (Graphics2D) canvas.getGraphics();
          ep = new Point(e.getX(), e.getY()); //end point
          drawZoomBox(g); //remove the last box
          g.dispose();
          //zoom
          zoomIn();
          ap = ep = null;
          zooming = false;
          drawChart();
        }
      }
    });

    //key events
    addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (!hasData()) return;
        // Acts only after a zoom. full() restores the bounds, including any growth from expand.
        if (gs.zoomed && e.getKeyChar() == KeyEvent.VK_ESCAPE) { 
          zoomOut();
          drawChart();
        }
      } 
    });
  }


  /**
   * Graph scale and range.
   * 
   * sw : south-west (minX, minY) <br>
   * ne : north-east (maxX, maxY) <br>
   * lb : lower bounds <br>
   * hb : upper bounds
   */
  public static class Scale {
    public boolean zoomed = false;
    public Point2D.Double sw, ne;
    public Point2D.Double lb, hb;
    public double xs, ys; //scale: [pixels / unit]

    public Scale() {
      // sw and lb, and ne and hb, start as the same objects. While unzoomed, expand's writes to hb
      // also move ne.
      sw = lb = new Point2D.Double(0, 0);
      ne = hb = new Point2D.Double(100, 0.0001);
    }

    public void calc(int w, int h) {
      // Gives pixels per unit: a width of 300 over cycles 0..100 gives xs = 3. The span must be
      // nonzero; the initial y span of 0.0001 keeps ys finite before data arrives.
      xs = w / (ne.x - sw.x);
      ys = h / (ne.y - sw.y);
    }
    
    public void full(int w, int h) {
      sw = lb; ne = hb;
      calc(w, h);
    }

    public boolean expand(int w, int h, double x, double y) {
      boolean exp = false;
      // Adds headroom so the axes are not regrown on every point. Cycle 200 past a bound of 100
      // sets hb.x to 300; an error of 0.5 sets hb.y to 0.55.
      if (x > hb.x) { hb.x = 1.5*x; exp = true; }
      if (y > hb.y) { hb.y = 1.1*y; exp = true; }
      // While zoomed, ne stays on the zoomed range; Escape shows the grown bounds.
      if (exp && !zoomed) { 
        ne = hb;  
        calc(w, h); 
      }
      return exp;
    }
  }


  /**
   * Initialisation.  Also called by uiClear().
   */
  public void init() {
    idx = 0; //clear output buffer
    gs = new Scale(); //create graph scale object
    // gr is null until the canvas is laid out; resizeDrawRect computes the scale then.
    if (gr != null) gs.calc(gr.width, gr.height);
  }


  /**
   * Resize the graph.
   */
  protected void resizeDrawRect(Dimension cd) {
    super.resizeDrawRect(cd);
    gs.calc(gr.width, gr.height);
  }


  /**
   * Sets the visibility of this window.  Set the location before
   * making the window visible for the first time.
   *
   * @param   visible   true to show the window, false to hide it
   */
  public void setVisible(boolean visible) {
    if (first && visible) {

      //Default location is right of the main pannel.
      Point vpLoc = vp.getLocationOnScreen();
      Dimension wSize = getSize();
      Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();

      // Places the window right of the main panel, clamped so it fits on screen, with y at least
      // 20.
      int x = vpLoc.x+vp.getSize().width;
      int y = vpLoc.y;
      if (x < 0) x = 0;
      else if (x >= sSize.width - wSize.width) x = sSize.width - wSize.width;
      if (y < 20) y = 20;
      else if (y >= sSize.height - wSize.height) y = sSize.height - wSize.height;

      setLocation(x, y);
      first = false;
    }

    super.setVisible(visible);
  }


  public void paint(Graphics g) {
    Dimension d = getSize();
    boolean resize = false;
    if (d.width < WIDTH) { //keep minimum width
      setSize(new Dimension(WIDTH, d.height));
      resize = true;
    }
    if (d.height < HEIGHT) { //keep minimum height
      setSize(new Dimension(d.width, HEIGHT));
      resize = true;
    }
    // setSize brings another paint, so this pass stops and the next one draws at the corrected
    // size.
    if (resize) {
      validate();
      return;
    }
    Dimension cd = canvas.getSize(); //ChartWnd
    if (isResized(cd)) {
      resizeDrawRect(cd); //calc width and height
      drawChart();  //repaint the chart
    } else {
      showBackBuf(); //ChartWnd
    }
  }


  /**
   * Clear window.
   */
  public void uiClear() {
    init();
    if (!isVisible()) return;
    drawChart();
  }


  /**
   * Update the chart with newly acquired chart data.
   */
  public void uiUpdateChart() {
    // Before the first paint there is no back buffer; that paint draws the whole chart.
    if (!isVisible() || gb == null) return;
    // Index of the last entry. Only segments from idx to sz are new, so the graph is extended
    // rather than redrawn.
    int sz = vp.bp.getTrainHistory().size() - 1;
    if (sz > idx) {
      drawGraph(gb, gr, gs, idx, sz, false);
      idx = sz;
    }
    showBackBuf();  //show the result
  }


  /**
   * Zoom into the box spanned by the anchor and end points.
   * Recalculate the scale and ranges.
   *
   * @see     #gs
   */
  public void zoomIn() {
    // The box is normalised whatever the drag direction, then both corners are clamped to the
    // graph area.
    keepTLBR(ap, ep, tl, br);
    trap(tl, gr);
    trap(br, gr);
    if (isSmall(tl, br)) return;
    //shift the corners by a fixed offset
    tl.x -= X_OFF;
    tl.y -= Y_OFF;
    br.x -= X_OFF;
    br.y -= Y_OFF;
    double dx = gs.ne.x - gs.sw.x;
    double dy = gs.ne.y - gs.sw.y;
    // Converts pixels to user units: a width of 300 over cycles 0..100 with tl.x at 150 gives sw.x
    // = 50. Y is flipped, so the bottom pixel br.y gives the lower error bound.
    sw.x =  tl.x * dx / gr.width  + gs.sw.x; 
    sw.y = (gr.height - br.y) * dy/gr.height + gs.sw.y; //up and down points are different
    ne.x =  br.x * dx / gr.width  + gs.sw.x;
    ne.y = (gr.height - tl.y) * dy/gr.height + gs.sw.y;
    // Rejects zooms narrower than 5 cycles or 0.0001 in error.
    if (isSmall(sw, ne)) return;
    // gs now refers to this window's sw and ne objects.
    gs.sw = sw; 
    gs.ne = ne; 
    gs.calc(gr.width, gr.height);
    gs.zoomed = true;
  }


  /**
   * Zoom out to the full scale and range.
   *
   * @see     #gs
   */
  public void zoomOut() {
    gs.full(gr.width, gr.height);
    gs.zoomed = false;
  }


  /**
   * Draw a zoom rectangle.
   */
  public void drawZoomBox(Graphics2D g) {
    keepTLBR(ap, ep, tl, br);
    trap(tl, gr);
    trap(br, gr);
    if (isSmall(tl, br)) return;
    // In XOR mode, drawing the same box twice restores the pixels underneath.
    g.setXORMode(Color.gray);
    Stroke was = g.getStroke(); //backup stroke
    g.setStroke(dashed);
    //draw a rectangle
    zr.x = tl.x;
    zr.y = tl.y;
    zr.width  = br.x - tl.x;
    zr.height = br.y - tl.y;
    g.draw(zr);
    g.setStroke(was); //restore de stroke
    g.setPaintMode();
  }


  /**
   * Draw the graph.
   */
  final void drawChart() {
    Rectangle r = canvas.getBounds();
    drawFrame(gb, r, gr, gs, false);
    if (hasData()) {
      int sz = vp.bp.getTrainHistory().size() - 1;
      // At least two entries are needed to draw a segment.
      if (sz > 0) drawGraph(gb, gr, gs, 0, sz, false);
    }
    showBackBuf();
  }
  
  
  /**
   * Draw frame and scale.
   *
   * @param   b         canvas bounds
   * @param   r         rectangle (in the canvas object) to draw the graph
   * @param   gs        graph scale and range
   * @param   clear     do not draw the background if true
   */
  public void drawFrame(Graphics2D g, Rectangle b, Rectangle r, Scale gs, boolean clear) {
    
    if (!clear) drawBackground(g, b, r);
    
    //draw frame
    g.setPaint(Color.gray);
    g.draw3DRect(r.x, r.y, r.width, r.height, false);
    
    double dx = (gs.ne.x - gs.sw.x) / 4.0; //interval in x direction
    g.setPaint(Color.black);
    g.setFont(Defs.lblFont);
    FontMetrics fm = g.getFontMetrics();
    int fh = fm.getHeight();
    int rr = r.x + r.width;
    int rb = r.y + r.height;
    int u = rb + 1;
    int d = u + 5;  //d to u lines are tick marks for the x axis
    int x = 0;
    double v = gs.sw.x;
    for (int i = 0; i < 5; i++) {
      // Five ticks at quarter intervals from sw to ne. The position is clamped so the last tick
      // stays inside the frame.
      x = r.x + (int) ((v - gs.sw.x) * gs.xs) + 1; //tick position
      if (x > rr) x = rr - 1;
      line.x1 = line.x2 = x;
      line.y1 = u;
      line.y2 = d;
      g.draw(line);
      String s = ""+(int)v;
      int w = fm.stringWidth(s);  //string width
      // The last label ends at its tick, the middle ones are centred on it, and the first starts
      // at it.
      if (i == 4) x -= w;
      else if (i > 0) x -= w>>1;  //w>>1 == w/2
      g.drawString(s, x, rb+fh+2); //string below the tick
      v += dx; //the float point loss could be a problem
    }

    dx = (gs.ne.y - gs.sw.y) / 4.0; //interval in y direction
    int l = r.x - 1;
    u = l;
    d = u - 5;  //u to d lines are the tick marks for the y axis
    int y = 0;
    v = gs.sw.y;
    for (int i = 0; i < 5; i++) {
      // Screen y grows downwards, so the value is subtracted from the bottom edge.
      y = rb - (int) ((v - gs.sw.y) * gs.ys) - 1;
      if (y < r.y) y = r.y + 1;
      line.x1 = u;
      line.y1 = line.y2 = y;
      line.x2 = d;
      g.draw(line);
      String s = ff.format(v);
      int w = fm.stringWidth(s);  //string width
      if (i == 4) y += fh - 5;
      else if (i > 0) y += (fh>>1) - 2;
      g.drawString(s, r.x-w-6, y);  //right aligned string left to the tick
      v += dx; //the float point loss could be a problem
    }

    String s1 = "Training";
    String s2 = "Validation";
    int w1 = fm.stringWidth(s1);
    int w2 = fm.stringWidth(s2);
    x = rr - (w1>w2 ? w1 : w2) - 5;
    y = r.y + 15;
    g.drawString(s1, x, y);
    g.drawString(s2, x, y+fh);
    y -= (fh>>1) - 2;
    g.setPaint(trnCol);
    line.x1 = x - 20;
    line.x2 = x - 5;
    line.y1 = line.y2 = y;
    g.draw(line);
    g.setPaint(vldCol);
    line.y1 = line.y2 = y + fh;
    g.draw(line);
  }


  /**
   * Draw the graph.
   *
   * @param   r     rectangle of the canvas graphics.
   * @param   gs    scale in user coordinates
   * @param   s, e  index of the status history buffer.
   * @param   clear do not redraw the whole chart after an expansion if true.
   * @see     #line
   */
  public void drawGraph(Graphics2D g, Rectangle r, Scale gs, int s, int e, boolean clear) {
    // Skipped while the mouse is down. When the axes grow, drawChart redraws from index 0; that
    // nested call finds the values inside the grown bounds, so it draws without growing them
    // again. A true clear suppresses the full redraw.
    if (!zooming && autoExpand(r, gs, s, e) && !clear) { drawChart(); }

    //draw history graph
    //training error
    Backprop.Status s1, s2;
    s2 = (Backprop.Status) vp.bp.getTrainHistory().get(s); //first point
    Shape clip = g.getClip();     //save clip
    // Segments outside the current range are clipped to r, and the previous clip is restored
    // afterwards.
    g.clip(r);  //clip outside r
    for (int cycle = s+1; cycle <= e; cycle++) {
      s1 = s2;
      s2 = (Backprop.Status) vp.bp.getTrainHistory().get(cycle);
      drawLine(g, r, line, gs, s1.c, s1.MSE, s2.c, s2.MSE, trnCol);
      // A validation error of zero is treated as absent and not plotted.
      if (s1.vMSE > 0) {  //it can be zero if not used
        drawLine(g, r, line, gs, s1.c, s1.vMSE, s2.c, s2.vMSE, vldCol);
      }
    }
    g.setClip(clip);  //restore clip
  }


  //==============================
  //        Private Methods
  //==============================

  private void drawLine(
      Graphics2D g, Rectangle r, Line2D.Double l, Scale gs, 
      int c1, double e1, int c2, double e2, Color col) {
    //first point
    line.x1 = r.x + (c1 - gs.sw.x) * gs.xs + 1;
    // The offsets of 1 keep the endpoints inside the frame border.
    line.y1 = r.y + r.height - (e1 - gs.sw.y) * gs.ys - 1;
    //second point
    line.x2 = r.x + (c2 - gs.sw.x) * gs.xs + 1;
    line.y2 = r.y + r.height - (e2 - gs.sw.y) * gs.ys - 1;
    g.setPaint(col);
    g.draw(line);
  }

  /**
   * Check the size of the rectangle.
   */
  private boolean isSmall(Point tl, Point br) {
    // Boxes under 10 pixels on either side are neither drawn nor zoomed into.
    return (br.x - tl.x < 10 || br.y - tl.y < 10);
  }
  
  
  /**
   * Check minimum size of the rectangle.
   */
  private boolean isSmall(Point2D.Double tl, Point2D.Double br) {
    return (br.x - tl.x < 5 || br.y - tl.y < 0.0001);
  }


  /**
   * Find top-left and bottom-right corners of rectangle and store them.
   */
  private void keepTLBR(Point ap, Point ep, Point tl, Point br) {
    tl.x = ep.x<ap.x ? ep.x : ap.x;
    tl.y = ep.y<ap.y ? ep.y : ap.y;
    br.x = ep.x>ap.x ? ep.x : ap.x;
    br.y = ep.y>ap.y ? ep.y : ap.y;
  }


  /**
   * Trap the point p inside the rectangle rect.
   */
  private void trap(Point p, Rectangle rect) {
    int right = rect.x + rect.width;
    int bottom = rect.y + rect.height;
    if (p.x < rect.x) p.x = rect.x;
    else if (p.x > right) p.x = right;
    if (p.y < rect.y) p.y = rect.y;
    else if (p.y > bottom) p.y = bottom;
  }


  /**
   * Auto expand x and y axes.
   *
   * @param   gs          graph scale
   * @param   s, e        index of the status history buffer
   */
  private boolean autoExpand(Rectangle r, Scale gs, int s, int e) {
    //MSE
    Backprop.Status status = null;
    double max = 0;
    // Expects s <= e, so that status ends as the entry at e and its cycle becomes the x extent.
    // The y extent is the larger of training and validation error.
    for (int i = s; i <= e; i++) {
      status = (Backprop.Status) vp.bp.getTrainHistory().get(i);
      if (status.MSE > max) max = status.MSE;
      if (status.vMSE > max) max = status.vMSE;
    }
    double x = status.c; //last max X value
    double y = max;      //last max Y value must be this value
    //expand to larger coodinates
    return gs.expand(r.width, r.height, x, y);
  }
}
