/*
 * Top-level menu screen with six image buttons. Five of them push a WebViewFragment for a fixed
 * HTML file key, and the sixth pushes the checklist menu fragment. Button and logo images come
 * from FMNSettingManager's language mode, read when the view is created and again when the toolbar
 * reports a language change. On every resume the fragment registers as both toolbar and navigation
 * bar delegate. It then takes those callbacks back whenever it returns to the front. Only the
 * language change and left navigation button callbacks do anything; the rest are empty.
 */
package brilaria.com.btcc2015;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;

import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;

public class PlaceholderFragment
		extends FMNFragment
		implements FMNActivity.ToolBarDelegate , FMNActivity.NavigationBarButtonItemDelegate
{

	private static final String	TAG				= "PlaceholderFragment";

	private ImageView			logoImageView;
	private ImageView			labelImage;
	private ImageButton			definitionOfExtrahepaticButton;
	private ImageButton			fullTextButton;
	private ImageButton			memberButton;
	private ImageButton			prefaceButton;
	private ImageButton			generalButton;
	private ImageButton			checkListMenu;




	/**
	 * Returns a new empty Bundle; the args parameter is not read.
	 */
	public static Bundle newArguments(Bundle args)
	{
		Bundle arguments = new Bundle();
		return arguments;
	}

	/**
	 * Request code 0 is stored with the target fragment; a null target is accepted and stored as
	 * is.
	 */
	public static <T extends Fragment> PlaceholderFragment newInstance(Bundle args , T target)
	{
		PlaceholderFragment fragment = new PlaceholderFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(target , 0);
		return fragment;
	}

	/*
	 * OnCreate
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/*
	 * OnCreateView
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_main , container , false);
		logoImageView = (ImageView) rootView.findViewById(R.id.imageView_logo);
		labelImage = (ImageView) rootView.findViewById(R.id.imageView_label);
		definitionOfExtrahepaticButton = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton1);
		fullTextButton = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton2);
		memberButton = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton3);
		prefaceButton = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton4);
		generalButton = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton5);
		checkListMenu = (ImageButton) rootView.findViewById(R.id.imageButton_menubutton6);

		definitionOfExtrahepaticButton.setOnClickListener(menuButtonOnClickListener);
		fullTextButton.setOnClickListener(menuButtonOnClickListener);
		memberButton.setOnClickListener(menuButtonOnClickListener);
		prefaceButton.setOnClickListener(menuButtonOnClickListener);
		generalButton.setOnClickListener(menuButtonOnClickListener);
		checkListMenu.setOnClickListener(menuButtonOnClickListener);

		// Must follow the lookups above, since it sets an image on every one of these views.
		changeLanguageMode();
		return rootView;
	}

	/*
	 * OnActivityCreated
	 * 
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		FMNDebug.Log(TAG , "onResume");

        // Registering on each resume, not once, lets this fragment take both delegate roles back
        // whenever it becomes visible again.
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);

	}

	/*
	 * OnAttach
	 * 
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	/*
	 * OnDetach
	 * 
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		FMNDebug.Log(TAG , "onDetach");
	}

	/*
	 * OnClickListener
	 * 
	 */

	private View.OnClickListener	menuButtonOnClickListener	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {

																// Buttons are matched by reference; each of the
																// first five maps to one Key file name constant.
																if (v == definitionOfExtrahepaticButton)
																{
																	// 肝外胆道の定義
																	pushWebViewFragmentWithHtmlFileName(Key.HTML_FILE_NAME_DEFINITION_OF_EXTRAHEPATIC_BILIARY_TRAC);

																} else if (v == fullTextButton)
																{
																	// 全体の目次
																	pushWebViewFragmentWithHtmlFileName(Key.HTML_FILE_NAME_FULL_TEXT);
																} else if (v == memberButton)
																{
																	// 作成委員
																	pushWebViewFragmentWithHtmlFileName(Key.HTML_FILE_NAME_MEMBER);
																} else if (v == prefaceButton)
																{
																	// 序文
																	pushWebViewFragmentWithHtmlFileName(Key.HTML_FILE_NAME_PREFACE);
																} else if (v == generalButton)
																{
																	// 一般臨床ガイドライン
																	pushWebViewFragmentWithHtmlFileName(Key.HTML_FILE_NAME_GENERAL_PRINCIPLES);
																} else if (v == checkListMenu)
																{
																	// チェックリストメニュー
																	// A null bundle is passed, so the checklist menu
																	// starts with no arguments.
																	CheckListMenuFragment checkListFragment = CheckListMenuFragment.newInstance(null, null);
																	pushFragment(checkListFragment);
																}
															}
														};

	/*
	 * Method
	 * 
	 */

	private void pushWebViewFragmentWithHtmlFileName(String _htmlFileName)
	{
		// The second argument and the target are both null, so the web view fragment gets only the
		// file name.
		Bundle newBundle = WebViewFragment.newArguments(_htmlFileName, null);
		WebViewFragment webViewFragment = WebViewFragment.newInstance(newBundle, null);

		pushFragment(webViewFragment);
	}

	private void changeLanguageMode()
	{
		// ENGLISH falls through into default, which only breaks, so it behaves the same as with a
		// break. Any other mode leaves all images as they are.
		switch (FMNSettingManager.sharedManager().languageMode)
		{
			case JAPANESE:
				logoImageView.setImageResource(R.drawable.logo);
				labelImage.setImageResource(R.drawable.label);
				definitionOfExtrahepaticButton.setImageResource(R.drawable.definition_of_extrahepatic_button);
				fullTextButton.setImageResource(R.drawable.full_text_button);
				memberButton.setImageResource(R.drawable.member_button);
				prefaceButton.setImageResource(R.drawable.preface_button);
				generalButton.setImageResource(R.drawable.general_button);
				checkListMenu.setImageResource(R.drawable.check_list_button);
				break;
			case ENGLISH:
				logoImageView.setImageResource(R.drawable.logo_en);
				labelImage.setImageResource(R.drawable.enlabel);
				definitionOfExtrahepaticButton.setImageResource(R.drawable.en_definition_of_extrahepatic_button);
				fullTextButton.setImageResource(R.drawable.en_full_text_button);
				memberButton.setImageResource(R.drawable.en_member_button);
				prefaceButton.setImageResource(R.drawable.en_preface_button);
				generalButton.setImageResource(R.drawable.en_general_button);
				checkListMenu.setImageResource(R.drawable.en_check_list_button);
			default:
				break;
		}
	}

	/*
	 * ToolBarDelegate
	 * 
	 */
	@Override
	public void OnChangeLanguageListener()
	{
		// Re-reads the mode, which MainActivity has already toggled before this call.
		changeLanguageMode();
	}

	/**
	 * The screen shows only images, so a font size change has nothing to resize here.
	 */
	@Override
	public void OnChangeFontSizeListener()
	{
	}

	/**
	 * MainActivity forwards the back key only to a CheckListSubWebViewFragment delegate, so this
	 * is not reached from there.
	 */
	@Override
	public void OnHardKeyBackClickListener(int _keyCode , KeyEvent _event)
	{
	}



	/*
	 * NavigationBarButtonItemDelegate
	 * 
	 */

	@Override
	public void OnLeftButtonItemClick()
	{
		// The left navigation button removes the top fragment from the stack.
		popFragment();
	}



	/**
	 * The right navigation button has no action on this screen.
	 */
	@Override
	public void OnRightButtonItemClick()
	{

	}

	/**
	 * Bar visibility changes need no response here.
	 */
	@Override
	public void OnNavigationDidAppear()
	{

	}

	@Override
	public void OnNavigationDidDisappear()
	{

	}
}
