/*
 * Starts the program once, builds and trains the XOR network, then checks the two chart windows by
 * counting pixels of one colour in their back buffers, drives zooming with mouse and key events,
 * and checks the arithmetic of HistWnd.Scale.expand.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChartsTest {
    private static NuRho vp;

    @BeforeClass
    public static void trained() throws Exception {
        vp = Gui.start();
        Gui.xor(false);
        Gui.train();
    }

    /**
     * Counts pixels whose RGB matches the colour exactly, reading bb as a BufferedImage.
     */
    private static int pixels(ChartWnd w, Color c) {
        BufferedImage b = (BufferedImage) w.bb;
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getRGB(x, y) == c.getRGB()) n++;
        return n;
    }

    /**
     * A button-1 press, drag or release on the chart canvas at x, y.
     */
    private static MouseEvent mouse(HistWnd h, int id, int x, int y) {
        return new MouseEvent(h.canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    public void historyChartDrawsZoomsInOnADraggedBoxAndOutOnEscape() throws Exception {
        HistWnd h = vp.histWnd;
        // A refresh that comes before the first paint finds no back buffer yet.
        Gui.onEdt(() -> { Gui.item("Training History Chart").doClick(); h.uiUpdateChart(); return null; });
        // More red than the legend's 16-pixel sample: the training line is drawn.
        Gui.waitFor("history drawn", () -> h.isShowing() && h.bb != null && pixels(h, Color.red) > 100);
        double fullX = h.gs.ne.x;
        Rectangle r = h.gr;
        // The listeners are called straight on the event thread, so the zoom is applied when onEdt
        // returns; the box runs from 20 pixels inside the corner of gr to its horizontal middle,
        // 10 pixels above its bottom.
        Gui.onEdt(() -> {
            for (MouseListener l : h.canvas.getMouseListeners())
                l.mousePressed(mouse(h, MouseEvent.MOUSE_PRESSED, r.x + 20, r.y + 20));
            for (MouseMotionListener l : h.canvas.getMouseMotionListeners())
                l.mouseDragged(mouse(h, MouseEvent.MOUSE_DRAGGED, r.x + r.width / 2, r.y + r.height - 10));
            for (MouseListener l : h.canvas.getMouseListeners())
                l.mouseReleased(mouse(h, MouseEvent.MOUSE_RELEASED, r.x + r.width / 2, r.y + r.height - 10));
            return null;
        });
        assertTrue(h.gs.zoomed);
        // The dragged box cuts the x range at both ends.
        assertTrue(h.gs.ne.x < fullX && h.gs.sw.x > 0);
        // Releasing Escape must clear the zoom and restore the full range.
        Gui.onEdt(() -> {
            for (KeyListener l : h.getKeyListeners())
                l.keyReleased(new KeyEvent(h, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
            return null;
        });
        assertFalse(h.gs.zoomed);
        assertEquals(fullX, h.gs.ne.x, 0);
        assertEquals(0, h.gs.sw.x, 0);
    }

    @Test
    public void deltaWeightsChartPlotsEveryWeight() throws Exception {
        DWgtWnd d = vp.dwgtWnd;
        Gui.onEdt(() -> { Gui.item("Delta Weights Chart").doClick(); d.uiUpdateChart(); return null; });
        // The light grey polygon joins the weights' points; the frame alone has none.
        Gui.waitFor("weights drawn", () -> d.isShowing() && d.bb != null && pixels(d, Color.lightGray) > 20);
    }

    @Test
    public void scaleExpandsWithHeadroomOnlyPastItsBounds() {
        HistWnd.Scale s = new HistWnd.Scale();
        // The first call must report a change: hb.y becomes 0.55, which is 0.5 plus a tenth, and
        // xs 1.0.
        assertTrue(s.expand(300, 100, 200, 0.5));
        assertEquals(300, s.hb.x, 0);
        assertEquals(0.55, s.hb.y, 1e-12);
        assertEquals(1.0, s.xs, 1e-12);
        // The second call differs only in its third argument, 250 instead of 200, and must report
        // no change, leaving ne.x at 300.
        assertFalse(s.expand(300, 100, 250, 0.5));
        assertEquals(300, s.ne.x, 0);
    }
}
