/*
 * Drives MainActivity through its top menu, checklist menu, language and font buttons, back key
 * and search bar. Each test asserts on views, on the back stack depth and on the URLs that each
 * page's web view loads. Depth 0 is the top menu and each pushed page adds one. Every test starts
 * in Japanese because of the reset in AppTest, so English labels and images appear only after the
 * language button is pressed.
 */
package brilaria.com.btcc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import common.FMNWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import manager.FMNSettingManager;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheTopMenu() {
        start();
        // At depth 0 the navigation bar is gone and the left toolbar button shows the information
        // image.
        assertEquals(View.GONE, view(R.id.navigationbar).getVisibility());
        // The label names the language the button switches to, so it reads English while Japanese
        // is active.
        assertEquals("English", ((TextView) view(R.id.textView_changelanguage)).getText().toString());
        assertEquals(R.drawable.infomation_button, imageOf(view(R.id.toobar_left_button)));
        assertEquals(R.drawable.logo, imageOf(view(R.id.imageView_logo)));
        assertEquals(R.drawable.check_list_button, imageOf(view(R.id.imageButton_menubutton6)));
    }

    @Test
    public void sectionButtonsPushTheirPages() {
        start();
        int[] buttons = {R.id.imageButton_menubutton1, R.id.imageButton_menubutton2, R.id.imageButton_menubutton3,
                R.id.imageButton_menubutton4, R.id.imageButton_menubutton5};
        // Buttons and folders are paired by index, so button 1 opens
        // definitionOfExtrahepaticBiliaryTract and button 4 opens preface.
        String[] sections = {"definitionOfExtrahepaticBiliaryTract", "fullText", "member", "preface", "generalPrinciples"};
        for (int i = 0; i < buttons.length; i++) {
            FMNWebView page = open(buttons[i]);
            assertEquals(PAGES + "Japanese/" + sections[i] + "/contents.html", loaded(page));
            assertEquals(1, depth());
            assertEquals(View.VISIBLE, view(R.id.navigationbar).getVisibility());
            // The right item, which opens the search bar, stays invisible on a section's contents
            // page; searchBarHighlightsStepsAndCloses shows it visible on a detail page.
            assertEquals(View.INVISIBLE, view(R.id.navigationbar_right_item).getVisibility());
            assertEquals(R.drawable.home_button, imageOf(view(R.id.toobar_left_button)));
            finishLoad(page);
            assertEquals(page.getTitle(), title());
            // Going back from depth 1 returns to the top menu, so the next button again starts
            // from depth 0.
            click(R.id.navigationbar_left_item);
            assertEquals(0, depth());
        }
    }

    @Test
    public void checkListMenuOpensItsLists() {
        start();
        // The checklist menu is itself a screen at depth 1, titled by the language's checklist
        // title.
        click(R.id.imageButton_menubutton6);
        assertEquals("チェックリスト", title());
        assertEquals(R.drawable.check_button1, imageOf(view(R.id.imageButton_checklistmenubutton1)));
        int[] buttons = {R.id.imageButton_checklistmenubutton1, R.id.imageButton_checklistmenubutton2,
                R.id.imageButton_checklistmenubutton3, R.id.imageButton_checklistmenubutton4};
        // The order differs from the button numbers: button 1 opens contents3 and button 2 opens
        // contents1.
        String[] lists = {"contents3", "contents1", "contents2", "contents4"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(PAGES + "Japanese/" + lists[i] + "/checkList.html", loaded(page()));
            assertEquals(2, depth());
            click(R.id.navigationbar_left_item);
        }
        // Each back step returned to the checklist menu, which is still at depth 1.
        assertEquals(1, depth());
    }

    @Test
    public void languageButtonSwitchesLabelImagesAndOpenPage() {
        start();
        // Switching to English changes the label to Japanese and swaps the logo and the menu
        // images for their English versions.
        click(R.id.imageButton_changelanguage);
        assertEquals("Japanese", ((TextView) view(R.id.textView_changelanguage)).getText().toString());
        assertEquals(R.drawable.logo_en, imageOf(view(R.id.imageView_logo)));
        assertEquals(R.drawable.en_full_text_button, imageOf(view(R.id.imageButton_menubutton2)));

        click(R.id.imageButton_menubutton6);
        assertEquals("Check List", title());
        assertEquals(R.drawable.en_check_button1, imageOf(view(R.id.imageButton_checklistmenubutton1)));
        // Switching back while the checklist menu is shown restores its Japanese images as well.
        click(R.id.imageButton_changelanguage);
        assertEquals(R.drawable.check_button4, imageOf(view(R.id.imageButton_checklistmenubutton4)));

        FMNWebView page = open(R.id.imageButton_checklistmenubutton1);
        assertEquals(PAGES + "Japanese/contents3/checkList.html", loaded(page));
        // The page already open reloads the same path from the other language's folder.
        click(R.id.imageButton_changelanguage);
        assertEquals(PAGES + "English/contents3/checkList.html", loaded(page));
    }

    @Test
    public void fontButtonReloadsThePageWithTheNextStylesheet() {
        start();
        FMNWebView page = open(R.id.imageButton_menubutton4);
        // The stylesheet name from the shared settings before the font change, kept to compare
        // against afterwards.
        String before = FMNSettingManager.sharedManager().cssFileName();
        click(R.id.imageButton_changeFontSize);
        // Two loads are recorded, the first load and the reload; the stylesheet script is sent
        // only after finishLoad.
        assertEquals(2, loads(page).size());
        assertEquals(PAGES + "Japanese/preface/contents.html", loaded(page));
        finishLoad(page);
        String after = FMNSettingManager.sharedManager().cssFileName();
        assertNotEquals(before, after);
        // After the reload finishes, changeCss is called with the new name from cssFileName, so
        // the font size takes effect in the page.
        assertEquals("javascript:changeCss('" + after + "')", loaded(page));
    }

    @Test
    public void backKeyNavigationBackAndHome() {
        start();
        // A link=member link on the fullText page pushes the member page, giving depth 2.
        follow(open(R.id.imageButton_menubutton2), "link=member");
        assertEquals(2, depth());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, depth());
        // The back key popped one level to depth 1 but does not leave the last page; only the
        // navigation button returns to the top menu.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, depth());
        click(R.id.navigationbar_left_item);
        assertEquals(0, depth());

        // A page that loaded itself (reset_checklist) goes back in its own history first.
        FMNWebView page = open(R.id.imageButton_menubutton3);
        // reset_checklist is not overridden, so the web view loads that URL itself.
        assertFalse(follow(page, "reset_checklist"));
        // Two history entries are pushed so that the web view has an entry to go back to; its
        // onKeyDown then goes back once and reports the key as handled.
        shadowOf(page).pushEntryToHistory(loaded(page));
        shadowOf(page).pushEntryToHistory(PAGES + "page.html?reset_checklist");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        click(R.id.navigationbar_left_item);

        follow(open(R.id.imageButton_menubutton1), "link=fullText");
        follow(page(), "link=preface");
        assertEquals(3, depth());
        // On a pushed page the left toolbar button is home and clears all three levels at once,
        // restoring the top menu's images.
        click(R.id.toobar_left_button);
        assertEquals(0, depth());
        assertEquals(View.GONE, view(R.id.navigationbar).getVisibility());
        assertEquals(R.drawable.infomation_button, imageOf(view(R.id.toobar_left_button)));
        assertEquals(R.drawable.logo, imageOf(view(R.id.imageView_logo)));
    }

    @Test
    public void searchBarHighlightsStepsAndCloses() {
        start();
        // An acher link opens a detail page, where the search button is visible.
        follow(open(R.id.imageButton_menubutton2), "acher=fullText:sec1");
        FMNWebView page = page();
        assertEquals(View.VISIBLE, view(R.id.navigationbar_right_item).getVisibility());
        click(R.id.navigationbar_right_item);
        EditText field = view(R.id.searchbar_editText);
        // The search bar's field sits two levels below the navigation bar, so the bar is placed
        // inside it.
        assertEquals(view(R.id.navigationbar), field.getParent().getParent());

        int before = loads(page).size();
        // With empty text, search sends no script to the page.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(before, loads(page).size());
        List<String> told = new ArrayList<>();
        // The delegate on the shared SearchBarFragment is told of each button press. It is cleared
        // at the end because the instance outlives the test.
        SearchBarFragment.sharedInstance().setDelegate(new SearchBarFragment.SearchBarDelegate() {
            public void didClickPreButton() { told.add("pre"); }
            public void didClickNextButton() { told.add("next"); }
            public void didClickCloseButton() { told.add("close"); }
        });
        field.setText("it's");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query is escaped for the single-quoted script literal, so the apostrophe in it's
        // becomes \'.
        assertEquals("javascript:uiWebview_HighlightAllOccurencesOfString('it\\'s')", loaded(page));
        click(R.id.searchbar_nextbutton);
        assertEquals("javascript:goNext()", loaded(page));
        click(R.id.searchbar_prebutton);
        assertEquals("javascript:goPrev()", loaded(page));
        click(R.id.searchbar_close);
        assertEquals("javascript:uiWebview_RemoveAllHighlights()", loaded(page));
        // Closing removes the search bar, so its field is no longer found.
        assertNull(view(R.id.searchbar_editText));
        assertEquals(Arrays.asList("next", "pre", "close"), told);
        SearchBarFragment.sharedInstance().setDelegate(null);
    }
}
