/*
 * Hosts the app's fragment stack under a toolbar and a navigation bar, and passes their button
 * clicks and the hardware back key to whichever fragments last registered as delegates. The bars
 * follow the back stack depth. changeBarStatus runs once at creation, again on every back stack
 * change, and after every toolbar click. At depth 0 the navigation bar is hidden and the left
 * toolbar button shows an information icon. Deeper, it shows a home icon and the navigation bar
 * appears. The language label always shows FMNSettingManager's current mode.
 */
package brilaria.com.btcc2015;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import common.FMNActivity;
import common.FMNFragment;

import manager.FMNSettingManager;

public class MainActivity
		extends FMNActivity
{
	@SuppressWarnings("unused")
	private final static String	TAG						= "MainActivity";

	/**
	 * A back stack count equal to this marks the top-level screen; both changeBarStatus and the
	 * left toolbar button compare against it.
	 */
	private final static int	TOPVIEWCOUNT			= 0;

	private View				navigationBar;
	private TextView			navigationBarTitleLabel;
	private ImageButton			navigationBarLeftButtonItem;
	private ImageButton			navigationBarRightButtonItem;

	private ImageButton			toolbarLeftItem;
	private ImageButton			changeLanguageButton;
	private ImageButton			changeFontSizeButton;
	private TextView			languageTextView;

	/**
	 * Null until a fragment registers; each call to the setter replaces the previous delegate, so
	 * only the most recent one gets toolbar and back-key events.
	 */
	private ToolBarDelegate					toolBarDelegate;
	private NavigationBarButtonItemDelegate	navigationBarDelegate;

	/*
	 * OnCreate
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they find nothing.
		setContentView(R.layout.activity_main);

		// NavigationBarContainersの設定
		{
			navigationBar = findViewById(R.id.navigationbar);
			navigationBarTitleLabel = (TextView) navigationBar.findViewById(R.id.textView_navigationbar_title);
			navigationBarLeftButtonItem = (ImageButton) navigationBar.findViewById(R.id.navigationbar_left_item);
			navigationBarRightButtonItem = (ImageButton) navigationBar.findViewById(R.id.navigationbar_right_item);

			navigationBarLeftButtonItem.setOnClickListener(navigationBarItemOnClickListener);
			navigationBarRightButtonItem.setOnClickListener(navigationBarItemOnClickListener);
		}

		// ToolBarContainersの設定
		{
			toolbarLeftItem = (ImageButton) findViewById(R.id.toobar_left_button);
			changeLanguageButton = (ImageButton) findViewById(R.id.imageButton_changelanguage);
			changeFontSizeButton = (ImageButton) findViewById(R.id.imageButton_changeFontSize);
			languageTextView = (TextView) findViewById(R.id.textView_changelanguage);

			toolbarLeftItem.setOnClickListener(toolbarItemOnClickListener);
			changeLanguageButton.setOnClickListener(toolbarItemOnClickListener);
			changeFontSizeButton.setOnClickListener(toolbarItemOnClickListener);
		}

		// Needs the bar views looked up above, so it must follow them; it sets the bar state
		// before the main fragment is added.
		changeBarStatus();
		addMainFragment();
    }

	/*
	 * ハードキーのonKeyDown。
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event)
	{
		// Back is handled here only when more than one entry is on the stack; at count 0 or 1 it
		// falls through to the default handling. When the delegate is a
		// CheckListSubWebViewFragment, the delegate decides what back does instead of a plain pop.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getCurrentBackStackCount() > 1)
		{
			// 現在のViewが「CheckListSubView」である。これはSearchViewが排出されていない状態
			// CheckListSubViewでの戻るボタンの処理はSearchViewと連動する必要がある
			if (toolBarDelegate != null && toolBarDelegate instanceof CheckListSubWebViewFragment)
				toolBarDelegate.OnHardKeyBackClickListener(keyCode , event);
			else
				popFragment();

			return false;
		}

		return super.onKeyDown(keyCode , event);
	}

	/*
	 * Public Method
	 * 
	 */
	public <T extends FMNFragment & ToolBarDelegate> void setToolBarDelegate(T _delegate)
	{
		// The type bound accepts only an FMNFragment that also implements ToolBarDelegate.
		this.toolBarDelegate = _delegate;
	}

	public <T extends FMNFragment & NavigationBarButtonItemDelegate> void setNavigationBarDelegate(T _delegate)
	{
		this.navigationBarDelegate = _delegate;
	}

	public  void setTitle(String _title)
	{
		// The title is written only while the navigation bar is visible; a title set at depth 0,
		// when the bar is gone, is dropped and not replayed later.
		if (navigationBarTitleLabel != null && navigationBar != null && navigationBar.getVisibility() == View.VISIBLE)
		{
			navigationBarTitleLabel.setText(_title);
		}
	}

	public void navigationBarRightButtonItemAction()
	{
		// Reinstalls the shared listener, so clicks on this button again route through
		// navigationBarDelegate.
		if (navigationBarRightButtonItem != null)
			navigationBarRightButtonItem.setOnClickListener(navigationBarItemOnClickListener);
	}

	public void navigationBarLeftButtonItemAction()
	{
		if (navigationBarLeftButtonItem != null)
			navigationBarLeftButtonItem.setOnClickListener(navigationBarItemOnClickListener);
	}

	/*
	 * Method
	 *
	 */
	private void presentInformationActivity()
	{
		// runOnUiThread lets callers on any thread use this; on the UI thread the Runnable runs at
		// once.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// 情報表示アクティビティへの遷移
				Intent informationActivity = new Intent(MainActivity.this , InfomationActivity.class);
				startActivity(informationActivity);
			}
		});

	}

	/**
	 * The count argument is not needed because changeBarStatus reads the current count itself.
	 */
	@Override
	protected void OnBackStackChangedListener(int _currentBackStackEntryCount)
	{
		changeBarStatus();
	}


	private void changeBarStatus(){
		// Trace: at count 0 the icon is information and the bar is gone; at count 1 the icon is
		// home, the bar is visible and the right item invisible; at count 3 the right item is
		// visible too.
		if (getCurrentBackStackCount() == TOPVIEWCOUNT)
		{
			// TopLevelView

			//toolbar
			toolbarLeftItem.setImageResource(R.drawable.infomation_button);

			//navigationbar
			navigationBar.setVisibility(View.GONE);
			if (navigationBarDelegate != null)
				navigationBarDelegate.OnNavigationDidDisappear();
		} else
		{
			// not TopLevelView

			//toolbar
			toolbarLeftItem.setImageResource(R.drawable.home_button);

			//navigationbar
			if (getCurrentBackStackCount() < 2)
				navigationBarRightButtonItem.setVisibility(View.INVISIBLE);
			else
				navigationBarRightButtonItem.setVisibility(View.VISIBLE);
			navigationBar.setVisibility(View.VISIBLE);

			if (navigationBarDelegate != null)
				navigationBarDelegate.OnNavigationDidAppear();
		}

		// Runs in both branches, so the label matches the mode after the language button toggles
		// it.
		languageTextView.setText(FMNSettingManager.sharedManager().languageModeString());

	}

	/*
	 * OnClickListener
	 * 
	 */
	private View.OnClickListener	navigationBarItemOnClickListener	= new View.OnClickListener() {

																	@Override
																	public void onClick(View v){
																		// Buttons are matched by reference; clicks do
																		// nothing while no navigation delegate is
																		// registered.
																		if (v == navigationBarLeftButtonItem)
																		{
																			// 左ボタン
																			if (navigationBarDelegate != null)
																				navigationBarDelegate.OnLeftButtonItemClick();
																		} else if	(v == navigationBarRightButtonItem)
																		{
																			// 右ボタン
																			if (navigationBarDelegate != null)
																				navigationBarDelegate.OnRightButtonItemClick();
																		}
																	}
																};

	private View.OnClickListener toolbarItemOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// At the top level the left toolbar button opens InfomationActivity; at any deeper
			// level it calls dismissFragment instead.
			if (v == toolbarLeftItem)
			{
				if (getCurrentBackStackCount() == TOPVIEWCOUNT)
                {
                    // TopView
                    presentInformationActivity();
                }
				else
				{
					// not TopView
					dismissFragment();
				}

			} else if (v == changeLanguageButton)
			{
				// The setting is toggled before the delegate is told, so the delegate reads the
				// new mode.
				FMNSettingManager.sharedManager().changeLanguageMode();
				// ツールバーの言語変更
				if (toolBarDelegate != null)
					toolBarDelegate.OnChangeLanguageListener();
			} else if (v == changeFontSizeButton)
			{
				FMNSettingManager.sharedManager().changeFontSize();
				if (toolBarDelegate != null)
					toolBarDelegate.OnChangeFontSizeListener();
			}

			// Runs after every toolbar click, so the icon, navigation bar and language label
			// reflect the new state.
			changeBarStatus();
		}
	};
}
