/*
 * Activity that shows the information HTML file in an FMNWebView, acts as both its delegate and
 * data source, and closes from the left navigation button. Link taps are handled by style: browser
 * links open externally, mail and phone links start compose or dial activities, and the reset
 * style returns false. onPageFinished copies the page title into the navigation bar text, and
 * onDestroy tears the web view down.
 */
package brilaria.com.btcc2015;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNWebView;

import java.util.List;

import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;
import manager.UrlLoadingStyleHelper;

public class InfomationActivity extends FMNActivity implements FMNWebView.FMNWebViewDelegate, FMNWebView.FMNWebViewDataSource {

    private static final String TAG = "InfomationActivity";

    private TextView        titleText;

    private ImageButton navigationLeftItem;
    private ImageView imageView;

    private FMNWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infomation);

        titleText = (TextView)findViewById(R.id.textView_navigationbar_title);

        webview =(FMNWebView)findViewById(R.id.webView);
        // Both are assigned before the load below is requested, so they are in place for that
        // load's callbacks.
        webview.delegate = this;
        webview.dataSource = this;

        webview.loadFileWithName(Key.HTML_FILE_NAME_INFORMATION);


        navigationLeftItem = (ImageButton)findViewById(R.id.imagebutton_leftbuttonitem);
        navigationLeftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissViewController();
            }
        });
    }

    @Override
    public String loadCssWithFileName() {
        return FMNSettingManager.sharedManager().cssFileName();
    }

    @Override
    public boolean shouldOverrideUrlLoading(FMNWebView view,UrlLoadingStyleHelper styleHelper) {

        // Every style returns true except ResetCheckList. Styles with no case here, such as Link,
        // do nothing and still return true.
        boolean returnFlg = true;

        FMNDebug.Log("OverrideUrlLoading","style=" + styleHelper.style);

        switch (styleHelper.style) {
            case Browser:
                showUrlByBrowser(styleHelper.subValue);
                break;

            case ResetCheckList:
                returnFlg = false;
                break;
            case MailTo:
                // The link value is put after "mailto:" and given to ACTION_SENDTO; it is started
                // only when some activity can take it.
                Uri uri = Uri.parse("mailto:" + styleHelper.subValue);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                if (it.resolveActivity(getPackageManager()) != null) startActivity(it);

                break;
            case Tel:
                Uri telUri = Uri.parse("tel:" + styleHelper.subValue);
                Intent tel = new Intent(Intent.ACTION_DIAL, telUri);

                // Dialing starts only if queryIntentActivities finds at least one activity for
                // ACTION_DIAL. Otherwise a cancellable alert is shown, with a single OK button
                // that dismisses it.
                final List<ResolveInfo> apps = getApplicationContext().getPackageManager().queryIntentActivities(tel, 0);
                int size = apps.size();
                if (size > 0) {
                    // 電話アプリに切り替わる
                    startActivity(tel);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("この端末では電話をかけることができません");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

                break;
            default:
                break;
        }

        return returnFlg;
    }

    @Override
    public void returnElementTitle(String title) {
    }
    @Override
    public void onPageFinished(FMNWebView view, String url) {
        // Once loading completes, the page title becomes the navigation bar text.
        titleText.setText(view.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the web view when the activity is destroyed.
        webview.destroyWebView();
    }

    /**
     * Posts finish() through runOnUiThread. When called on the UI thread, as from the button
     * listener, it runs at once.
     */
    private void dismissViewController(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfomationActivity.this.finish();
            }
        });

    }


}
