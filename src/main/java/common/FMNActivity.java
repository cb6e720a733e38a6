/*
 * Base activity that keeps a stack of fragments in the R.id.container view and tracks its depth.
 * pushFragment and addFragment commit each fragment under a fresh UUID that serves as both its tag
 * and its back-stack name, and popFragment and dismissFragment unwind that stack. A listener
 * registered in onCreate and removed in onDestroy caches the new count and then calls an
 * overridable hook. The activity also shows and hides a shared search bar fragment in
 * R.id.navigationbar and launches mail and browser intents.
 */
package common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import brilaria.com.btcc2015.PlaceholderFragment;
import brilaria.com.btcc2015.R;
import brilaria.com.btcc2015.SearchBarFragment;

import java.util.UUID;

public abstract class FMNActivity extends Activity {

	/**
	 * Request code for the mail intent; onActivityResult here only forwards to super, so any
	 * handling of this code belongs in a subclass.
	 */
	private static final int RequestCodeOfMail = 99;

	private class MyOnBackStackChangedListener implements
			FragmentManager.OnBackStackChangedListener {

		@Override
		public void onBackStackChanged() {

			FragmentManager fragmentManager = getFragmentManager();
			int backStackEntryCount = fragmentManager.getBackStackEntryCount();
			FMNDebug.Log(TAG,
					"OnBackStackChangedListener backStackEntryCount: "
							+ backStackEntryCount);

			// Cached before the hook runs, so getCurrentBackStackCount() already returns the new
			// size inside OnBackStackChangedListener.
			mCurrentBackStackEntryCount = backStackEntryCount;
			OnBackStackChangedListener(backStackEntryCount);
		}

	}

	private String TAG = "";
	/**
	 * Holds the count as of the last back-stack change, 0 until the first one; addMainFragment
	 * leaves it unchanged because it skips the back stack.
	 */
	private int mCurrentBackStackEntryCount = 0;
	// Kept so the same instance can be unregistered in onDestroy
	private final MyOnBackStackChangedListener mBackStackChangedListener = new MyOnBackStackChangedListener();

	public interface NavigationBarButtonItemDelegate {
		public void OnLeftButtonItemClick();

		public void OnRightButtonItemClick();

		public void OnNavigationDidAppear();

		public void OnNavigationDidDisappear();
	}

	public interface AddFragmentDelegate {
		public void OnRemoveAddFragment();
	}
	
	public interface ToolBarDelegate {
		public void OnChangeFontSizeListener();

		public void OnChangeLanguageListener();
		
		public void OnHardKeyBackClickListener(int keyCode, KeyEvent event);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = getClass().getSimpleName();

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.addOnBackStackChangedListener(mBackStackChangedListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.removeOnBackStackChangedListener(mBackStackChangedListener);
	}

	/**
	 * Installs the root fragment with replace but no addToBackStack, so no pop can remove it and
	 * dismissFragment stops there. The commit is asynchronous.
	 */
	public void addMainFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction;

		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "addMainFragment.backStackEntryCount: "
				+ backStackEntryCount);

		FMNFragment fragment = PlaceholderFragment.newInstance(null, null);
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	protected int pushFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction;
		String tag;

		// The random UUID is both fragment tag and back-stack entry name, which lets popFragment
		// find the top fragment from the entry's name.
		tag = UUID.randomUUID().toString();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, fragment, tag).addToBackStack(tag)
				.commit();
		// Runs the commit now so the returned count already includes the new entry, e.g. 2 before
		// the call gives 3.
		fragmentManager.executePendingTransactions();

		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "pushFragment.backStackEntryCount: "
				+ backStackEntryCount);

		return fragmentManager.getBackStackEntryCount();
	}
	
	/**
	 * Unlike pushFragment, add keeps the current fragment in the container beneath the new one; it
	 * is still one back-stack entry, so one pop removes it.
	 */
	protected int addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction;
		String tag;

		tag = UUID.randomUUID().toString();
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.container, fragment, tag).addToBackStack(tag)
				.commit();
		fragmentManager.executePendingTransactions();

		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "pushFragment.backStackEntryCount: "
				+ backStackEntryCount);

		return fragmentManager.getBackStackEntryCount();
	}

	protected int popFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "backStackEntryCount: " + backStackEntryCount);

		// On an empty stack nothing is popped and 0 is returned.
		if (backStackEntryCount > 0) {
			FragmentManager.BackStackEntry backEntry = fragmentManager
					.getBackStackEntryAt(backStackEntryCount - 1);
			String str = backEntry.getName();
			Fragment fragment = getFragmentManager().findFragmentByTag(str);
			FMNDebug.Log(TAG, "fragment" + fragment);

			// popBackStack only schedules the pop; executing pending transactions makes the
			// returned count drop at once, e.g. 3 to 2.
			fragmentManager.popBackStack();
			fragmentManager.executePendingTransactions();

			int backStackEntryAfterPopCount = fragmentManager
					.getBackStackEntryCount();
			FMNDebug.Log(TAG, "popFragment.backStackEntryAfterPopCount: "
					+ backStackEntryAfterPopCount);
		}

		return fragmentManager.getBackStackEntryCount();
	}
	
	/**
	 * Removes the search bar, then clears every back-stack entry, leaving only the root from
	 * addMainFragment. The loop runs once per entry counted at the start, and each
	 * popBackStackImmediate removes one, so 3 entries give 3 pops and a final count of 0.
	 */
	protected void dismissFragment() {
		removeSearchBar();
		
		FragmentManager fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "backStackEntryCount: " + backStackEntryCount);
		
		for (int i = 0; i < backStackEntryCount; i++) {
			if (backStackEntryCount > 0) {
				fragmentManager.popBackStackImmediate();
				fragmentManager.executePendingTransactions();
			}
		}
		
		int backStackEntryAfterPopCount = fragmentManager
				.getBackStackEntryCount();
		FMNDebug.Log(TAG, "backAfterPopCount: " + backStackEntryAfterPopCount);
	}
	
	/**
	 * The shared search bar is added outside the back stack, so popping fragments leaves it in
	 * place; only removeSearchBar takes it out.
	 */
	protected void addSearchBar() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.navigationbar, SearchBarFragment.sharedInstance());
		transaction.commit();
		
	}
	
	protected void removeSearchBar() {
		// Exceptions here are printed and ignored, so dismissFragment always goes on to pop the
		// stack.
		try {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(SearchBarFragment.sharedInstance());
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the count cached by the back-stack listener rather than asking the FragmentManager.
	 */
	public int getCurrentBackStackCount() {
		return mCurrentBackStackEntryCount;
	}

	/**
	 * The default hook only logs. Subclasses override it to react to stack depth, and the cached
	 * count is already updated when it runs.
	 */
	protected void OnBackStackChangedListener(int currentBackStackEntryCount) {
		FMNDebug.Log("OnBackStackChangedListener",
				"currentBackStackEntryCount=" + currentBackStackEntryCount);
	}

	public void runUiThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	/*
	 * 寄信頁面
	 */
	protected void presentMailer() {
		// The send intent carries no address, subject or body; if no app can take it, the
		// exception is printed and swallowed.
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The mail type lets mail applications take the intent.
			shareIntent.setType("message/rfc822");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(shareIntent, RequestCodeOfMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showUrlByBrowser(String url) {
		// Uri.parse does no validation, so the string goes as-is to whichever app handles
		// ACTION_VIEW.
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
