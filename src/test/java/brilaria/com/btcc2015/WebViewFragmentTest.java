/*
 * Drives the web view pages pushed from the menus through each page's own client. It covers links
 * that push pages, open the browser or open a sub view, the detail page's title returned through
 * the JavascriptInterface bridge, and the send_mail flow that saves a PDF of the page and shares
 * it. The send_mail tests sleep and step the main looper in 50 ms slices until their work has run,
 * up to about 100 tries.
 */
package brilaria.com.btcc2015;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import common.FMNWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import manager.FMNSettingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebViewFragmentTest extends AppTest {

    @Test
    public void pageLinksPushPagesOrOpenTheBrowser() {
        start();
        FMNWebView page = open(R.id.imageButton_menubutton1);
        // Each link kind pushes its own page: link opens contents, checklist opens checkList and
        // acher opens detailContents, so after three links the depth is 4.
        follow(page, "link=member");
        assertEquals(PAGES + "Japanese/member/contents.html", loaded(page()));
        follow(page(), "checklist=contents2");
        assertEquals(PAGES + "Japanese/contents2/checkList.html", loaded(page()));
        follow(page(), "acher=fullText:sec2");
        assertEquals(PAGES + "Japanese/fullText/detailContents.html", loaded(page()));
        assertEquals(4, depth());

        // reset_checklist is left to the web view, so the result is false; acher with no anchor is
        // handled but pushes nothing, so the depth stays 4.
        assertFalse(follow(page(), "reset_checklist"));
        assertTrue(follow(page(), "acher=fullText"));
        assertEquals(4, depth());

        // A browser link is handled by starting a VIEW intent for its URL.
        assertTrue(follow(page(), "browser=https://www.example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), browser.getData());
    }

    @Test
    public void detailPageTitleComesBackFromThePageScript() throws Exception {
        start();
        follow(open(R.id.imageButton_menubutton2), "acher=fullText:sec1");
        FMNWebView detail = page();
        assertEquals(PAGES + "Japanese/fullText/detailContents.html", loaded(detail));
        finishLoad(detail);
        List<String> loads = loads(detail);
        // Once loading finishes, the detail page asks the script for the anchor's title and then
        // scrolls to the anchor; these are the last two loads.
        assertEquals(Arrays.asList("javascript:JavascriptInterface.returnElementTitle(getElementById('sec1'))",
                "javascript:scrollToIdElement('sec1')"), loads.subList(loads.size() - 2, loads.size()));

        // The bridge is registered under the name JavascriptInterface. Calling its annotated
        // method the way the page script would sets the navigation title once the posted work runs
        // on idle.
        Object bridge = shadowOf(detail).getJavascriptInterface("JavascriptInterface");
        Method returnElementTitle = bridge.getClass().getMethod("returnElementTitle", String.class);
        assertNotNull(returnElementTitle.getAnnotation(JavascriptInterface.class));
        // setAccessible lets reflection call the method even when the bridge's class is not
        // public.
        returnElementTitle.setAccessible(true);
        returnElementTitle.invoke(bridge, "第1章 診断");
        idle();
        assertEquals("第1章 診断", title());
    }

    @Test
    public void subViewOpensOverThePageAndReturnsToIt() {
        start();
        FMNWebView page = open(R.id.imageButton_menubutton1);
        // link=N opens a CheckListSubWebViewFragment over the page rather than a plain page.
        follow(page, "link=N");
        assertEquals(2, depth());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof CheckListSubWebViewFragment);
        assertEquals(PAGES + "Japanese/N/contents.html", loaded(page()));

        int loadsBefore = loads(page).size();
        click(R.id.navigationbar_left_item);
        assertEquals(1, depth());
        assertEquals(page, page());
        // Returning from the sub view shows the same web view again and sends it no new load.
        assertEquals(loadsBefore, loads(page).size());

        follow(page, "checkListAcher=fullText:sec1");
        assertEquals(PAGES + "Japanese/fullText/detailContents.html", loaded(page()));
        // Changing the language reloads the detail page in English. The back key then shows the
        // first page, which has also been reloaded in English.
        click(R.id.imageButton_changelanguage);
        assertEquals(PAGES + "English/fullText/detailContents.html", loaded(page()));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, depth());
        assertEquals(PAGES + "English/definitionOfExtrahepaticBiliaryTract/contents.html", loaded(page));
    }

    @Test
    public void subViewOfASubViewReturnsThroughItsParent() {
        start();
        click(R.id.imageButton_menubutton6);
        // link=Pre from the first checklist pushes a page, from which link=N opens a sub view at
        // depth 4.
        follow(open(R.id.imageButton_checklistmenubutton1), "link=Pre");
        FMNWebView pre = page();
        follow(pre, "link=N");
        assertEquals(4, depth());
        // Each back step pops one level and lands first on the Pre page.
        click(R.id.navigationbar_left_item);
        assertEquals(3, depth());
        assertEquals(pre, page());
        click(R.id.navigationbar_left_item);
        assertEquals(2, depth());
    }

    @Test
    public void sendMailFromAPageLeftMeanwhileSharesNothing() throws Exception {
        start();
        follow(open(R.id.imageButton_menubutton4), "send_mail");
        // The page is left after the timer has handed the share to the main thread.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // The page is left before the queued work runs; there is no idle, so the share is still
        // pending.
        view(R.id.navigationbar_left_item).performClick();
        // Steps the looper until the dialog closes.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, depth());
        // No toast and no started activity show that nothing was saved or shared.
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendMailSharesThePageAsPdf() throws Exception {
        ShadowChoreographer.setPaused(true);
        start();
        FMNWebView page = open(R.id.imageButton_menubutton4);
        follow(page, "send_mail");
        // Before the PDF is made, the page switches to the pdf stylesheet and a dialog shows.
        assertEquals("javascript:changeCss('../css/pdf.css')", loaded(page));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Waits for the toast that reports the saved file.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        File[] files = activity.getExternalCacheDir().listFiles();
        // Exactly one file is written to the external cache, and its first four bytes are %PDF.
        assertEquals(1, files.length);
        byte[] head = Arrays.copyOf(Files.readAllBytes(files[0].toPath()), 4);
        assertArrayEquals("%PDF".getBytes(), head);
        // The toast text is the file path followed by the app's Japanese saved message.
        assertEquals(files[0].getPath() + "を保存しました。", ShadowToast.getTextOfLatestToast());

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(Uri.fromFile(files[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Afterwards the page goes back to the stylesheet of the current font setting, and the
        // dialog is closed.
        assertEquals("javascript:changeCss('" + FMNSettingManager.sharedManager().cssFileName() + "')", loaded(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
