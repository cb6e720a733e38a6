/*
 * Names and writes the exported file in the application's external cache directory. Each instance
 * fixes a timestamp name when constructed, with a .pdf extension on KITKAT and later and .png
 * before, so filePath, getFile and deletePdfCache of one instance all refer to the same file.
 * createPdfCacheWithBytes writes the given bytes unchanged, while the static createPdfFromView
 * draws a bitmap onto a single PDF page and writes it to any path.
 */
package manager;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import common.FMNDebug;

import brilaria.com.btcc2015.FMNAppDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * pdfとしてキャッシュを生成
 */
public class FMNFileHelper {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

    private String fileName;

    public FMNFileHelper() {
        String type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ".pdf" : ".png";

        // The name is 14 digits, year down to second, plus the extension; two helpers created in
        // the same second get the same name and write to the same file.
        fileName = dateFormat.format(Calendar.getInstance().getTime()) + type;
    }

    public String fileDirectory() {
        return FMNAppDelegate.sharedAppDelegate().getExternalCacheDir().getPath() + File.separator;
    }

    public String filePath() {
        return fileDirectory() + fileName;
    }

    /**
     * Overwrites any existing file and returns true only when both write and close succeed; errors
     * are printed, not thrown.
     */
    public boolean createPdfCacheWithBytes(byte[] bytes) {

        boolean result = false;

        File file = new File(filePath());

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            // Closed here as well, so that a failed close still gives false.
            out.close();

            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public File getFile() {
        return new File(filePath());
    }


    public boolean deletePdfCache() {
        File file = new File(filePath());
        // Returns false when there is nothing to delete or the delete fails.
        return file.delete();
    }

    public String getFileName() {
        return this.fileName;
    }

    public static boolean createPdfFromView(Bitmap srcBitmap, String filePath) {

        boolean result = false;

        PdfDocument document = new PdfDocument();

        // The page is exactly the bitmap's size, one PDF point per pixel, and numbered 1: a 432 by
        // 2400 bitmap gives a 432 by 2400 point page.
        PdfDocument.PageInfo.Builder pb = new PdfDocument.PageInfo.Builder(srcBitmap.getWidth(), srcBitmap.getHeight(), 1);
        PdfDocument.PageInfo pdfCanvas = pb.create();

        FMNDebug.Log("webview", "pdfCanvas=width=" + pdfCanvas.getPageWidth() + "  height=" + pdfCanvas.getPageHeight() + "  rect=" + pdfCanvas.getContentRect() + "  pageNum=" + pdfCanvas.getPageNumber());

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        PdfDocument.Page page = document.startPage(pdfCanvas);
        // A null source rectangle draws the whole bitmap into the page's content rectangle.
        page.getCanvas().drawBitmap(srcBitmap, null, pdfCanvas.getContentRect(), paint);

        document.finishPage(page);

        // save
        File saveFile = new File(filePath);
        // ファイルが存在しない場合
        if(!saveFile.exists()) {
            // Creates missing parent directories; a failed createNewFile is only printed, and the
            // write below still runs.
            saveFile.getParentFile().mkdirs();
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (FileOutputStream out = new FileOutputStream(saveFile)) {
            document.writeTo(out);
            out.close();

            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closed after the write attempt whether it succeeded or not.
        document.close();

        return result;
    }
}
