/*
 * Checks the rule helpers without views. UrlLoadingStyle.findUrlStyleByString splits the query
 * after ? into a style and a sub value. CssMode cycles the font size and names each stylesheet,
 * LanguageMode gives the folder, label and checklist title, and FMNStringHelper.lastPathComponent
 * takes a path's last part. The language test changes the shared settings singleton and toggles it
 * twice so that it ends on Japanese.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import common.FMNWebView.UrlLoadingStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on: link styles, font sizes, languages and path names. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The helper's style and subValue fields carry the parsed result.
     */
    private static void assertStyle(String url, UrlLoadingStyle style, String subValue) {
        UrlLoadingStyleHelper helper = UrlLoadingStyle.findUrlStyleByString(url);
        assertEquals(style, helper.style);
        assertEquals(subValue, helper.subValue);
    }

    @Test
    public void urlStyleComesFromTheQueryPrefix() {
        assertStyle("a/contents.html?link=member", UrlLoadingStyle.Link, "member");
        // For a keyed style the sub value is all the text after key=, so a colon anchor or a
        // second ? stays in it.
        assertStyle("a/checkList.html?checkListAcher=fullText:sec1", UrlLoadingStyle.CheckListAcher, "fullText:sec1");
        assertStyle("a/contents.html?checklist=contents1", UrlLoadingStyle.CheckList, "contents1");
        assertStyle("a/contents.html?browser=https://www.example.com/?q=1", UrlLoadingStyle.Browser,
                "https://www.example.com/?q=1");
        // send_mail has no value, which gives an empty sub value.
        assertStyle("a/contents.html?send_mail", UrlLoadingStyle.SendMail, "");
        // An unknown key falls to Other with the whole query as its sub value; an empty query or
        // no ? at all gives an empty sub value.
        assertStyle("a/contents.html?page=2", UrlLoadingStyle.Other, "page=2");
        assertStyle("a/contents.html?", UrlLoadingStyle.Other, "");
        assertStyle("a/contents.html", UrlLoadingStyle.Other, "");
    }

    @Test
    public void fontSizeCyclesThroughItsStylesheets() {
        // The cycle runs Middle to Large to Small and back to Middle.
        assertEquals(FMNSettingManager.CssMode.Large, FMNSettingManager.CssMode.Middle.change());
        assertEquals(FMNSettingManager.CssMode.Small, FMNSettingManager.CssMode.Large.change());
        assertEquals(FMNSettingManager.CssMode.Middle, FMNSettingManager.CssMode.Small.change());
        assertEquals("../css/small.css", FMNSettingManager.CssMode.Small.fileName());
        assertEquals("../css/default.css", FMNSettingManager.CssMode.Middle.fileName());
        assertEquals("../css/large.css", FMNSettingManager.CssMode.Large.fileName());
    }

    @Test
    public void languageModeGivesItsFolderTitleAndTheOtherLanguagesLabel() {
        FMNSettingManager manager = FMNSettingManager.sharedManager();
        manager.languageMode = FMNSettingManager.LanguageMode.JAPANESE;
        assertEquals("file:///android_asset/html/Japanese/", manager.htmlDirectory());
        // languageModeString names the other language, the one the button switches to.
        assertEquals("English", manager.languageModeString());
        assertEquals("チェックリスト", manager.checkListTitle());
        manager.changeLanguageMode();
        assertEquals("file:///android_asset/html/English/", manager.htmlDirectory());
        assertEquals("Japanese", manager.languageModeString());
        assertEquals("Check List", manager.checkListTitle());
        manager.changeLanguageMode();
        assertEquals(FMNSettingManager.LanguageMode.JAPANESE, manager.languageMode);
    }

    @Test
    public void lastPathComponentIsTheTextAfterTheLastSlash() {
        assertEquals("detailContents", FMNStringHelper.lastPathComponent("fullText/detailContents"));
        assertEquals("contents", FMNStringHelper.lastPathComponent("/contents"));
        // With no slash the whole string is returned, and a leading slash leaves the text after
        // it.
        assertEquals("checkList", FMNStringHelper.lastPathComponent("checkList"));
        // A null path gives null rather than an exception.
        assertNull(FMNStringHelper.lastPathComponent(null));
    }
}
