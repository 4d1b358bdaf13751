package biz.calrito.nurho;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Drives NuRho's real windows the way a user does: menu items, buttons, text fields, message boxes
 * and file choosers, all touched on the event thread.
 */
final class Gui {
    static final String XOR = "0 0 0\n0 1 1\n1 0 1\n1 1 0\n";
    static final long TIMEOUT = 60000;

    private Gui() {
    }

    /** Starts the program as its main does, with default preferences. */
    static NuRho start() throws Exception {
        new File(Defs.getHomeDir(), PrefDlg.PREF_FILE).delete();
        NuRho.main(new String[0]);
        sync();
        return NuRho.getInstance();
    }

    /** Runs code on the event thread and returns its result. */
    static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return c.call();
        Object[] r = new Object[1];
        Exception[] ex = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                ex[0] = e;
            }
        });
        if (ex[0] != null) throw ex[0];
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    /** Lets the chains of posted state transitions run out. */
    static void sync() throws Exception {
        for (int i = 0; i < 6; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(10);
        }
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onEdt(cond)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
        sync();
    }

    /** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
    static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        sync();
    }

    static void click(Container c, String text) throws Exception {
        click(find(c, AbstractButton.class, b -> text.equals(b.getText())));
    }

    static void menu(String text) throws Exception {
        click(item(text));
    }

    static boolean enabled(String text) throws Exception {
        return onEdt(() -> item(text).isEnabled());
    }

    static JMenuItem item(String text) {
        JMenuItem m = findMenu(NuRho.getInstance().getJMenuBar(), text);
        if (m == null) fail("no menu item " + text);
        return m;
    }

    private static JMenuItem findMenu(MenuElement e, String text) {
        for (MenuElement s : e.getSubElements()) {
            if (s instanceof JMenuItem && text.equals(((JMenuItem) s).getText())) return (JMenuItem) s;
            JMenuItem m = findMenu(s, text);
            if (m != null) return m;
        }
        return null;
    }

    static <T extends Component> T find(Container root, Class<T> cls, Predicate<T> p) {
        List<T> all = findAll(root, cls);
        for (T t : all) {
            if (p.test(t)) return t;
        }
        fail("no matching " + cls.getSimpleName() + " in " + root.getName());
        return null;
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (cls.isInstance(c)) out.add(cls.cast(c));
            if (c instanceof Container) out.addAll(findAll((Container) c, cls));
        }
        return out;
    }

    private static Dialog showing(Predicate<Dialog> p) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing() && p.test((Dialog) w)) return (Dialog) w;
        }
        return null;
    }

    /** Waits for a dialog with this title and for its values to be loaded. */
    static JDialog dialog(String title) throws Exception {
        waitFor("dialog " + title, () -> showing(d -> title.equals(d.getTitle())) != null);
        return (JDialog) showing(d -> title.equals(d.getTitle()));
    }

    static boolean isShowing(String title) throws Exception {
        return onEdt(() -> showing(d -> title.equals(d.getTitle())) != null);
    }

    /** Answers the message box on screen with the given button and returns its message. */
    static String answer(String button) throws Exception {
        waitFor("message box", () -> showing(d -> !findAll(d, JOptionPane.class).isEmpty()) != null);
        Dialog d = showing(x -> !findAll(x, JOptionPane.class).isEmpty());
        String msg = String.valueOf(findAll(d, JOptionPane.class).get(0).getMessage());
        click(d, button);
        waitFor("message box closed", () -> !d.isShowing());
        return msg;
    }

    /** Picks a file in the file chooser on screen, or cancels it when f is null. */
    static void choose(File f) throws Exception {
        waitFor("file chooser", () -> showing(d -> !findAll(d, JFileChooser.class).isEmpty()) != null);
        onEdt(() -> {
            JFileChooser fc = findAll(showing(d -> !findAll(d, JFileChooser.class).isEmpty()),
                    JFileChooser.class).get(0);
            if (f == null) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
            return null;
        });
        sync();
    }

    static void type(Container c, int index, String text) throws Exception {
        onEdt(() -> {
            findAll(c, JTextField.class).get(index).setText(text);
            return null;
        });
    }

    static void clickTip(Container c, String tip) throws Exception {
        click(find(c, AbstractButton.class, b -> tip.equals(b.getToolTipText())));
    }

    /** The texts of the value labels in the main window's panel with this title. */
    static List<String> values(String title) throws Exception {
        return onEdt(() -> {
            JPanel p = find(NuRho.getInstance().getContentPane(), JPanel.class,
                    x -> x.getBorder() instanceof TitledBorder
                            && title.equals(((TitledBorder) x.getBorder()).getTitle()));
            List<String> out = new ArrayList<>();
            for (JLabel l : findAll(p, JLabel.class)) {
                if (l.getBorder() instanceof EtchedBorder) out.add(l.getText());
            }
            return out;
        });
    }

    static String status() throws Exception {
        return onEdt(() -> ((JLabel) field(NuRho.getInstance(), "statLbl")).getText());
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static File file(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("nurho").toFile(), name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** Network > Construct: layers N[0..L], a fixed seed, and an initial weights file or null. */
    static void construct(String seed, File iw, int... n) throws Exception {
        menu("Construct...");
        JDialog d = dialog("Network Structure");
        select(d, n.length - 3);
        for (int i = 0; i < n.length; i++) type(d, i, "" + n[i]);
        click(d, "Next >");
        setBox(d, "Time-Based Seed", false);
        type(d, 4, seed);
        if (iw != null) {
            setBox(d, "Use Initial Weights File:", true);
            clickTip(d, "Choose initial weights file");
            choose(iw);
        }
        click(d, "Finish");
        idle(d);
    }

    /** Waits for the dialog to close and the main window to be idle again. */
    static void idle(JDialog d) throws Exception {
        waitFor("idle", () -> !d.isShowing() && item("Select Data Files...").isEnabled());
    }

    /** Picks an item of the dialog's combo box. */
    static void select(Container c, int index) throws Exception {
        onEdt(() -> {
            findAll(c, JComboBox.class).get(0).setSelectedIndex(index);
            return null;
        });
    }

    static void setBox(Container c, String text, boolean on) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        if (onEdt(() -> b.isSelected()) != on) click(b);
    }

    /** Network > Select Data Files: training, validation (or null) and testing files. */
    static void data(File trn, File vld, File tst) throws Exception {
        menu("Select Data Files...");
        JDialog d = dialog("Data Files");
        clickTip(d, "Choose training file");
        choose(trn);
        setBox(d, "Use Validation File:", vld != null);
        if (vld != null) {
            clickTip(d, "Choose validation file");
            choose(vld);
        }
        click(d, "Next >");
        clickTip(d, "Choose testing file");
        choose(tst);
        click(d, "Finish");
        idle(d);
    }

    /** A 2-4-1 network with XOR training (and validation, if asked) and testing files. */
    static void xor(boolean validation) throws Exception {
        construct("7", null, 2, 4, 1);
        File f = file("xor.txt", XOR);
        data(f, validation ? f : null, f);
    }

    /** Network > Train, waiting until the run has ended. */
    static void train() throws Exception {
        menu("Train");
        waitFor("training end", () -> status().endsWith("MCUPS"));
    }
}
