package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.miletor.zh.FiftyLanguagesActivity;

/**
 * One screen of a tab: its layout is inflated in the constructor, navigation goes
 * through the tab root manager that keeps the stack of screens.
 */
public abstract class AbstractViewController implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
		this.tabRootManager = tabRootManager;
		this.view = tabRootManager.getLayoutInflater().inflate(layoutResId, tabRootManager.getViewAnimator(), false);
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public FiftyLanguagesActivity getActivity() {
		return tabRootManager.getActivity();
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public SharedPreferences getSharedPreferences() {
		return getActivity().getSharedPreferences();
	}

	public FragmentManager getSupportFragmentManager() {
		return getActivity().getSupportFragmentManager();
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	public void pushViewControllerClearingAll(AbstractViewController viewController) {
		tabRootManager.pushViewControllerClearingAll(viewController);
	}

	/** Closes the screen on top of the stack (this one). */
	public void finish() {
		tabRootManager.back(1);
	}

	/** Closes the n screens on top of the stack. */
	public void back(int n) {
		tabRootManager.back(n);
	}

	/** The screen shows again, or the activity resumes. */
	public void onResume() {
	}

	/** The screen leaves the stack. */
	public void onDestroy() {
	}

	/** @return true when the screen has consumed the back key */
	public boolean onBackPressed() {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

}
