/*
 * Reaches the information screen from the top menu's left toolbar button, checks that the started
 * intent names InfomationActivity, and builds that activity from the intent. It then drives the
 * activity's web view links for the browser, mail and phone. Mail and phone links start an
 * activity only after the shadow package manager has an app that resolves them; with no dialer an
 * alert is shown instead. The left navigation button finishes the screen.
 */
package brilaria.com.btcc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import common.FMNWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InfomationActivityTest extends AppTest {

    @Test
    public void homeAtTheTopOpensTheInformationScreenAndItsLinks() {
        start();
        click(R.id.toobar_left_button);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfomationActivity.class.getName(), started.getComponent().getClassName());
        InfomationActivity info = Robolectric.buildActivity(InfomationActivity.class, started).setup().get();

        FMNWebView page = info.findViewById(R.id.webView);
        // The page comes from the Japanese folder because resetLanguage sets Japanese before each
        // test.
        assertEquals(PAGES + "Japanese/infomation/contents.html", loaded(page));
        finishLoad(page);
        // Once the load finishes, the navigation title takes the page's title.
        assertEquals(page.getTitle(), ((TextView) info.findViewById(R.id.textView_navigationbar_title)).getText().toString());

        follow(page, "browser=https://www.example.com/");
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), browser.getData());

        follow(page, "mailto=info@example.com");
        // No app resolves the mailto SENDTO intent yet, so nothing is started.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@example.com")), app("mailer"));
        follow(page, "mailto=info@example.com");
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:info@example.com"), mail.getData());

        follow(page, "tel=0300000000");
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        // With no app to dial, an alert appears whose title is the app's Japanese message and
        // nothing is started.
        assertEquals("この端末では電話をかけることができません",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0300000000"));
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(dial, app("dialer"));
        follow(page, "tel=0300000000");
        // Once a dialer resolves the intent, the tel link starts an activity carrying the same tel
        // URI.
        assertEquals(dial.getData(), shadowOf(info).getNextStartedActivity().getData());

        info.findViewById(R.id.imagebutton_leftbuttonitem).performClick();
        idle();
        assertTrue(info.isFinishing());
    }

    /**
     * Builds a minimal ResolveInfo with a made-up package and activity name, which is enough for
     * the shadow package manager to treat the intent as resolvable.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = name;
        app.activityInfo.name = name;
        return app;
    }
}
