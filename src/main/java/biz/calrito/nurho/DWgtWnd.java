/*
 * Draws a singleton chart window that plots the magnitude of every weight change of the network in
 * `vp.bp` as a closed polar curve. Each weight gets an evenly spaced angle, its absolute delta
 * sets the distance from the centre, and each dot is coloured by the layer it belongs to. `paint`
 * and the `ui*` methods draw into the inherited back buffer through `drawChart`: `drawFrame` draws
 * the axes, the outer circle and the layer legend, and `drawGraph` draws the curve over them once
 * training has produced data. The circle and the curve use the same square inside the draw
 * rectangle, so the largest magnitude lands on the circle.
 */
package biz.calrito.nurho;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class DWgtWnd extends ChartWnd {
  /**
   * Minimum window size; `paint` grows a smaller window back to these values before drawing
   * anything.
   */
  public static final int WIDTH = 400, HEIGHT = 268;
  public static final double TWO_PI = 2 * Math.PI;
  /**
   * Smallest radius value allowed, so near-zero deltas are not blown up to fill the whole circle.
   */
  public static final double ZOOM_LIM = 1 / 1000.0;

  /**
   * Created lazily by `getInstance` and reused afterwards.
   */
  private static DWgtWnd inst = null;

  private Color lineCol, dotCol[];

  private double dwm[];           // delta weights magnitudes
  private int lEnd[];             // weight layer end index (to match color with layer)

  private Line2D.Double   line = new Line2D.Double();
  /**
   * 5x5 square, moved before each fill; it serves both as the legend swatch and as a plot dot,
   * placed at `x - 2`, `y - 2` to centre it.
   */
  private Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, 5, 5);
  private Arc2D.Double    arc  = new Arc2D.Double(Arc2D.OPEN);

  private DWgtWnd(NuRho vp, String title) {
    super(vp, title);

    init();
    lineCol = Color.lightGray;
    dotCol = new Color[3];
    dotCol[0] = Color.red; dotCol[1] = Defs.dbCol; dotCol[2] = Defs.mgCol;
    lEnd = new int[3];
    setSize(WIDTH, HEIGHT);
  }

  /**
   * Only the first call builds the window; later calls return it unchanged, whatever `vp` they
   * pass.
   */
  public static DWgtWnd getInstance(NuRho vp) {
    if(inst == null) inst = new DWgtWnd(vp, "Delta Weights Magnitudes");

    return inst;
  }

  public boolean hasData() {
    return vp.bp.isTrained();
  }

  public void init() {                               // no zoom or axis rotate
  }

  protected void resizeDrawRect(Dimension size) {
    super.resizeDrawRect(size);
  }

  public void setVisible(boolean b) {
    // Positions the window only on its first showing: to the right of the main window, 200 px
    // below its top, clamped to the screen with at least 20 px at the top.
    if(first && b) {
      Point vpPos = vp.getLocationOnScreen();
      Dimension mySz = this.getSize();

      Dimension scrSz = Toolkit.getDefaultToolkit().getScreenSize();
      int x = vpPos.x + vp.getSize().width, y = vpPos.y + 200;

           if(x < 0)                x = 0;
      else if(x >= scrSz.width - mySz.width) x = scrSz.width - mySz.width;

           if(y < 20)                y = 20;
      else if(y >= scrSz.height - mySz.height) y = scrSz.height - mySz.height;

      setLocation(x, y);
      first = false;
    }

    super.setVisible(b);
  }

  public void paint(Graphics g) {
    Dimension sz = getSize();
    boolean changed = false;

    // Each dimension is checked separately, so a window too small in both gets two `setSize`
    // calls.
    if(sz.width < WIDTH)  {
      setSize(new Dimension(WIDTH, sz.height));
      changed = true;
    }

    if(sz.height < HEIGHT) {
      setSize(new Dimension(sz.width, HEIGHT));
      changed = true;
    }

    if(changed) {                                    // enforce minimum size first
      validate();
      return;
    }

    // A changed canvas size needs a full redraw; otherwise the buffered image is shown again as it
    // is.
    sz = canvas.getSize();
    if(isResized(sz)) {
      resizeDrawRect(sz);
      drawChart();
    }
    else showBackBuf();
  }

  public void uiClear() {
    if(!isVisible()) return;

    drawChart();
  }

  public void uiUpdateChart() {
    // Before the first paint there is no back buffer; that paint draws the whole chart.
    if(!isVisible() || gb == null) return;

    Rectangle theSz = canvas.getBounds();
    drawFrame(gb, theSz, gr, false);
    drawGraph(gb, gr, false);
    showBackBuf();
  }

  // helpers ---------------------------------------------------------------------------

  private void drawChart() {
    // The frame and legend are always drawn; the curve only appears once the network reports it is
    // trained.
    Rectangle theSz = canvas.getBounds();

    if(hasData()) {
      drawFrame(gb, theSz, gr, false);
      drawGraph(gb, gr, false);
    }
    else {                                                 // draw default contents
      drawFrame(gb, theSz, gr, false);
    }

    showBackBuf();
  }

  public void drawFrame(Graphics2D g, Rectangle canvas, Rectangle myrct, boolean print) {
    if(!print) { // no background when printing
      drawBackground(g, canvas, myrct);
    }

    g.setPaint(Color.gray);
    g.draw3DRect(myrct.x, myrct.y, myrct.width, myrct.height, false);

    // The plot square is the shorter side minus 40 px, centred horizontally; `y` is the vertical
    // centre rather than the top.
    int size = (myrct.width < myrct.height ? myrct.width : myrct.height) - 40;
    int radius = size >> 1;
    // Shift binds looser than minus, so this is `(myrct.width - size) >> 1`; e.g. width 300, size
    // 188 gives 56.
    int x = myrct.x + (myrct.width - size >> 1), y = myrct.y + (myrct.height >> 1);

    g.setPaint(Color.black);                                            // axis
    line.x1 = x - 10; line.y1 = line.y2 = y;
    line.x2 = x + size + 10;
    g.draw(line);
    line.x1 = line.x2 = x + radius;
    line.y1 = y - radius - 10;
    line.y2 = y + radius + 10;
    g.draw(line);

    g.setPaint(Color.gray);
    arc.x      = x;
    arc.y      = y - radius;
    arc.width  = arc.height = size;
    arc.start  = 0;
    arc.extent = 360;
    g.draw(arc);

    Backprop.ArchPara archPara = vp.bp.getArchPara();

    // With two layers (`L == 2`) the legend reads "Hidden Layer", "Output Layer"; otherwise it
    // reads "Hidden Layer 1", "Hidden Layer 2", plus "Output Layer" when `L == 3`.
    String lyrNm = "Hidden Layer" + (archPara.L == 2 ? "" : " 1"); 

    g.setFont(Defs.lblFont);
    FontMetrics fm = g.getFontMetrics();

    int wd = fm.stringWidth(lyrNm);
    int ht = fm.getHeight();
    int mid = ht >> 1;
    // Legend text is right-aligned 5 px inside the right edge, and each swatch sits 10 px to its
    // left, raised half a line from the baseline.
    x = myrct.x + myrct.width - wd - 5;
    y = myrct.y + 15;

    g.setPaint(Color.black);
    g.drawString(lyrNm, x, y);
    g.setPaint(dotCol[0]);
    rect.x = x - 10;
    rect.y = y - mid;
    g.fill(rect);

    lyrNm  = archPara.L == 2 ? 
             "Output Layer" : "Hidden Layer 2";

    wd = fm.stringWidth(lyrNm);
    y += ht;

    g.setPaint(Color.black);
    g.drawString(lyrNm, x, y);
    g.setPaint(dotCol[1]);
    rect.x = x - 10;
    rect.y = y - mid;
    g.fill(rect);

    if(archPara.L == 3) {
      lyrNm = "Output Layer";
      wd = fm.stringWidth(lyrNm);
      y += ht;

      g.setPaint(Color.black);
      g.drawString(lyrNm, x, y);
      g.setPaint(dotCol[2]);
      rect.x = x - 10;
      rect.y = y - mid;
      g.fill(rect);
    }
  }

  public void drawGraph(Graphics2D g, Rectangle myrct, boolean print) {
    int m = vp.bp.getNumWeights();                                     // Differs w/archPara
    // The buffer is reallocated only when the weight count changes; the count must equal the
    // number of entries the loops below visit.
    if(dwm == null || dwm.length != m) dwm  = new double[m];

    double min = Double.MAX_VALUE, max = 0, mag = 0;
    double dw[][][] = vp.bp.getDelWeights();
    Backprop.ArchPara archPara = vp.bp.getArchPara();
    int idx = 0;

    // Weights are flattened layer by layer, neuron by neuron, with index `N[l-1]` of each neuron
    // being the threshold; `lEnd[l-1]` then records the last flat index of layer `l`.
    for(int l = 1; l <= archPara.L; ++l) { // from input layer
      for(int j = 0; j < archPara.N[l]; ++j) {
        for(int w = 0; w <= archPara.N[l - 1]; ++w) {  // includes threshold
          double val = dw[l][j][w];
          dwm[idx] = Math.abs(val);
          if(dwm[idx] > mag) mag = dwm[idx];

          // Min and max are taken from the signed deltas, while `mag` is the largest absolute
          // value and sets the plot radius.
          if(val < min) min = val;
          if(val > max) max = val;

          ++idx;
        }
      }

      lEnd[l - 1] = idx - 1;
    }

    // Both stay 0 only when no delta is above or below zero, i.e. every change is exactly zero.
    if(min == 0 && max == 0) return;             // no data

    // E.g. a largest change of 0.0002 is drawn as if the radius were 0.001, so its point lands at
    // one fifth of the circle.
    if(mag < ZOOM_LIM) mag = ZOOM_LIM;           // limit to min magnitude

    g.setFont(Defs.lblFont);
    FontMetrics fm = g.getFontMetrics();
    int hth = fm.getHeight();

    int x = 5;
    // Centres the five-line Min/Max block vertically at the left edge of the window.
    int y = myrct.y + ((myrct.height - 5*hth) >> 1) + (hth >> 1);

    g.setPaint(Color.black);
    g.drawString("Min:", x, y);
    g.drawString(ff.format(min), x + 2, y + hth);
    g.drawString("Max:", x, y + 3*hth);
    g.drawString(ff.format(max), x + 2, y + 4*hth);

    String str = "Delta Weights Radius: " + ff.format(mag);

    int wth = fm.stringWidth(str);

    g.setPaint(Color.black);
    g.drawString(str, myrct.x + (myrct.width >> 1) - (wth >> 1), myrct.y + myrct.height + hth + 2);

    double theta = 0;
    // Point `i` sits at angle `i * 2π / m`, counter-clockwise from the right; e.g. with m = 8,
    // index 2 is straight up, because y is subtracted on screen.
    double delta = TWO_PI / m;
    int ox = myrct.x + (myrct.width >> 1), oy = myrct.y + (myrct.height >> 1);
    // Pixel radius of the circle divided by `mag`; e.g. a square of 188 px gives radius 94, and
    // with `mag` 0.5 the scale is 188, so a delta of 0.25 lands 47 px out.
    double scale = (((myrct.width < myrct.height ? myrct.width : myrct.height) - 40) >> 1)/mag;

    // The first point is drawn on its own and kept in `tox`, `toy` so the last segment can close
    // the curve.
    int ndx = 0;
    int tox = ox + (int)(dwm[0] * Math.cos(theta) * scale);
    int xx = tox;
    int toy = oy - (int)(dwm[0] * Math.sin(theta) * scale);
    int xy = toy;
    g.setPaint(dotCol[0]);
    rect.x = tox - 2;
    rect.y = toy - 2;
    g.fill(rect);
    theta += delta;

    for(int i = 1; i < dwm.length; ++i) {
      x = ox + (int)(dwm[i] * Math.cos(theta) * scale);
      y = oy - (int)(dwm[i] * Math.sin(theta) * scale);

      g.setPaint(lineCol);
      line.x1 = xx;
      line.y1 = xy;
      line.x2 = x;
      line.y2 = y;
      g.draw(line);

      // The colour index steps to the next layer once `i` passes that layer's last flat index.
      if(i > lEnd[ndx]) ++ndx;
      g.setPaint(dotCol[ndx]);

      rect.x = x - 2;
      rect.y = y - 2;
      g.fill(rect);
      xx = x;
      xy = y;

      theta += delta;
    }

    // Joins the last point back to the first.
    g.setPaint(lineCol);
    line.x1 = xx;
    line.y1 = xy;
    line.x2 = tox;
    line.y2 = toy;
    g.draw(line);
  }
}
