/*
 * Stand-in for the host's web renderer, used only under Robolectric: no page is drawn there, so
 * WebView.capturePicture() gives a blank picture of the display's size. All else is Robolectric's
 * own ShadowWebView.
 */
package shadows;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowCapturingWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    /**
     * Always blank white at the display's size; a real WebView captures the rendered page.
     */
    @Implementation
    protected Picture capturePicture() {
        DisplayMetrics metrics = webView.getResources().getDisplayMetrics();
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(metrics.widthPixels, metrics.heightPixels);
        canvas.drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}
