/*
 * Shows the help pages in one shared frame that renders HTML resources found next to the NuRho
 * class. getInstance creates the frame on first use and returns it afterwards, and setPage swaps
 * the page later. Closing the window only hides it, and the first time it is shown it is placed
 * below the parent.
 */
package biz.calrito.nurho;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** 
 * ヘルプ画面の表示
 * <p>
 * ウィンドウサイズ WIDTH:450, HEIGHT:230
 */
public class HelpWnd extends JFrame {

    public final static int WIDTH  = 450;
    public final static int HEIGHT = 230;

    private static HelpWnd inst = null;

    private boolean first;
    private NuRho vp;
    private JEditorPane helpTxt;
    private String page;


    /**
     * The NuRho argument matters only on the first call; later calls ignore it and return the
     * existing frame.
     */
    public static HelpWnd getInstance(NuRho v) {
        if (inst == null) {
            inst = new HelpWnd(v, "NuRho Help");
        }
        return inst;
    }


    protected HelpWnd(NuRho v, String t) {
        super(t);
        this.vp = v;
        this.first = true;
        // This must be set before createHelpPnl runs, because that method reads it to load the
        // first page.
        this.page = Defs.HELP_USING;

        setSize(WIDTH, HEIGHT);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        createHelpPnl(c);

        // 閉じるボタンが押されたことへの対処
        addWindowListener(
            new WindowAdapter() {
                // Hiding instead of disposing keeps the shared instance reusable through
                // getInstance.
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                }
            }
        );
    }


    /**
     * 表示するページを変更する
     */
    public void setPage(String page) {
        // Help pages are resolved relative to the NuRho class's package.
        this.page = page;
        URL url = NuRho.class.getResource(page);
        try {
            // A page that cannot be loaded, including a resource that is not found and so gives a
            // null URL, raises IOException. That exception is swallowed, so the previous content
            // stays on screen although the page field has already changed.
            helpTxt.setPage(url);
        } catch (IOException e) {}
    }


    /**
     * 表示・非表示を決める
     * <br>
     * 初めて表示する時、親ウィンドウの下に置く
     */
    public void setVisible(boolean b) {
        if (first && b) {
            // The parent must be showing on screen for this call. The frame goes under the
            // parent's bottom-left corner, clamped so that x lies between 0 and screen width minus
            // frame width, and y between 20 and screen height minus frame height. For example,
            // with a 768-pixel screen and a 230-pixel frame, a parent whose bottom is at 700 puts
            // the frame at y 538.
            Point p = vp.getLocationOnScreen();
            Dimension ps = this.getSize();
            Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
            int x = p.x;
            int y = p.y + vp.getSize().height;

            if (x < 0) {
                x = 0;
            } else if (x >= ss.width - ps.width) {
                x = ss.width - ps.width;
            }
            if (y < 20) {
                y = 20;
            } else if (y >= ss.height - ps.height) {
                y = ss.height - ps.height;
            }
            this.setLocation(x, y);
            this.first = false;
        }
        super.setVisible(b);
    }


    /**
     *  ヘルプ パネルを作る
     */
    private void createHelpPnl(Container c) {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        c.add(p, BorderLayout.CENTER);

        URL url = NuRho.class.getResource(page);
        // Not editable before the page loads: setEditable rebuilds the views without the
        // document lock, which races with the loading thread.
        helpTxt = new JEditorPane();
        helpTxt.setEditable(false);
        try {
            helpTxt.setPage(url);
        } catch (IOException e) {}
        
        JScrollPane sp = new JScrollPane(helpTxt,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setRequestFocusEnabled(false);
        p.add(sp, BorderLayout.CENTER);
    }

}
