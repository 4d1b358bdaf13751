/*
 * Walks the running application through every help menu item in turn and waits until the help
 * window's first editor pane has loaded the matching page. Afterwards it checks that the page left
 * open mentions the demo version.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;

import org.junit.Test;

public class HelpTest {

    @Test
    public void eachHelpItemShowsItsOwnPage() throws Exception {
        NuRho vp = Gui.start();
        String[][] pages = {
            {"Using NuRho", "Using.html"}, {"Network Structure", "Struct.html"},
            {"Weights Initialization", "InitWgt.html"}, {"Learning Factors", "Learning.html"},
            {"Stopping Criteria", "Stopping.html"}, {"Training Files", "Training.html"},
            {"Testing Files", "Testing.html"}, {"About NuRho", "About.html"},
        };
        for (String[] p : pages) {
            Gui.menu(p[0]);
            // The path is matched with a leading slash. This keeps a page whose name merely ends
            // in the expected one, such as XUsing.html for Using.html, from passing.
            Gui.waitFor(p[1], () -> vp.helpWnd != null && vp.helpWnd.isShowing()
                    && Gui.findAll(vp.helpWnd.getContentPane(), JEditorPane.class).get(0)
                            .getPage().getPath().endsWith("/" + p[1]));
        }
        // About.html is the last pair in the loop, so this text check applies to that page.
        assertTrue(Gui.onEdt(() -> Gui.findAll(vp.helpWnd.getContentPane(), JEditorPane.class).get(0)
                .getText().contains("demo version")));
    }
}
