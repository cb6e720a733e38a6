/*
 * Shows one HTML page, named in the fragment arguments, in an FMNWebView and acts as that view's
 * delegate and data source. The page is loaded when the view is created and reloaded after
 * language or font-size changes. When loading finishes, the fragment scrolls to the acher element
 * or takes the page title. Taps on special URLs arrive in shouldOverrideUrlLoading, which pushes
 * another WebViewFragment, adds a CheckListSubWebViewFragment, opens a browser or starts the mail
 * export. The export shares handler, timer and progressDialog with SendMailTask: the stylesheet is
 * swapped, a second later the page is saved to a file and offered to a sharing app, and then the
 * normal stylesheet is restored.
 */
package brilaria.com.btcc2015;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

import java.util.Timer;
import java.util.TimerTask;

import manager.FMNBitmapHelper;
import manager.FMNFileHelper;
import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;
import manager.FMNStringHelper;
import manager.UrlLoadingStyleHelper;

public class WebViewFragment extends FMNFragment implements
        FMNActivity.ToolBarDelegate,
        FMNActivity.NavigationBarButtonItemDelegate,
        FMNWebView.FMNWebViewDelegate,
        FMNWebView.FMNWebViewDataSource,
        CheckListSubWebViewFragment.NavigationPopViewControllerDelegate {

    private static final String TAG = "WebViewFragment";

    private static final String KEY_HTMLFILENAME = "KEYHTMLFILENAME";
    private static final String KEY_ACHER = "KEYACHER";

    /**
     * Splits a sub-value into page prefix and acher: "fullText:s2" opens "fullText/detailContents"
     * with acher "s2", and any parts after a second colon are ignored.
     */
    private static final String SEPARATOR = ":";

    private String mHtmlFileName;
    private String mAcher;
    private FMNWebView mWebView;

    /**
     * Created on the first SendMail tap and then kept; SendMailTask posts all its work back to
     * this handler.
     */
    private Handler handler;
    private Timer timer;
    /**
     * Shown while an export runs and dismissed by SendMailTask.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in didTouchUpInsidePopButton when the language has not changed and cleared again in that
     * same call, so it is false between calls.
     */
    private boolean doNotReload = false;

    /**
     * Builds the bundle that onCreate reads; a null acher is stored as an empty string.
     */
    public static Bundle newArguments(String htmlFileName, String acher) {
        Bundle args = new Bundle();
        args.putString(KEY_HTMLFILENAME, htmlFileName);
        args.putString(KEY_ACHER, acher == null ? "" : acher);

        return args;
    }

    /**
     * The delegate becomes the target fragment with request code 0; pushes from this class pass
     * null, so those children have no target.
     */
    public static <T extends Fragment> WebViewFragment newInstance(Bundle args, T delegate) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        fragment.setTargetFragment(delegate, 0);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here, which holds for instances made by newInstance, since
        // it always sets the bundle.
        mHtmlFileName = getArguments().getString(KEY_HTMLFILENAME);
        mAcher = getArguments().getString(KEY_ACHER);
    }

    @Override
    public void onResume() {
        super.onResume();

        FMNDebug.Log(TAG, "onResume");

        // Registered on every resume rather than once, so this fragment becomes the delegate again
        // whenever it returns to the foreground.
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        mWebView = (FMNWebView) rootView.findViewById(R.id.webView);

        mWebView.delegate = this;
        mWebView.dataSource = this;

        // Loads the page each time the view is rebuilt, for example when the fragment comes back
        // from the back stack.
        webViewLoadRequest();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // ToolBarDelegate
    private void webViewLoadRequest() {
        // Does nothing before onCreateView has set mWebView or when no file name was given.
        if (mWebView != null && mHtmlFileName != null) mWebView.loadFileWithName(mHtmlFileName);
    }

    @Override
    public void OnChangeLanguageListener() {
        // Reloads the same file name; a font-size change uses the same reload.
        webViewLoadRequest();
    }

    @Override
    public void OnChangeFontSizeListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {
    }


    // NavigationBarButtonItemDelegate
    // 戻る動作
    @Override
    public void OnLeftButtonItemClick() {
        this.popFragment();
    }

    // 検索タップ
    @Override
    public void OnRightButtonItemClick() {
        // The search bar is a shared instance, so it is pointed at this fragment's web view before
        // being shown.
        SearchBarFragment searchBar = SearchBarFragment.sharedInstance();
        searchBar.setTargetView(mWebView);

        addSearchBarOnNavigation();
    }

    @Override
    public void OnNavigationDidAppear() {
    }

    @Override
    public void OnNavigationDidDisappear() {
    }


    /**
     * Language mode recorded when a checklist sub-fragment is added; null until the first add.
     */
    private FMNSettingManager.LanguageMode languageModeForLocalCheck;

    @Override
    public void didTouchUpInsidePopButton() {

        // JAPANESE at add and JAPANESE at pop makes this true and skips the reload; JAPANESE then
        // ENGLISH makes it false and the page reloads.
        doNotReload = languageModeForLocalCheck == FMNSettingManager.sharedManager().languageMode;

        this.popFragment();
        // Reclaims both delegates right after the pop.
        this.setToolBarDelegate(this);
        this.setNavigationBarDelegate(this);

        // 言語の切り替えを行っているかいないか
        if (!doNotReload) {
            this.webViewLoadRequest();
        } else {
            doNotReload = false;
        }
    }

    // Webview delegate & datasource
    @Override
    public String loadCssWithFileName() {
        return FMNSettingManager.sharedManager().cssFileName();
    }

    /*
        url load : javascript -> webview -> override時呼ばれる
     */
    @Override
    public boolean shouldOverrideUrlLoading(FMNWebView view, UrlLoadingStyleHelper styleHelper) {

        // Only ResetCheckList returns false; every other style, including unmatched ones, returns
        // true.
        boolean result = true;

        switch (styleHelper.style) {
            case Acher:
                if (styleHelper.subValue.contains(SEPARATOR)) {
                    String[] components = styleHelper.subValue.split(SEPARATOR);
                    pushWebViewFragmentWithHtmlFileName(components[0] + Key.HTML_CONTENTS_DETAIL, components[1]);
                }
                break;

            case Link:
                // The N and Pre pages open as a checklist sub-fragment: subValue "N" becomes
                // "N/contents", while any other value, such as "preface", is pushed as
                // "preface/contents".
                if (styleHelper.subValue.equals(Key.HTML_QUERY_N)
               || styleHelper.subValue.equals(Key.HTML_QUERY_PRE)) {
                    addCheckListSubWebViewFragmentWithHtmlFileName(styleHelper.subValue + Key.HTML_CONTENTS,  null);
                } else {
                    pushWebViewFragmentWithHtmlFileName(styleHelper.subValue + Key.HTML_CONTENTS,  null);
                }
                break;

            case Browser:
                showUrlByBrowser(styleHelper.subValue);
                break;

            case SendMail:
                // The dialog, handler and timer are each made only when missing; new Handler()
                // binds to the looper of the calling thread, which is where SendMailTask later
                // runs its work.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                if (handler == null) {
                    handler = new Handler();
                }
                // One timer thread per fragment, cancelled in onDestroy.
                if (timer == null) {
                    timer = new Timer();
                }
                progressDialog.show();

                // css書き換え
                view.loadUrl("javascript:changeCss('" + Key.CSS_PDF_FILE_NAME + "')");

                // The capture runs 1000 ms later on the timer's thread, after the stylesheet
                // change sent just before; the task itself only posts back to the handler.
                timer.schedule(new SendMailTask(view), 1000);

                break;

            case ResetCheckList:
                result = false;

                break;

            case CheckList:
                // For example subValue "abc" opens "abc/checkList" as a new WebViewFragment.
                pushWebViewFragmentWithHtmlFileName(styleHelper.subValue  + Key.HTML_CONTENTS_CHECKLIST, null);
                break;

            case CheckListAcher:
                // Same split as the Acher case, but the detail page opens as a checklist
                // sub-fragment instead of being pushed.
                if (styleHelper.subValue.contains(SEPARATOR)) {
                    String[] components = styleHelper.subValue.split(SEPARATOR);
                    addCheckListSubWebViewFragmentWithHtmlFileName(components[0] + Key.HTML_CONTENTS_DETAIL, components[1]);
                }
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public void returnElementTitle(final String title) {
        // The title is applied through runUiThread rather than set directly from this callback.
        this.runUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    private void pushWebViewFragmentWithHtmlFileName(String htmlFileName, String acher) {
        // Every navigation from here removes the search bar first.
        removeSearchBarOnNavigation();

        WebViewFragment fragment = newInstance(newArguments(htmlFileName, acher), null);
        pushFragment(fragment);
    }

    private void addCheckListSubWebViewFragmentWithHtmlFileName(String htmlFileName, String acher) {
        removeSearchBarOnNavigation();

        // Recorded before adding the sub-fragment so didTouchUpInsidePopButton can tell whether
        // the language changed while it was shown.
        languageModeForLocalCheck = FMNSettingManager.sharedManager().languageMode;

        Bundle newBundle = CheckListSubWebViewFragment.newArguments(htmlFileName, acher);
        CheckListSubWebViewFragment fragment = CheckListSubWebViewFragment.newInstance(newBundle, this);

        addFragment(fragment);
    }

    @Override
    public void onPageFinished(FMNWebView view, String url) {
        // Only the last path segment decides the page kind: "fullText/detailContents" gives
        // "detailContents", which matches HTML_CONTENTS_DETAIL and scrolls to mAcher; "/contents"
        // and "/checkList" pages take their title from the web view, and any other name does
        // neither.
        if (FMNStringHelper.lastPathComponent(Key.HTML_CONTENTS_DETAIL).equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            view.getElementById(mAcher);
            view.scrollToElementById(mAcher);
        } else if (FMNStringHelper.lastPathComponent(Key.HTML_CONTENTS).equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            setTitle(view.getTitle());
        } else if (FMNStringHelper.lastPathComponent(Key.HTML_CONTENTS_CHECKLIST).equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            setTitle(view.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is set only in onCreateView, which a fragment restored in the back stack may
        // never have reached.
        if (mWebView != null) mWebView.destroyWebView();
        // Cancelling the timer drops a SendMailTask still waiting out its delay.
        if (timer != null) timer.cancel();
    }


    /**
     * Runs on the timer thread but does all its work in a runnable posted to the fragment's
     * handler.
     */
    public class SendMailTask extends TimerTask {

        /**
         * Built when the task is scheduled, so the timestamped file name is fixed then, and the
         * same path is used for writing, scanning, the message and the share intent.
         */
        final FMNFileHelper fileHelper = new FMNFileHelper();

        private FMNWebView webView;

        public SendMailTask(FMNWebView webView) {
            super();
            this.webView = webView;
        }

        private boolean createFile() {

            boolean result;

            // KITKAT and later get a one-page PDF of the 40% scaled capture; older versions get
            // PNG bytes, matching the .pdf or .png extension FMNFileHelper chose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Bitmap bitmap = FMNBitmapHelper.getWebViewToBitmap(webView);

                FMNDebug.Log("webview", "contentWidth=" + bitmap.getWidth());
                FMNDebug.Log("webview", "contentHeight=" + bitmap.getHeight());
                result = FMNFileHelper.createPdfFromView(bitmap, fileHelper.filePath());
            } else {
                final byte[] data = FMNBitmapHelper.getWebViewBinaryData(webView, getResources().getDisplayMetrics().densityDpi);
                result = fileHelper.createPdfCacheWithBytes(data);
            }

            return result;
        }

        private String getFileType() {
            // Uses the same SDK test as the file extension, so the scan and the share describe the
            // file that was written.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "application/pdf" : "image/png";
        }

        @Override
        public void run() {
            handler.post(new Runnable() { // メインスレッドに処理を渡すハンドラ
                public void run() {
                    // create file, unless the fragment has left its activity meanwhile
                    if (isAdded() && createFile()) {
                        // SDカードの保存フォルダを最新化
                        MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                                new String[]{fileHelper.filePath()},
                                new String[]{getFileType()},
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    //スキャンが完了したら呼ばれる
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                }
                        );

                        String msg = fileHelper.filePath() + "を保存しました。";
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        // 共有アプリを開く
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType(getFileType());
                        // The share intent points at the file by file URI and grants read
                        // permission to the receiving app.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileHelper.getFile()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intent);
                    }

                    // css書き換え
                    String cssFileName = loadCssWithFileName();
                    // Restored even when the fragment was detached or the file could not be
                    // written.
                    webView.loadUrl("javascript:changeCss('" + cssFileName + "')");

                    // Nulled after dismissal so the next SendMail tap creates a fresh dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }
}
