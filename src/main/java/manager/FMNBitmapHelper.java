/*
 * Turns the whole content of a WebView into image data for export. capturePicture records the
 * content, pictureToBitmap draws that recording into a bitmap of the same size, and the result is
 * either compressed to PNG bytes or scaled to 40% for placing in a PDF. All methods are static and
 * keep no state between calls.
 */
package manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.webkit.WebView;

import common.FMNDebug;

import java.io.ByteArrayOutputStream;

/**
 * for print webview
 */
public class FMNBitmapHelper {

    // image
    private static double BASE_DPI = 200;

    private static double A4WIDTH = 1654.0;
    private static double A4HEIGHT = 2339.0;

    /**
     * ビットマップに格納された画像をバイナリに変換します
     * @param bitmap 元となるビットマップ
     * @return バイナリ
     */
    public static byte[] encodeBinarizeOfBitmap(Bitmap bitmap) {
        // A null bitmap gives null rather than an empty array.
        if (bitmap == null) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imgByteArray = baos.toByteArray();

        return imgByteArray;
    }

    /*
        Picture to Bitmap
     */
    private static Bitmap pictureToBitmap(Picture picture) {
        PictureDrawable pictureDrawable = new PictureDrawable(picture);

        // The bitmap takes the picture's full intrinsic size at 4 bytes per pixel, so a 1000 by
        // 5000 page needs about 20 MB.
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                pictureDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());

        return bitmap;
    }


    /**
     * WebViewの内容をPNGのバイナリとして取得します.
     * @param webview
     * @return PNGのバイナリ
     */
    public static byte[] getWebViewBinaryData(WebView webview) {
        Picture picture = webview.capturePicture();

        Bitmap bitmap = pictureToBitmap(picture);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        byte[] data = outStream.toByteArray();

        return data;
    }

    public static byte[] getWebViewBinaryData(WebView webView, int dpi) {
        return getWebViewBinaryData(webView);
    }

    /**
     * WebViewのスクショを取得します
     * @param webview
     * @return bitmap image on webview
     */
    public static Bitmap getWebViewToBitmap(WebView webview) {
        Picture picture = webview.capturePicture();

        Bitmap bitmap = pictureToBitmap(picture);
        FMNDebug.Log("webview", "origin contentWidth=" + bitmap.getWidth());
        FMNDebug.Log("webview", "origin contentHeight=" + bitmap.getHeight());

        Bitmap resizeBitmap = scaleBitmap(bitmap);

        FMNDebug.Log("webview", "resize contentWidth=" + resizeBitmap.getWidth());
        FMNDebug.Log("webview", "resize contentHeight=" + resizeBitmap.getHeight());

        return resizeBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bmpSrc) {
        Matrix matrix = new Matrix(); // 変換行列インスタンスを生成
        // Both sides shrink to 40%, so a 1080 by 6000 capture becomes 432 by 2400; the true flag
        // below turns on filtering while scaling.
        matrix.postScale(0.40f, 0.40f); // 行列に40%スケーリング指示を追加

        // スケーリングの変換行列で元Bitmapから変換作成
        Bitmap cvtBitmap = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(), bmpSrc.getHeight(), matrix, true);

        return cvtBitmap;
    }
}
