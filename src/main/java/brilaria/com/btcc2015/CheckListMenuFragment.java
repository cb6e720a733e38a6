/*
 * Shows a menu of four image buttons, and tapping one pushes a WebViewFragment for a checklist
 * HTML file built from that button. onCreateView looks up the buttons, binds all four to one
 * shared listener, then applies the current language's title and button images. The same update
 * runs again when the language changes. onResume re-registers this fragment for toolbar and
 * navigation bar callbacks, and the left bar button pops it.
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

import common.FMNActivity;
import common.FMNFragment;

import manager.FMNSettingManager;
import manager.FMNSettingManager.Key;
import manager.FMNStringHelper;

public class CheckListMenuFragment extends FMNFragment implements FMNActivity.ToolBarDelegate,  FMNActivity.NavigationBarButtonItemDelegate {

    private static final String TAG = "CheckListMenuFragment";

    /**
     * Suffixes the click listener adds to the file name. They do not follow button order: button 1
     * adds "3", button 2 adds "1", button 3 adds "2" and button 4 adds "4".
     */
    private static final String TAG_Content1Button = "3";
    private static final String TAG_Content2Button = "1";
    private static final String TAG_Content3Button = "2";
    private static final String TAG_Content4Button = "4";

    private ImageButton   content1Button;

    private ImageButton   content2Button;

    private ImageButton   content3Button;

    private ImageButton   content4Button;


    public static Bundle newArguments(Bundle argumentData) {
        Bundle args = new Bundle();
        return args;
    }

    public static <T extends Fragment> CheckListMenuFragment newInstance(Bundle args, T delegate) {
        CheckListMenuFragment fragment = new CheckListMenuFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(delegate, 0);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_check_list_menu, container, false);

        content1Button         = (ImageButton)rootView.findViewById(R.id.imageButton_checklistmenubutton1);

        content2Button         = (ImageButton)rootView.findViewById(R.id.imageButton_checklistmenubutton2);

        content3Button         = (ImageButton)rootView.findViewById(R.id.imageButton_checklistmenubutton3);

        content4Button         = (ImageButton)rootView.findViewById(R.id.imageButton_checklistmenubutton4);

        // The shared listener tells the buttons apart by comparing against these fields, so the
        // fields must be set before any click arrives.
        content1Button.setOnClickListener(menuButtonOnClickListener);
        content2Button.setOnClickListener(menuButtonOnClickListener);
        content3Button.setOnClickListener(menuButtonOnClickListener);
        content4Button.setOnClickListener(menuButtonOnClickListener);

        // Must come after the lookups above, because it sets images on all four button fields; it
        // also sets the navigation title.
        changeLanguageMode();

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from a pushed page, so the toolbar and
        // navigation bar callbacks below are routed to this fragment again.
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * new をしてpush
     * @param htmlFileName htmlFileName
     * @param acher アンカー(要素ID)
     */
    private void pushWebViewFragmentWithHtmlFileName(String htmlFileName,String acher) {

        // pushしたい
        WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.newArguments(htmlFileName,acher),null);
        pushFragment(webViewFragment);

    }

    /**
     * Any language mode other than JAPANESE or ENGLISH keeps whatever images the buttons already
     * show.
     */
    private void changeLanguageMode() {
        setTitle(FMNSettingManager.sharedManager().checkListTitle());

        switch (FMNSettingManager.sharedManager().languageMode) {
            case JAPANESE:
                content1Button.setImageResource(R.drawable.check_button1);
                content2Button.setImageResource(R.drawable.check_button2);
                content3Button.setImageResource(R.drawable.check_button3);
                content4Button.setImageResource(R.drawable.check_button4);
                break;
            case ENGLISH:
                content1Button.setImageResource(R.drawable.en_check_button1);
                content2Button.setImageResource(R.drawable.en_check_button2);
                content3Button.setImageResource(R.drawable.en_check_button3);
                content4Button.setImageResource(R.drawable.en_check_button4);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChangeLanguageListener() {
        changeLanguageMode();
    }

    @Override
    public void OnChangeFontSizeListener() {
    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {

    }

    @Override
    public void OnLeftButtonItemClick() {
        popFragment();
    }

    @Override
    public void OnRightButtonItemClick() {

    }

    @Override
    public void OnNavigationDidAppear() {
        // Resets the title each time the navigation bar reports this fragment as shown, taking the
        // check list title from the settings in force at that moment.
        setTitle(FMNSettingManager.sharedManager().checkListTitle());
    }

    @Override
    public void OnNavigationDidDisappear() {
    }

    private View.OnClickListener menuButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The name is built as base, then suffix, then checklist part. For content1Button it
            // is lastPathComponent(Key.HTML_CONTENTS) + "3" + Key.HTML_CONTENTS_CHECKLIST.
            String htmlFileName = FMNStringHelper.lastPathComponent(Key.HTML_CONTENTS);

            // Views are matched by identity, and this listener is attached only to the four
            // buttons, so one branch applies on every click.
            if (view == content1Button) {
                htmlFileName += TAG_Content1Button;
            } else if (view == content2Button) {
                htmlFileName += TAG_Content2Button;
            } else if (view == content3Button) {
                htmlFileName += TAG_Content3Button;
            } else if (view == content4Button) {
                htmlFileName += TAG_Content4Button;
            }

            htmlFileName += Key.HTML_CONTENTS_CHECKLIST;

            pushWebViewFragmentWithHtmlFileName(htmlFileName,null);
        }
    };

}
