/*
 * Gathers application-wide constants, shared number formats, colours and fonts, and the file
 * dialogs used for opening and saving. The static helpers work without an instance: the formatting
 * methods read the DecimalFormat fields built by the static initializer, and the path and
 * message-dialog helpers hold no state. The open and save dialogs need a Defs instance. Its
 * constructor first makes sure the working directory under the user's home exists, then builds one
 * chooser for opening, one for saving, and the extension filters they switch between.
 */
package biz.calrito.nurho;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/** 
 * 定数，表示用関数，ファイルダイアログなどの定義を行う。
 * <p>
 *  DEMO：デモ版フラグ
 * <p>
 *  ANTIALIAS：アンチエイリアスフラグ
 */
public class Defs {

    /** デバッグレベル */
    public static final int DEBUG = 0;

    /** アンチエイリアスフラグ */
    public static final boolean ANTIALIAS = false;

    /** デモ版の場合は true にする */
    public static final boolean DEMO = true;

    /** (デモ版のみ) ユニット数の最大値 */
    public static final int DEMO_MAX_N = 64;

    /** (デモ版のみ) 訓練サンプル数の最大値 */
    public static final int DEMO_MAX_C = 1000;

    /** C.E. グラフ表示のパラメータ: ミリ秒 */
    public static final long SLOW_SIM_INT = 25;

    /** 誤差と重みのグラフ更新間隔: ミリ秒 */
    public static final long UPDATE_INT = 500;

    /** バージョン */
    public static final String VERSION = "NuRho 1.0";

    /** リリース日時 */
    public static final String RELEASE_DATE = "2002/02/02 02:02:02 UTC";

    /** テキスト上の数値間デリミタ */
    public static final String DELIM_NUM = " \t";

    /** ユーザホームの下に作る作業用ディレクトリ*/
    public static final String HOME_DIR = ".NuRho";

    /** 新規ファイル名 */
    public static final String UNTITLED = "Untitled";

    /** なし */
    public static final String NONE = "None";

    /** About ヘルプファイル名 */
    public static final String HELP_ABOUT = "About.html";

    /** InitWgtタブ ヘルプファイル名 */
    public static final String HELP_INIT_WGT = "InitWgt.html";

    /** Learningタブ ヘルプファイル名 */
    public static final String HELP_LEARNING = "Learning.html";

    /** プリファレンス ヘルプファイル名 */
    public static final String HELP_PREF = "Pref.html";

    /** ストッピングタブ ヘルプファイル名 */
    public static final String HELP_STOPPING = "Stopping.html";

    /** ネットワーク構造 ヘルプファイル名 */
    public static final String HELP_STRUCT = "Struct.html";

    /** 訓練画面 ヘルプファイル名 */
    public static final String HELP_TRAINING = "Training.html";

    /** 検査画面 ヘルプファイル名 */
    public static final String HELP_TESTING = "Testing.html";

    /** 使い方 ヘルプファイル名 */
    public static final String HELP_USING = "Using.html";

    /** すべてのファイル表示*/
    public static final String EXT_ALL = ".*";

    /** BPネットワークファイル拡張子*/
    public static final String EXT_BP = ".bp";

    /** 最良重みファイルファイル拡張子*/
    public static final String EXT_BW = ".bw";

    /** Javaソースコードファイル拡張子*/
    public static final String EXT_JAVA = ".java";

    /** 訓練ログファイル拡張子*/
    public static final String EXT_TL = ".tl";


    /** 整数書式化用デフォルトDecimalFormat(8桁) */
    public static DecimalFormat cf;

    /** 有効数字8桁からなる実数書式化用デフォルトDecimalFormat */
    public static DecimalFormat ef;

    /** L.R.グラフのラベル用色 */
    public static Color drCol;

    /** E.R.グラフのラベル用色 */
    public static Color mgCol;

    /** C.E.グラフのラベル用色 */
    public static Color dbCol;

    /** タイトル用フォント */
    public static Font ttlFont;

    /** ラベル用フォント */
    public static Font lblFont;

    static {
        // The eight zero digits make every integer at least eight digits wide, padded with leading
        // zeros; longer numbers are not cut, so 123456789 prints in full.
        cf = new DecimalFormat("00000000");
        // The pattern gives at least one integer digit, one to eight fraction digits and no
        // grouping separator: 3 gives "3.0", 0.5 gives "0.5", and 1.234567891 rounds to
        // "1.23456789".
        ef = new DecimalFormat("###0.0#######");
        drCol = new Color(0.5f, 0, 0);
        mgCol = new Color(0, 0.75f, 0);
        dbCol = new Color(0, 0, 0.5f);
        ttlFont = new Font("SansSerif", Font.BOLD, 12);
        lblFont = new Font("SansSerif", Font.PLAIN, 12);
    }

    /**
     * One chooser per direction, so the open and save dialogs each remember their own folder and
     * filter from call to call for as long as this Defs instance lives.
     */
    private JFileChooser fcOpen, fcSave;
    private FileFilter allFilter, bpFilter, bwFilter, tlFilter, javaFilter;


    public Defs() {
        // 作業用ディレクトリがなければ作成する
        File f = new File(getHomeDir());
        if (!f.exists()) {
            f.mkdirs();
        }

        // ファイル選択用のコンポーネントを初期化する
        fcOpen = new JFileChooser();
        fcOpen.setDialogTitle("Open");
        fcSave = new JFileChooser();
        fcSave.setDialogTitle("Save");
        // This is read before any filter is set, so it holds the chooser's default accept-all
        // filter, which both choosers reuse to go back to showing every file.
        allFilter = fcOpen.getFileFilter();

        // Each filter also accepts directories so the user can move between folders; the extension
        // test is a case-sensitive suffix match on the whole path, so "net.BP" is not listed under
        // Network.
        bpFilter = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory()
                     || f.getPath().endsWith(Defs.EXT_BP);
            }
            public String getDescription() {return "Network";}
        };

        bwFilter = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory()
                     || f.getPath().endsWith(Defs.EXT_BW);
            }
            public String getDescription() {return "Best Weights";}
        };

        tlFilter = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory()
                     || f.getPath().endsWith(Defs.EXT_TL);
            }
            public String getDescription() {return "Training Log";}
        };

        javaFilter = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory()
                     || f.getPath().endsWith(Defs.EXT_JAVA);
            }
            public String getDescription() {return "Java Source Code";}
        };
    }


    /** 
     *  整数をフォーマットする(先頭の0は空白に置き換える)
     *
     *  @param i  パターンサンプル数
     */
    public static String format(int i) {
        // The padded text is scanned from the left, and zeros become spaces until the first other
        // character: 42 becomes "00000042" and then six spaces followed by "42". Zero becomes
        // eight spaces, and for a negative number the leading minus sign stops the scan at once,
        // leaving "-00000042".
        StringBuffer sb = new StringBuffer(cf.format(i));
        for (int j = 0; j < sb.length(); j++) {
            if (sb.charAt(j) == '0') {
                sb.setCharAt(j, ' ');
            } else break;
        }
        return sb.toString();
    }


    /** 
     *  実数をフォーマットする
     *
     *  @param d  実数
     */
    public static String format(double d) {
        return ef.format(d);
    }


    /**
     *  ホーム内の作業用ディレクトリ名を返す
     *
     *  @return ユーザホーム内の作業用ディレクトリのパス名
     */
    public static String getHomeDir() {
        // For example, a home of /home/u on a system whose separator is "/" gives /home/u/.NuRho.
        return System.getProperty("user.home")
                + System.getProperty("file.separator")
                + HOME_DIR;
    }


    /**
     *  パスからファイル名のみを返す
     *
     *  @return ファイル名
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }


    /**
     *  パスから拡張子を除いたファイル名のみを返す
     *
     *  @return 拡張子を除いたファイル名
     */
    public static String getBaseFileName(String path) {
        String fn = getFileName(path);
        // The last dot decides: "/data/net.bp" gives "net" and "run.1.tl" gives "run.1". A name
        // with no dot is returned whole, and ".hidden" gives an empty string.
        int dot = fn.lastIndexOf(".");
        if (dot < 0) {
            return fn;
        }
        return fn.substring(0, dot);
    }


    /**
     *  エラーダイアログを出す
     *
     *  @param c コンポーネント
     *  @param msg メッセージ
     */
    public static void showErrorDlg(Component c, String msg) {
        JOptionPane.showMessageDialog(c, msg,
                            "Error", JOptionPane.ERROR_MESSAGE);
    }


    /**
     *  保存確認ダイアログを出す
     *
     *  @param c コンポーネント
     *  @param msg メッセージ
     */
    public static int showAskSaveDlg(Component c, String msg) {
        // The result is JOptionPane's YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION
        // when the dialog is closed without a choice.
        return JOptionPane.showConfirmDialog(c, msg,
                            "Save", JOptionPane.YES_NO_CANCEL_OPTION);
    }


    /**
     *  ファイル Open ダイアログを開き、選択されたファイルのパス名を返す
     *
     *  @return   ファイル名。選択されなかったらnull
     */
    public String showOpenDlg(Component c, String ext) {
        // Only EXT_ALL and EXT_BP pick a filter here; any other extension leaves the chooser on
        // whatever filter it last had.
        if (EXT_ALL.equals(ext)) {
          fcOpen.setFileFilter(allFilter);
        } else if (EXT_BP.equals(ext)) {
          fcOpen.setFileFilter(bpFilter);
        }
        if (fcOpen.showOpenDialog(c) == JFileChooser.APPROVE_OPTION) {
            return fcOpen.getSelectedFile().getPath();
        }
        return null;
    }


    /**
     *  ファイル保存ダイアログを開き、選択されたファイルのパス名を返す
     *
     *  @return   ファイル名。選択されなかったらnull
     */
    public String showSaveDlg(Component c, String ext) {
        // An extension outside these five keeps the previous filter, but it is still appended to
        // the chosen name below.
        if (EXT_ALL.equals(ext)) {
          fcSave.setFileFilter(allFilter);
        } else if (EXT_BP.equals(ext)) {
          fcSave.setFileFilter(bpFilter);
        } else if (EXT_BW.equals(ext)) {
          fcSave.setFileFilter(bwFilter);
        } else if (EXT_TL.equals(ext)) {
          fcSave.setFileFilter(tlFilter);
        } else if (EXT_JAVA.equals(ext)) {
          fcSave.setFileFilter(javaFilter);
        }
        String fn = null;
        if (fcSave.showSaveDialog(c) == JFileChooser.APPROVE_OPTION) {
            fn = fcSave.getSelectedFile().getPath();
        }
        if (fn != null) {
            // The extension is added unless already present, and never for EXT_ALL. For example,
            // "net" with ".bp" gives "net.bp", while "net.bp" is returned unchanged.
            if (EXT_ALL.equals(ext) || fn.endsWith(ext)) {
                return fn;
            } else {
                return fn + ext;
            }
        } else return null;
    }

}
