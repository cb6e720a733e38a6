/*
 * Keeps the app-wide language and text-size settings in one lazily created instance and derives
 * paths and labels from them. htmlDirectory builds the asset folder for the current language, and
 * cssFileName gives the stylesheet for the current size. changeLanguageMode and changeFontSize
 * step each setting to its next value. Key gathers the string constants from which pages and
 * fragments build file names and URL queries.
 */
package manager;

import android.app.Fragment;

import common.FMNDebug;

/**
 * 設定管理
 */
public class FMNSettingManager {

    private static final String TAG = "FMNSettingManager";

    private static final String HomeDirectory = "file:///android_asset/html/";

    private static FMNSettingManager instance;
    /**
     * Creates the instance on the first call, without synchronization; later calls return the same
     * object.
     */
    public static FMNSettingManager sharedManager() {
        if (instance == null) {
            instance = new FMNSettingManager();
        }
        return instance;
    }

    ////////////
    // Member //
    ////////////

    private Fragment fragment;
    /**
     * Public and read directly by callers that compare modes; starts as JAPANESE.
     */
    public LanguageMode languageMode = LanguageMode.JAPANESE;
    /**
     * Starts at Middle, whose stylesheet is "../css/default.css".
     */
    private CssMode cssMode = CssMode.Middle;


    ///////////////////
    // Communication //
    ///////////////////

    public static class Key {

        /* Notification */
        // SettingView
        public static final String CHANGE_LANGUAGE_MODE_NOTIFICATION = "CHANGE_LANGUAGE_MODE_NOTIFICATION";
        public static final String CHANGE_FONT_SIZE_NOTIFICATION= "CHANGE_FONT_SIZE_NOTIFICATION";

        // Contents HTML Path
        public static final String HTML_FILE_NAME_PREFACE = "preface/contents";
        public static final String HTML_FILE_NAME_DEFINITION_OF_EXTRAHEPATIC_BILIARY_TRAC = "definitionOfExtrahepaticBiliaryTract/contents";
        public static final String HTML_FILE_NAME_GENERAL_PRINCIPLES = "generalPrinciples/contents";
        public static final String HTML_FILE_NAME_FULL_TEXT = "fullText/contents";
        public static final String HTML_FILE_NAME_INFORMATION = "infomation/contents";
        public static final String HTML_FILE_NAME_MEMBER = "member/contents";

        // checklist html path
        public static final String HTML_CHECKLIST_PAGETITLE = "checkListPageTitle";

        // HTML Query
        public static final String HTML_QUERY_LINK = "link=";
        public static final String HTML_QUERY_ACHER = "acher=";
        public static final String HTML_QUERY_BROWSER = "browser=";
        public static final String HTML_QUERY_CHECKLIST = "checklist=";
        public static final String HTML_QUERY_CHECKLIST_ACHER = "checkListAcher=";
        public static final String HTML_QUERY_RESET_CHECKLIST = "reset_checklist";
        public static final String HTML_QUERY_SEND_MAIL = "send_mail";
        public static final String HTML_QUERY_INTENT_MAIL = "mailto=";
        public static final String HTML_QUERY_INTENT_TEL = "tel=";
        public static final String HTML_QUERY_N = "N";
        public static final String HTML_QUERY_PRE = "Pre";

        /**
         * Suffixes with a leading slash that fragments append to a page prefix, so "fullText" plus
         * HTML_CONTENTS gives "fullText/contents".
         */
        public static final String HTML_CONTENTS_DETAIL = "/detailContents";
        public static final String HTML_CONTENTS = "/contents";
        public static final String HTML_CONTENTS_CHECKLIST = "/checkList";



        // css file path
        public static final String CSS_PDF_FILE_NAME = "../css/pdf.css";
    }

    /**
     * Private, so sharedManager is the only way to get an instance.
     */
    private FMNSettingManager() {

    }


    ///////////
    // Enums //
    ///////////

    public enum LanguageMode {
        JAPANESE,
        ENGLISH;

        /**
         * Returns the name of the other language, for example "English" while in JAPANESE mode.
         */
        public String languageLabel() {
            return this == JAPANESE ? "English" : "Japanese";
        }

        public String modeName() {
            return this == JAPANESE ? "Japanese" : "English";
        }

        /**
         * Toggles between the two modes.
         */
        public LanguageMode change() {
            return this == JAPANESE ? ENGLISH : JAPANESE;
        }

        public String checkListMenuTitle() {
            return this == JAPANESE ? "チェックリスト" : "Check List";
        }
    }

    enum CssMode {
        Small,
        Middle,
        Large;

        /**
         * Cycles to the next constant and wraps: Small goes to Middle, Middle to Large, and
         * Large's ordinal 2 plus 1 reaches values().length 3, so it goes back to Small.
         */
        public CssMode change() {
            int num = this.ordinal();
            num ++;

            if (values().length <= num) num = 0;

            return values()[num];
        }

        /**
         * Japanese display names for small, normal and large.
         */
        public String modeName() {
            String _modeName = "";

            switch (this) {
                case Small:
                    _modeName = "小さい";
                    break;
                case Middle:
                    _modeName = "普通";
                    break;
                case Large:
                    _modeName = "大きい";
                    break;
                default:
                    break;
            }

            return _modeName;
        }

        /**
         * Stylesheet paths one folder above the language folder that htmlDirectory returns.
         */
        public String fileName() {

            String _fileName = "";

            switch (this) {
                case Small:
                    _fileName = "../css/small.css";
                    break;
                case Middle:
                    _fileName = "../css/default.css";
                    break;
                case Large:
                    _fileName = "../css/large.css";
                    break;
                default:
                    break;
            }

            return _fileName;
        }
    }



    ////////////
    // Method //
    ////////////

    public void changeLanguageMode() {
        languageMode = languageMode.change();
    }

    public String languageModeString() {
        return languageMode.languageLabel();
    }

    public String htmlDirectory() {
        return HomeDirectory + languageMode.modeName() + "/";
    }

    public String checkListTitle() { return languageMode.checkListMenuTitle(); }

    public String cssFileName() { return cssMode.fileName(); }

    public void changeFontSize() {
        // Steps through the three sizes; callers read the new stylesheet through cssFileName.
        cssMode = cssMode.change();

        FMNDebug.Log("FMNSettingManager", "cssMode=" + cssMode);
    }
}
