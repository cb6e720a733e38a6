/*
 * WebView subclass that runs page scripts and links them to a delegate. Outside the layout editor,
 * each constructor enables JavaScript, installs FMNWebViewClient and registers a Java bridge. The
 * client classifies each clicked URL by the prefix after its '?' and lets the delegate decide
 * whether to block the load. After each page load it passes a CSS file name from the dataSource to
 * the page's changeCss. Helper methods run page functions through javascript: URLs, and results
 * come back through the bridge.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;
import manager.UrlLoadingStyleHelper;

public class FMNWebView extends WebView {
	
	private static final String JavascriptInterface = "JavascriptInterface";
	private static final String FunctionOfReturnElementTitle = "returnElementTitle";
	private static final String COMPONENT = "?";
	private static final String JAVASCRIPT = "javascript:";
	
	public static interface  FMNWebViewDataSource {
		
		public String loadCssWithFileName();
	}
	
	public static interface  FMNWebViewDelegate {

		public boolean shouldOverrideUrlLoading(FMNWebView fmnWebView, UrlLoadingStyleHelper helper);
		
		/*
		 * 網頁讀取結束
		 */
		public void onPageFinished(FMNWebView fmnWebView, String url);
		
		public void returnElementTitle(String title);
	}
	
	/**
	 * The first constant whose key prefixes the query wins, so declaration order settles
	 * overlapping keys. Other has an empty key, which every non-empty query starts with, so it
	 * catches the rest and must stay last.
	 */
	public enum UrlLoadingStyle
	{
		//"link="
		Link(Key.HTML_QUERY_LINK),
		//"browser="
		Browser(Key.HTML_QUERY_BROWSER),
		//"send_mail"
		SendMail(Key.HTML_QUERY_SEND_MAIL),
		//"reset_checklist"
		ResetCheckList(Key.HTML_QUERY_RESET_CHECKLIST),
		//"acher="
		Acher(Key.HTML_QUERY_ACHER),
		//"checklist="
		CheckList(Key.HTML_QUERY_CHECKLIST),
		//"checkListAcher="
		CheckListAcher(Key.HTML_QUERY_CHECKLIST_ACHER),
		//"mailto="
		MailTo(Key.HTML_QUERY_INTENT_MAIL),
		//"tel="
		Tel(Key.HTML_QUERY_INTENT_TEL),
		//"" other
		Other("");

		String mKey;
		
		UrlLoadingStyle(final String key) {
			mKey = key;
		}
		
		/**
		 * Example: for a constant with key K, 'page.html?Kabc' gives that style and subValue
		 * 'abc'; replace strips every occurrence of K, not only the leading one. With no '?', an
		 * empty query or a null url (the exception is printed), the helper comes back with
		 * whatever newInstance set.
		 */
		public static UrlLoadingStyleHelper findUrlStyleByString(final String url) {
			
			UrlLoadingStyleHelper styleHelper = UrlLoadingStyleHelper.newInstance();
			try {
				int queryIndex = url.indexOf(COMPONENT);
				
				if (-1 != queryIndex) {

					String query = url.substring(queryIndex + 1, url.length());
					FMNDebug.Log("UrlLoadingStyle", "query=" + query);

					for(UrlLoadingStyle style : UrlLoadingStyle.values()) {
						
						if ((null != query) && (query.length() > 0)) {
							FMNDebug.Log("UrlLoadingStyle", "style.mKey=" + style.mKey);
							
							if (query.startsWith(style.mKey)) {
								FMNDebug.Log("UrlLoadingStyle", "findUrlStyleByString=" + style);
								
								styleHelper.style = style;
								styleHelper.subValue = query.replace(style.mKey, "");
								FMNDebug.Log("UrlLoadingStyle", "subValue=" + styleHelper.subValue);
								return styleHelper;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return styleHelper;
		}
	}
	
	public FMNWebViewDataSource dataSource;
	public FMNWebViewDelegate delegate;

	public FMNWebView(Context context) {
		super(context);
		
		//輸出網頁中的Debug資訊
		if (!isInEditMode())
			init();
	}

	public FMNWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//輸出網頁中的Debug資訊
		if (!isInEditMode())
			init();
	}

	public FMNWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//輸出網頁中的Debug資訊
		if (!isInEditMode())
			init();
	}

	/**
	 * The bridge is registered under the name "JavascriptInterface", which the script built in
	 * getElementById calls; cache and history are cleared on every construction.
	 */
	private void init() {

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("utf-8");
		setWebViewClient(new FMNWebViewClient(this));
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				FMNDebug.Log("FMNWebview", cm.message() + "--From line "
						+ cm.lineNumber() + " of " + cm.sourceId());

				return true;
			}
		});
		
		clearCache(true);
    	clearHistory();
		
    	setDrawingCacheEnabled(true);
    	
		addJavascriptInterface(new JavascriptInterface(), JavascriptInterface);
    	
    	getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is page history; otherwise super handles it and the
		// activity receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes back in the page history while there is one.
			if (canGoBack()) {
				goBack();
				return true;
			}			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void loadFileWithName(String fileName) {
		// Nothing is inserted between directory and name, so 'about' becomes htmlDirectory()
		// followed by 'about.html'.
		super.loadUrl(FMNSettingManager.sharedManager().htmlDirectory() + fileName + ".html");
	}
	
	/**
	 * The client is detached before destroy so no more callbacks reach the delegate; the view
	 * cannot be used afterwards.
	 */
	public void destroyWebView() {
		stopLoading();
		setWebViewClient(null);
		destroy();
	}
	
	/**
	 * A javascript: URL runs the script in the current page, e.g. 'foo()' becomes
	 * 'javascript:foo()'; no result comes back to Java.
	 */
	public void stringByEvaluatingJavaScriptFunction(String functionName) {
		String jsString = JAVASCRIPT + functionName;
		
		loadUrl(jsString);
	}
	
	public void scrollToElementById(String elementAcher) {
		String jsFunctionName = String.format("scrollToIdElement('%s')", elementAcher);
		
		stringByEvaluatingJavaScriptFunction(jsFunctionName);
	}
	
	/**
	 * The result of the page's getElementById reaches Java later, through the bridge's
	 * returnElementTitle and then delegate.returnElementTitle, not as a return value.
	 */
	public void getElementById(String elementName) {
		String jsString = JAVASCRIPT + "JavascriptInterface.returnElementTitle(getElementById('"+ elementName +"'))";
		loadUrl(jsString);
	}
	
	public class FMNWebViewClient extends WebViewClient {

		private static final String TAG = "FMNWebViewClient";
		
		private FMNWebView mWebView;

		FMNWebViewClient() {
			
		}
		
		FMNWebViewClient(final FMNWebView _webview) {
			this();

			mWebView = _webview;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Without a delegate this returns false and the WebView loads the URL itself; a
			// delegate returns true to stop the load.
			return ((null != delegate) ?
					delegate.shouldOverrideUrlLoading(mWebView, UrlLoadingStyle.findUrlStyleByString(url)) :
					false);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			
			
			// Runs before the delegate callback on every finished page; an exception from the
			// dataSource is printed, and the delegate is still notified.
			if (null != dataSource) {
				
				try {
					String cssFileName = FMNWebView.this.dataSource.loadCssWithFileName();
					FMNDebug.Log(TAG, "cssFileName= " + cssFileName);
					view.loadUrl("javascript:changeCss('"+ cssFileName +"')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	        if (null != delegate) {
	        	delegate.onPageFinished(mWebView, url);
	        }
		}
	}
	
	private class JavascriptInterface {
		
		@android.webkit.JavascriptInterface
		public void returnElementTitle(String title) {
			
			if (null != delegate) {
				
				delegate.returnElementTitle(title);
			}
		}
	}
}
