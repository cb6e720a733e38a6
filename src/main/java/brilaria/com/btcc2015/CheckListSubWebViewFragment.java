/*
 * Shows one HTML file in an FMNWebView and turns link taps into navigation: some links push a
 * WebViewFragment, others add another instance of this class on top as a sub view. onCreate reads
 * the file name and optional anchor from the arguments. onCreateView binds the web view and starts
 * the load, and onPageFinished then scrolls to the anchor or copies the page title. Back actions
 * go to whichever parent is the target fragment, so a child sub view closes through its parent's
 * OnRemoveAddFragment. That method reloads the parent only if the language changed while the child
 * was shown.
 */
package brilaria.com.btcc2015;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;
import manager.FMNStringHelper;
import manager.UrlLoadingStyleHelper;

public class CheckListSubWebViewFragment extends FMNFragment implements FMNActivity.ToolBarDelegate, FMNActivity.NavigationBarButtonItemDelegate, FMNWebView.FMNWebViewDelegate, FMNWebView.FMNWebViewDataSource, FMNActivity.AddFragmentDelegate {

    private static final String TAG = "WebViewFragment";

    // NOTA BENE
    // setArguments() を使用してフラグメントの State に Bundle を追加する場合は、フラグメントの作成後であればいつでも呼び出すことができます（アクティビティに紐付け後は呼び出し禁止）。
    private static final String KEY_HTMLFILENAME = "KEYHTMLFILENAME";
    private static final String KEY_ACHER = "KEYACHER";

    private String mHtmlFileName;
    private String mAcher;

    private FMNWebView mWebView;

    // getTargetFragment を使用して、呼び出し先フラグメントへ結果（ユーザの選択）を返すように設定されているか？
    private NavigationPopViewControllerDelegate  delegate;
    /**
     * Set in onCreate when the target implements AddFragmentDelegate, as a parent does when it
     * creates this page with newInstanceOfSelfSubView; the back action then asks that parent to
     * remove this page.
     */
    private FMNActivity.AddFragmentDelegate addFragmentDelegate;

    /**
     * Lets a target fragment handle this page's back action itself; when set, it takes priority
     * over addFragmentDelegate and popFragment.
     */
    public interface NavigationPopViewControllerDelegate {
        void didTouchUpInsidePopButton();
    }

    private boolean doNotReload = false;

    /**
     * Language mode captured when a child sub view is added; OnRemoveAddFragment compares it with
     * the current mode.
     */
    private FMNSettingManager.LanguageMode languageModeForLocalCheck;


    /**
     * 引数をBundleに変換して返す。
     * @param htmlFileName htmlFileName
     * @param acher アンカー(要素ID)
     * @return Bundle
     */
    public static Bundle newArguments(String htmlFileName,String acher) {
        Bundle args = new Bundle();
        args.putString(KEY_HTMLFILENAME, htmlFileName);
        // A null anchor is stored as an empty string, so onCreate reads a non-null mAcher from any
        // Bundle built here.
        args.putString(KEY_ACHER, (acher == null)?"":acher);
        return args;
    }


    /**
     * フラグメントのインスタンスを取得する。
     * @param args Bundle
     */
    public static <T extends FMNFragment & NavigationPopViewControllerDelegate> CheckListSubWebViewFragment newInstance(Bundle args,T delegate) {
        CheckListSubWebViewFragment fragment = new CheckListSubWebViewFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(delegate, 0);
        return fragment;
    }


    /**
     * Has the same body as newInstance, and only the bound differs. Requiring AddFragmentDelegate
     * makes onCreate route this page's back action to the parent's OnRemoveAddFragment.
     */
    public static <T extends FMNFragment & FMNActivity.AddFragmentDelegate> CheckListSubWebViewFragment newInstanceOfSelfSubView(Bundle args,T delegate) {
        CheckListSubWebViewFragment fragment = new CheckListSubWebViewFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(delegate, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getArguments() must be non-null here, which both factories ensure by calling
        // setArguments right after construction.
        mHtmlFileName = getArguments().getString(KEY_HTMLFILENAME);
        mAcher = getArguments().getString(KEY_ACHER);


        // The two checks are independent, so a target implementing both interfaces fills both
        // fields; OnLeftButtonItemClick then prefers delegate.
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof  NavigationPopViewControllerDelegate) {
                delegate = (NavigationPopViewControllerDelegate) getTargetFragment();
            }

            if (getTargetFragment() instanceof FMNActivity.AddFragmentDelegate) {
                addFragmentDelegate = (FMNActivity.AddFragmentDelegate) getTargetFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FMNDebug.Log(TAG, "onResume");

        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (FMNWebView)rootView.findViewById(R.id.webView);
        mWebView.delegate = this;
        mWebView.dataSource = this;


        // Loads as soon as the view exists; reload requests made earlier are skipped by the null
        // check in webViewLoadRequest.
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


    private void webViewLoadRequest() {
        // Skips the load if the view is not created yet or no file name was given. Otherwise it
        // loads the same file again on every language change, font change or child removal.
        if (mWebView != null && mHtmlFileName != null) {
            mWebView.loadFileWithName(mHtmlFileName);
        }
    }


    @Override
    public void OnChangeLanguageListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnChangeFontSizeListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {
        // The back key takes the same path as the left navigation button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            OnLeftButtonItemClick();
        }
    }

    /**
     *    戻るボタンを押す。
     *    普通に考えるとpopFragmentすればいい
     *
     */
    @Override
    public void OnLeftButtonItemClick() {

        // Tries an explicit pop delegate first, then a parent that added this page, and otherwise
        // pops from the back stack.
        if (delegate != null ) {
            delegate.didTouchUpInsidePopButton();
        } else if (addFragmentDelegate != null ){
            addFragmentDelegate.OnRemoveAddFragment();
        } else {
            popFragment();
        }
    }

    @Override
    public void OnRightButtonItemClick() {
        // The search bar is a shared instance, so it is pointed at this page's web view each time
        // before being added.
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


    @Override
    public void OnRemoveAddFragment() {
        // Runs on the parent when a child sub view closes. Example: the child was added in
        // JAPANESE and the user switched to ENGLISH while it was shown, so the modes differ,
        // doNotReload is false and the page reloads. With no change, the reload is skipped and the
        // flag is cleared.
        doNotReload = (languageModeForLocalCheck == FMNSettingManager.sharedManager().languageMode);

        // Removes the child first, then takes back the toolbar and navigation callbacks that the
        // child claimed in its own onResume.
        popFragment();

        setToolBarDelegate(this);
        setNavigationBarDelegate(this);

        if (!doNotReload) {
            webViewLoadRequest();
        } else {
            doNotReload = false;
        }
    }

    /*
       WebViewDelegate, WebViewDataSource

     */

    @Override
    public String loadCssWithFileName() {
        return FMNSettingManager.sharedManager().cssFileName();
    }

    @Override
    public boolean shouldOverrideUrlLoading(FMNWebView view,UrlLoadingStyleHelper styleHelper) {
        // Every style returns true except ResetCheckList, which returns false; styles without a
        // case do nothing.
        boolean returnFlg = true;

        FMNDebug.Log("OverrideUrlLoading", "style=" + styleHelper.style);

        switch (styleHelper.style) {
            case Link:
                // The two query names open as a sub view whose back action returns here; any other
                // link is pushed. In both cases the file name is subValue + Key.HTML_CONTENTS.
                if(styleHelper.subValue.equals(Key.HTML_QUERY_N) || styleHelper.subValue.equals(Key.HTML_QUERY_PRE)){
                    addCheckListSubWebViewFragmentWithHtmlFileName(styleHelper.subValue + Key.HTML_CONTENTS,null);
                } else {
                    pushWebViewFragmentWithHtmlFileName(styleHelper.subValue + Key.HTML_CONTENTS,null);
                }

                break;
            case Browser:
                showUrlByBrowser(styleHelper.subValue);

                break;

            case ResetCheckList:
                returnFlg = false;
                break;
            case Acher:

                // subValue has the form name:anchor. For example "abc:sec2" pushes "abc" +
                // Key.HTML_CONTENTS_DETAIL scrolled to "sec2". Without a colon nothing is opened,
                // and text after a second colon is dropped.
                if(styleHelper.subValue.contains(SEPARATOR)){
                    String[] components = styleHelper.subValue.split(SEPARATOR);

                    pushWebViewFragmentWithHtmlFileName(components[0] + Key.HTML_CONTENTS_DETAIL,components[1]);
                }

                break;
            case CheckList:
                pushWebViewFragmentWithHtmlFileName(styleHelper.subValue + Key.HTML_CONTENTS_CHECKLIST,null);
                break;

            case CheckListAcher:

                // Uses the same name:anchor split as Acher, but the detail page is added as a sub
                // view instead of pushed.
                if(styleHelper.subValue.contains(SEPARATOR)){
                    String[] components = styleHelper.subValue.split(SEPARATOR);

                    addCheckListSubWebViewFragmentWithHtmlFileName(components[0] + Key.HTML_CONTENTS_DETAIL,components[1]);
                }

                break;
            default:
                break;
        }

        return returnFlg;
    }

    @Override
    public void returnElementTitle(final String title) {

        // 呼び出し元が他のスレッドからになる場合はrunOnUiThreadしないとダメ??
        runUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    /**
     * Passed to String.split, which treats it as a regular expression; ":" has no special meaning
     * there.
     */
    private static final String SEPARATOR = ":";

    /**
     * htmlFileNameを引数としてWebView用のFragmentをpushする。
     */
    private void pushWebViewFragmentWithHtmlFileName(String htmlFileName,String acher) {

        // Takes the shared search bar off the navigation bar before leaving this page.
        removeSearchBarOnNavigation();

        // pushしたい
        WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.newArguments(htmlFileName,acher),null);
        pushFragment(webViewFragment);

    }


    /**
     * 自身をaddする。
     */
    private void addCheckListSubWebViewFragmentWithHtmlFileName(String htmlFileName,String acher) {

        removeSearchBarOnNavigation();

        // Recorded for OnRemoveAddFragment, which compares it with the mode in force when the
        // child closes.
        languageModeForLocalCheck = FMNSettingManager.sharedManager().languageMode;


        Bundle newBundle = CheckListSubWebViewFragment.newArguments(htmlFileName, acher);
        // Passing this as target makes the child treat this page as its AddFragmentDelegate.
        CheckListSubWebViewFragment checkListSubWebViewFragment = CheckListSubWebViewFragment.newInstanceOfSelfSubView(newBundle,this);
        addFragment(checkListSubWebViewFragment);

    }


    @Override
    public void onPageFinished(FMNWebView view, String url) {

        // Matches the loaded name by last path component against three file kinds. The detail page
        // scrolls to the stored anchor, the contents and checklist pages take the document title,
        // and any other name changes nothing.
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
    }


}
