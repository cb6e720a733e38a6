/*
 * Drives in-page search in a target FMNWebView by evaluating named JavaScript functions. The
 * search action highlights every match of the typed text, previous and next step through the
 * matches, and close removes the highlights. A single instance is shared through sharedInstance,
 * and setTargetView must be called first; without a target, searching and stepping leave the page
 * untouched. Each button first acts on the web view and then notifies the optional delegate. The
 * keyboard follows the text field's focus, and the bar is removed through
 * removeSearchBarOnNavigation on close, on the back key and on destroy.
 */
package brilaria.com.btcc2015;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

public class SearchBarFragment
		extends FMNFragment
{
	private static final String	TAG							= "SearchBarFragment";
	/**
	 * Only this name lacks parentheses; the search call appends the quoted query, while the other
	 * three constants are complete calls.
	 */
	private static final String	JSFunctionOfHighlightAll	= "uiWebview_HighlightAllOccurencesOfString";
	private static final String	JSFunctionOfRemoveAllHighlights	= "uiWebview_RemoveAllHighlights()";
	private static final String	JSFunctionOfGoNext					= "goNext()";
	private static final String	JSFunctionOfGoPre					= "goPrev()";

	/**
	 * Nothing here resets this to null, so the same fragment, with its delegate and target, is
	 * returned on every later call.
	 */
	private static SearchBarFragment	instance			= null;

	private View								preButton;
	private View								nextButton;
	private View								closeButton;

	private EditText	searchTextField;

	private SearchBarDelegate		mDelegate;


	/**
	 * Null means the search, previous and next actions leave the page untouched.
	 */
	private FMNWebView						mTargetView;		// 検索対象View


	/*
	 * getInstance
	 * 
	 */
	public static SearchBarFragment sharedInstance()
	{
		// Created lazily on the first call.
		if(instance == null)
			instance = new SearchBarFragment();

		return instance;
	}

	/*
	 * Public Method
	 * 
	 */
	public <T extends SearchBarDelegate>void setDelegate(T searchBarDelegate)
	{
		mDelegate = searchBarDelegate;
	}

	public <T extends FMNWebView> void setTargetView(T targetView)
	{
		mTargetView = targetView;
	}

	/*
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.searchbar, container , false);

		// The empty listener makes the bar clickable, so taps on its background are consumed
		// instead of reaching views behind it.
		rootView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// 無効化
			}
		});

		preButton = rootView.findViewById(R.id.searchbar_prebutton);
		nextButton = rootView.findViewById(R.id.searchbar_nextbutton);
		closeButton = rootView.findViewById(R.id.searchbar_close);

		preButton.setOnClickListener(searchBarButtonItemClickListener);
		nextButton.setOnClickListener(searchBarButtonItemClickListener);
		closeButton.setOnClickListener(searchBarButtonItemClickListener);

		searchTextField = (EditText) rootView.findViewById(R.id.searchbar_editText);
		searchTextField.setOnEditorActionListener(onEditorSearchActionListener);
		searchTextField.setOnKeyListener(mOnKeyListener);

		// Gaining focus shows the soft keyboard and losing focus hides it.
		searchTextField.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
					hideKeyBoard();
				else
					showKeyBoard();
			}
		});

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// If the field gains focus here, the focus listener above shows the keyboard.
		searchTextField.requestFocus();
	}

	/*
	 * OnClickListener
	 *
	 */
	private View.OnClickListener	searchBarButtonItemClickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v){
													// The web view action runs first and the delegate is
													// notified after it, even when no target is set.
													if (v == preButton)
													{
														// 前へ
														preButtonAction();
														if (mDelegate != null) mDelegate.didClickPreButton();
													} else if (v == nextButton)
													{
														// 次へ
														nextButtonAction();
														if (mDelegate != null) mDelegate.didClickNextButton();
													} else if (v == closeButton)
													{
														// 閉じる
														closeButtonAction();
														if (mDelegate != null) mDelegate.didClickCloseButton();
													}

													// The action helpers already check for null, so this
													// check only logs the missing target.
													if (mTargetView == null)
													{
														FMNDebug.Log(TAG , "SearchBarのSearchTargetView未設定");
														return;
													}

												}
											};
    @Override
    public void onDestroy(){
    	super.onDestroy();
        // Clears the text on destroy, so the next use of the shared instance starts with an empty
        // field.
        searchTextField.setText("");
        removeSearchBarOnNavigation();
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener()
    {
        // A back key seen while the field has focus removes the bar; returning false leaves the
        // event unconsumed, so normal back handling still happens.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // 除外BackKey入力で強制的にSerachBar削除
            if (keyCode == KeyEvent.KEYCODE_BACK){
                removeSearchBarOnNavigation();
            }
            return false;
        }
    };

	private void preButtonAction()
	{
		if (mTargetView != null)
		{
			// goPrev and goNext take no arguments and step through the highlights made by the last
			// search.
			mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfGoPre);
		}
	}
	
	private void nextButtonAction()
	{
		if (mTargetView != null)
		{
			mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfGoNext);
		}		
	}
	
	private void closeButtonAction()
	{
		// The keyboard is hidden even without a target; clearing the text, removing highlights and
		// removing the bar happen only when a target is set.
		hideKeyBoard();

		if (mTargetView != null)
		{
			searchTextField.setText("");
			mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfRemoveAllHighlights);
            removeSearchBarOnNavigation();
		}
	}

	private void showKeyBoard()
	{
		if (searchTextField != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks for the keyboard to be shown.
			imm.showSoftInput(searchTextField, InputMethodManager.SHOW_FORCED);
		}
	}

	private void hideKeyBoard()
	{
		if (searchTextField != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the field's window token with no flags.
			imm.hideSoftInputFromWindow(searchTextField.getWindowToken(), 0);
		}
	}

	/**
	 * Each callback fires after the matching web view action.
	 */
	public interface SearchBarDelegate{
		void didClickPreButton();
		void didClickNextButton();
		void didClickCloseButton();
	}

	/*
     * SearchBar[検索]ボタン押下時のリスナ
     * 
     */
	private TextView.OnEditorActionListener	onEditorSearchActionListener	= new TextView.OnEditorActionListener() {
																			@Override
																			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
																				// Only the search IME action is consumed (returns
																				// true); any other action returns false and is left
																				// to default handling.
																				if (actionId == EditorInfo.IME_ACTION_SEARCH)
																				{
																					if (mTargetView != null)
                                                                                    {
                                                                                        // Empty text sends no query, but the keyboard is
                                                                                        // still hidden.
                                                                                        if(v.getText().length() > 0)
                                                                                        {
                                                                                            // JavaScript文字列リテラル用にエスケープ
                                                                                            String query = v.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
																						    // Backslashes are escaped before quotes so the
																						    // backslash added before a quote is not doubled. For
																						    // example, It's a\b becomes
																						    // uiWebview_HighlightAllOccurencesOfString('It\'s
																						    // a\\b').
																						    mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfHighlightAll + "('" + query + "')");
                                                                                        }
                                                                                        hideKeyBoard();
                                                                                    }
																					return true;
																				}

																				return false;
																			}
																		};
}
