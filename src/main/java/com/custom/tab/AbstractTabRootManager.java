package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.miletor.zh.FiftyLanguagesActivity;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of view controllers of one tab in a ViewAnimator: the top one is shown,
 * the root one is never popped. Hands resume, configuration and preference changes,
 * the back key and the end of the activity to them.
 */
public abstract class AbstractTabRootManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final FiftyLanguagesActivity activity;
	private final LayoutInflater layoutInflater;
	private final ViewAnimator viewAnimator;
	private final List<AbstractViewController> viewControllers = new ArrayList<AbstractViewController>();

	public AbstractTabRootManager(FiftyLanguagesActivity activity, LayoutInflater layoutInflater, ViewAnimator viewAnimator) {
		this.activity = activity;
		this.layoutInflater = layoutInflater;
		this.viewAnimator = viewAnimator;
	}

	public FiftyLanguagesActivity getActivity() {
		return activity;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public ViewAnimator getViewAnimator() {
		return viewAnimator;
	}

	public void pushViewController(AbstractViewController viewController) {
		viewAnimator.setInAnimation(activity, R.anim.push_right_to_middle);
		viewAnimator.setOutAnimation(activity, R.anim.push_middle_to_left);
		viewControllers.add(viewController);
		viewAnimator.addView(viewController.getView());
		viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 1);
	}

	/** Destroys the whole stack and shows viewController alone, as the root. */
	public void pushViewControllerClearingAll(AbstractViewController viewController) {
		List<AbstractViewController> old = new ArrayList<AbstractViewController>(viewControllers);
		viewControllers.clear();
		viewAnimator.removeAllViews();
		viewControllers.add(viewController);
		viewAnimator.addView(viewController.getView());
		for (int i = old.size() - 1; i >= 0; i--) {
			old.get(i).onDestroy();
		}
	}

	/** Pops the n top view controllers (never the root) and resumes the new top. */
	public void back(int n) {
		n = Math.min(n, viewControllers.size() - 1);
		if (n <= 0)
			return;
		viewAnimator.setInAnimation(activity, R.anim.push_left_to_middle);
		viewAnimator.setOutAnimation(activity, R.anim.push_middle_to_right);
		viewAnimator.setDisplayedChild(viewControllers.size() - 1 - n);
		for (int i = 0; i < n; i++) {
			AbstractViewController viewController = viewControllers.remove(viewControllers.size() - 1);
			viewAnimator.removeView(viewController.getView());
			viewController.onDestroy();
		}
		viewControllers.get(viewControllers.size() - 1).onResume();
	}

	/** @return false when the back key is not used here: the root shows and keeps it */
	public boolean onBackPressed() {
		if (viewControllers.isEmpty())
			return false;
		if (viewControllers.get(viewControllers.size() - 1).onBackPressed())
			return true;
		if (viewControllers.size() > 1) {
			back(1);
			return true;
		}
		return false;
	}

	public void onResume() {
		if (!viewControllers.isEmpty())
			viewControllers.get(viewControllers.size() - 1).onResume();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(viewControllers)) {
			if (viewControllers.contains(viewController))
				viewController.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(viewControllers)) {
			if (viewControllers.contains(viewController))
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}

	public void onDestroy() {
		List<AbstractViewController> old = new ArrayList<AbstractViewController>(viewControllers);
		viewControllers.clear();
		viewAnimator.removeAllViews();
		for (int i = old.size() - 1; i >= 0; i--) {
			old.get(i).onDestroy();
		}
	}

}
