package brilaria.com.btcc2015;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import common.FMNWebView;

import manager.FMNSettingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import shadows.ShadowCapturingWebView;

/**
 * Starts the app as its launcher does and drives it through its own views and its web views'
 * own client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {

    /** Keeps every URL that a web view loads, the script calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowCapturingWebView {
        /**
         * Kept in load order, script URLs included. The shadow reports only the latest URL, so
         * tests that count loads or check earlier ones read this list.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loads.add(url);
        }
    }

    static final String PAGES = "file:///android_asset/html/";

    MainActivity activity;

    @Before
    public void resetLanguage() {
        // FMNSettingManager is a static singleton that outlives each test.
        FMNSettingManager.sharedManager().languageMode = FMNSettingManager.LanguageMode.JAPANESE;
    }

    MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // The cast below fails if the manifest's launcher activity is not MainActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return activity;
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        // A click may post work to the main looper. Running that work here lets the next assertion
        // see its result.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int depth() {
        return activity.getCurrentBackStackCount();
    }

    String title() {
        return ((TextView) view(R.id.textView_navigationbar_title)).getText().toString();
    }

    static int imageOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The web view of the screen on top, the last one in the fragment container. */
    FMNWebView page() {
        ViewGroup container = view(R.id.container);
        // The last child is the one added most recently. An empty container gives null.
        return (FMNWebView) container.getChildAt(container.getChildCount() - 1);
    }

    static String loaded(FMNWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static List<String> loads(FMNWebView webView) {
        // This cast works only because the class's @Config installs RecordingWebView as the
        // WebView shadow.
        return ((RecordingWebView) Shadow.extract(webView)).loads;
    }

    /** Hands the link to the web view's own client, as a tap in the page does. */
    static boolean follow(FMNWebView webView, String query) {
        boolean handled = shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, PAGES + "page.html?" + query);
        idle();
        return handled;
    }

    /** Ends the page load as the renderer would. */
    static void finishLoad(FMNWebView webView) {
        // Reports the last loaded URL as finished. If a script URL was loaded after the page, that
        // script URL is passed instead of the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(webView));
        idle();
    }

    /** Opens a top menu section and returns its page. */
    FMNWebView open(int menuButton) {
        click(menuButton);
        return page();
    }
}
