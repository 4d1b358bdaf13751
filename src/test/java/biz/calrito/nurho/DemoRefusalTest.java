/*
 * After training the XOR network, Open and every save, export and print item must each show its
 * demo refusal message, and none may write a file.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class DemoRefusalTest {

    @Test
    public void eachRefusalShowsItsMessageAndWritesNothing() throws Exception {
        Gui.start();
        Gui.xor(false);
        Gui.train();
        File dir = Gui.file("x", "").getParentFile();
        File net = new File(dir, "net");

        Gui.menu("Open...");
        assertEquals("Do you want to save the current network?", Gui.answer("No"));
        Gui.choose(Gui.file("old.bp", "x"));
        assertEquals("The demo version cannot load the network.", Gui.answer("OK"));
        String[][] cases = {
            {"Save", "The demo version cannot save the network."},
            {"Save As...", "The demo version cannot save the network."},
            {"Best Weights", "The demo version cannot export the best weights."},
            {"Java Source Code", "The demo version cannot export the Java source code."},
            {"Page Setup...", "The demo version cannot print the training summary."},
            {"Print...", "The demo version cannot print the training summary."},
        };
        for (String[] c : cases) {
            Gui.waitFor(c[0], () -> Gui.enabled(c[0]));
            Gui.menu(c[0]);
            // The save and export items open a file chooser before refusing; Page Setup and Print
            // refuse at once.
            if (!c[0].endsWith("...") || c[0].startsWith("Save")) Gui.choose(net);
            assertEquals(c[0], c[1], Gui.answer("OK"));
        }
        // Gui.file makes a new temporary directory on each call, so this one should hold only "x";
        // a written "net" file would make the count 2.
        assertEquals(1, dir.list().length);
    }
}
