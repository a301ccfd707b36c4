/*
 * Shows preferences loaded from an XML resource inside a custom layout. On creation it immediately
 * opens the volume preference nested under the screen keyed "pref_key". When the configuration
 * changes, it resets the layout weights of its two container views from integer resources.
 */
package com.miletor.zh;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;

public final class VolumePreferencesActivity2 extends PreferenceActivity {

	public static final String VOLUME_PREFERENCE_KEY = "volumePreference";

	private View mainViewContainer;

	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);

			/*
			 * Get the preferences from an XML resource
			 */

			addPreferencesFromResource(R.xml.preferences);

			setContentView(R.layout.custom_preferances);

			// Both views are kept for onConfigurationChanged; if either lookup returns null, the
			// later weight update throws and is only logged.
			mainViewContainer = findViewById(R.id.main_view_container);
			mainView = findViewById(R.id.main_view);

			final PreferenceScreen volume = (PreferenceScreen) findPreference("pref_key");

			// The volume preference's order value is passed as the list position to click, so the
			// item opens only if that order equals its position in the nested screen.
			int pos = findPreference(VOLUME_PREFERENCE_KEY).getOrder();

			// Open the volume preference directly
			volume.onItemClick(null, null, pos, 0L);

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {

			// Re-apply the layout weights for the new configuration
			final LinearLayout.LayoutParams mainViewContainerLayoutParams = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();

			// getResources() resolves against the new configuration, so these weights can differ
			// between orientations through qualified resource values.
			mainViewContainerLayoutParams.weight = getResources().getInteger(
					R.integer.choose_language_hori);

			// Setting the layout params again makes the view request a new layout, so the changed
			// weight takes effect.
			mainViewContainer.setLayoutParams(mainViewContainerLayoutParams);

			final LinearLayout.LayoutParams mainViewLayoutParams = (LinearLayout.LayoutParams) mainView
					.getLayoutParams();

			mainViewLayoutParams.weight = getResources().getInteger(
					R.integer.choose_language_verti);

			mainView.setLayoutParams(mainViewLayoutParams);

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
