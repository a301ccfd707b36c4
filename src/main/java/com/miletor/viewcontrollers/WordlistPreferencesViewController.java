/*
 * Shows a settings screen where the user picks a pause duration in seconds with a seek bar and
 * saves it to shared preferences. The constructor reads the stored value, fills the minimum,
 * maximum and current labels, and maps seconds to seek-bar progress in hundredths. Dragging shows
 * the value rounded to the step size, releasing snaps the bar to that step, and the save button
 * stores whatever the current label shows.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.text.NumberFormat;
import java.util.Locale;

public class WordlistPreferencesViewController extends AbstractViewController {

	public static final float MINIMUM_PAUSE_DURATION = 0.0f;
	public static final float MAXIMUM_PAUSE_DURATION = 4.0f;
	/**
	 * Preference key read in the constructor and written by the save button.
	 */
	public static final String PAUSE_DURATION_KEY = "PAUSE_DURATION_KEY";
	public static final float DEFAULT_PAUSE_DURATION = 0.5f;
	
	private static final String NUMBER_FORMAT = "%.1f";
	
	/* views */
	private View view;
	private SeekBar seekBarPauseDuration;
	private TextView currentValuePauseDuration;
	private TextView minValuePauseDuration;
	private TextView maxValuePauseDuration;
	
	/* fields */
	private float pauseDuration;
	/**
	 * Granularity in seconds; every displayed or snapped value is a whole multiple of this.
	 */
	private float pauseDurationStepSize = 0.5f;
	
	public WordlistPreferencesViewController(
	    AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.wordlist_settings);
		
		try {
			view = getView();
			seekBarPauseDuration = (SeekBar) view.findViewById(R.id.seek_bar_pause_duration);
			currentValuePauseDuration = (TextView) view.findViewById(R.id.current_value_pause_duration);
			minValuePauseDuration = (TextView) view.findViewById(R.id.min_value_pause_duration);
			maxValuePauseDuration = (TextView) view.findViewById(R.id.max_value_pause_duration);
			pauseDuration = getSharedPreferences().getFloat(PAUSE_DURATION_KEY, DEFAULT_PAUSE_DURATION);
			
			// seconds
			minValuePauseDuration.setText(String.format(Locale.getDefault(), NUMBER_FORMAT, MINIMUM_PAUSE_DURATION));
			maxValuePauseDuration.setText(String.format(Locale.getDefault(), NUMBER_FORMAT, MAXIMUM_PAUSE_DURATION));
			currentValuePauseDuration.setText(String.format(Locale.getDefault(), NUMBER_FORMAT, pauseDuration));

			// the seek bar works in hundredths of a second
			seekBarPauseDuration.setMax(Math.round((MAXIMUM_PAUSE_DURATION - MINIMUM_PAUSE_DURATION) * 100f));
			// A stored 0.5 gives progress 50.
			seekBarPauseDuration.setProgress(Math.round(100f * (pauseDuration - MINIMUM_PAUSE_DURATION)));
	
			seekBarPauseDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar_) {
					int snap = seekBar_.getProgress();
					
					// snap the progress to the nearest step
					float value2 = 0f + pauseDurationStepSize * Math.round(snap / (pauseDurationStepSize*100f));
					seekBar_.setProgress((int)(value2*100f));
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar_) {
					
				}
	
				@Override
				public void onProgressChanged(SeekBar seekBar_, int progress, boolean fromUser) {
					// Uses the same rounding as the snap, so the label already shows the stepped
					// value while dragging.
					float value = 0f + pauseDurationStepSize * Math.round(progress / (pauseDurationStepSize*100f));

					// seconds
					currentValuePauseDuration.setText(String.format(Locale.getDefault(), NUMBER_FORMAT, 0f + value));
				}
			});
	
			View btnSaveNumStartQuestions = view.findViewById(R.id.button_save_pause_duration);
	
			btnSaveNumStartQuestions.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					try {
						float pauseDuration_;
						
						NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
						// seconds
						pauseDuration_ = format.parse(currentValuePauseDuration.getText().toString()).floatValue();
	
						SharedPreferences.Editor editor = getSharedPreferences().edit();
						editor.putFloat(PAUSE_DURATION_KEY, pauseDuration_).commit();
	
						DialogUtils.showToast(getActivity(), getString(R.string.saved), Toast.LENGTH_LONG);
					}
					catch (Exception e) {
						// Parse or save failures are reported to the user instead of being stored.
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			// A failure while wiring views is only logged, so construction still completes.
			e.printStackTrace();
		}
	}	
}
