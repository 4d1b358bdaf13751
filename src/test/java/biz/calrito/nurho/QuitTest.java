/*
 * Checks the save-before-quit prompt. Closing the window of a modified network and answering
 * Cancel leaves the program showing. Quitting through the menu and answering No ends the JVM, so
 * that path runs in a child process started from main.
 */
package biz.calrito.nurho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QuitTest {

    /** The child program: quits a modified network through File > Quit, answering No. */
    public static void main(String[] args) throws Exception {
        Gui.start();
        Gui.xor(false);
        Gui.menu("Quit");
        Gui.answer("No");
        // If answering No did not end the program, the sleep runs out and exit code 3 fails the
        // parent's zero-exit assertion.
        Thread.sleep(30000);
        System.exit(3);
    }

    @Test
    public void quitAsksToSaveFirstAndCancelKeepsTheProgramRunning() throws Exception {
        NuRho vp = Gui.start();
        Gui.xor(false);
        // Dispatching WINDOW_CLOSING on the event thread follows the same close path as the
        // window's close button.
        Gui.onEdt(() -> { vp.dispatchEvent(new WindowEvent(vp, WindowEvent.WINDOW_CLOSING)); return null; });
        assertEquals("Do you want to save the current network?", Gui.answer("Cancel"));
        Gui.waitFor("idle", () -> Gui.enabled("Close"));
        assertTrue(vp.isShowing());

        // The child uses the same java binary, class path and user.home, so it sees the same
        // preference files.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + System.getProperty("user.home"), QuitTest.class.getName())
                .inheritIO().start();
        // waitFor with a timeout returns false if the child is still alive after 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
