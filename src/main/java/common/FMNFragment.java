/*
 * Base fragment that forwards navigation, search bar, mail, browser and delegate requests to its
 * hosting activity. pushFragment, addFragment and popFragment check that the host is an
 * FMNActivity and do nothing otherwise, including while detached. The other helpers cast directly
 * and need an FMNActivity or MainActivity host.
 */
package common;

import android.app.Fragment;

import brilaria.com.btcc2015.MainActivity;

public class FMNFragment extends Fragment {

	private static final String TAG = FMNFragment.class.getSimpleName();
	
	/**
	 * The stack depth returned by the activity is dropped here.
	 */
	protected void pushFragment(Fragment fragment) {
		
		if (getActivity() instanceof FMNActivity) {
			
			((FMNActivity)getActivity()).pushFragment(fragment);
		}
	}

	protected void addFragment(Fragment fragment) {
		
		if (getActivity() instanceof FMNActivity) {
			
			((FMNActivity)getActivity()).addFragment(fragment);
		}
	}

	protected void popFragment() {
		if (getActivity() instanceof FMNActivity) {
			
			((FMNActivity)getActivity()).popFragment();
		}
	}
	
	protected void addSearchBarOnNavigation() {
		((FMNActivity)getActivity()).addSearchBar();
	}
	
	protected void removeSearchBarOnNavigation() {
		((FMNActivity)getActivity()).removeSearchBar();
	}
	
	/**
	 * Needs a MainActivity host, not just any FMNActivity.
	 */
	protected void setTitle(final  String _title) {
		((MainActivity)getActivity()).setTitle(_title);
	}
	
	protected void presentMailer() {
		((FMNActivity)getActivity()).presentMailer();
	}
	
	protected void showUrlByBrowser(final String url) {
		((FMNActivity)getActivity()).showUrlByBrowser(url);
	}
	
	protected void runUiThread(final Runnable runnable) {
		((FMNActivity)getActivity()).runUiThread(runnable);
	}
	
	/**
	 * The intersection bound makes the compiler require the delegate to be both an FMNFragment and
	 * a ToolBarDelegate.
	 */
	public <T extends FMNFragment & FMNActivity.ToolBarDelegate> void setToolBarDelegate(final T delegate) {
		((MainActivity)getActivity()).setToolBarDelegate(delegate);
	}
	
	public <T extends FMNFragment & FMNActivity.NavigationBarButtonItemDelegate> void setNavigationBarDelegate(final T delegate) {
		((MainActivity)getActivity()).setNavigationBarDelegate(delegate);
	}
	
	protected void navigationBarLeftButtonItemAction() {
		((MainActivity)getActivity()).navigationBarLeftButtonItemAction();
	}

	protected void navigationBarRightButtonItemAction() {
		((MainActivity)getActivity()).navigationBarRightButtonItemAction();
	}
}
