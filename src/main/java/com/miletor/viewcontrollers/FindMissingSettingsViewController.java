/*
 * Builds a settings screen that loads three integer game settings from shared preferences: an
 * image count, an option count and a number of seconds. It also loads a language choice stored as
 * 0, 1 or 2. Each integer is shown on a seek bar with minimum, maximum and current-value labels,
 * and its own button writes the displayed value back to preferences. The radio group saves the
 * language choice as soon as it changes. Text sizes are scaled by a font factor at construction
 * and again whenever the preference for that factor changes. Destroying the screen stores a
 * timestamp under a separate key.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.zh.R;

/**
 * All setup happens in the constructor, so widget fields are only usable once it has finished
 * without an exception.
 */
public class FindMissingSettingsViewController extends AbstractViewController {
	
	/**
	 * Preference key for the image count; the constructor reads it and the image save button
	 * writes it.
	 */
	public static final String NUMBER_OF_IMAGES_KEY = "NUMBER_OF_IMAGES_KEY";
	
	public static final String NUMBER_OF_OPTIONS_KEY = "NUMBER_OF_OPTIONS_KEY";
	
	public static final String NUMBER_OF_SECS_KEY = "NUMBER_OF_SECS_KEY";
	
	/**
	 * Key for a millisecond timestamp that onDestroy writes every time this controller is
	 * destroyed, whether or not any setting was saved.
	 */
	public static final String PLAY_GAME_SETTING_CHANGED_KEY = "PLAY_GAME_SETTING_CHANGED_KEY";	
	
	/**
	 * Defaults used when a key has never been stored; the image default equals its minimum, so a
	 * fresh install starts that seek bar at progress 0.
	 */
	public static final int DEFAULT_NUMBER_OF_IMAGES = 2;
	
	public static final int DEFAULT_NUMBER_OF_OPTIONS = 3;
	
	public static final int DEFAULT_NUMBER_OF_SECS = 5;
	
	/**
	 * Each minimum and maximum pair fixes both the seek bar span and the min and max labels;
	 * images run 2 to 4, giving a seek bar max of 20.
	 */
	public static final int MINIMUM_NUMBER_OF_IMAGES = 2;
	
	public static final int MAXIMUM_NUMBER_OF_IMAGES = 4;
	
	
	public static final int MINIMUM_NUMBER_OF_OPTIONS = 2;
	
	public static final int MAXIMUM_NUMBER_OF_OPTIONS = 4;
	
	
	/**
	 * Seconds run 3 to 30, so that seek bar has a max of 270, and the default of 5 sits at
	 * progress 20.
	 */
	public static final int MINIMUM_NUMBER_OF_SECS = 3;
	
	public static final int MAXIMUM_NUMBER_OF_SECS = 30;	
	
	
	private TextView titleTextView;
	private TextView labelNumberOfImages;
	private TextView labelNumberOfOptions;
	private TextView labelNumberOfSecs;
	private TextView labelLanguageDisplayed;
	
	private Button buttonNumberOfImages;
	private Button buttonNumberOfOptions;
	private Button buttonNumberOfSec;
	
	private SeekBar seekBarNumberOfImages;
	private SeekBar seekBarNumberOfOptions;
	private SeekBar seekBarNumberOfSecs;
	
	private TextView minValueNumberOfImages;
	private TextView maxValueNumberOfImages;
	
	private TextView minValueNumberOfOptions;
	private TextView maxValueNumberOfOptions;
	
	private TextView minValueNumberOfSecs;
	private TextView maxValueNumberOfSecs;	
	
	private TextView currentValueNumberOfImages;
	private TextView currentValueNumberOfOptions;
	private TextView currentValueNumberOfSecs;
	
	/**
	 * Step sizes in value units; with 1 every whole value is reachable. With 2, progress 14 gives
	 * 14 / 20 = 0.7, which rounds to 1 and becomes value 2, snapping to progress 20, so values
	 * become multiples of the step counted from the minimum.
	 */
	private int numberOfImagesStepSize = 1;
	private int numberOfOptionsStepSize = 1;
	private int numberOfSecsStepSize = 1;
	
	private View rootView;
	/**
	 * Base text sizes in pixels, read once here and multiplied by the current font factor both in
	 * the constructor and in onSharedPreferenceChanged.
	 */
	private  float textSize3;
	private  float textSize4;
	private  float textSize6;
	private  float textSizeButtonDefault;
	private  float textSizeTextViewDefault;
	
	
	
	/**
	 * Hold only the values loaded at construction; the listeners never update them, and the
	 * current-value text views carry the live value that the save buttons read.
	 */
	private int numberOfImages;
	private int numberOfOptions;
	private int numberOfSecs;
	
	private RadioGroup rgLanguages;
	private RadioButton rbLearn;
	private RadioButton rbSpeak;
	private RadioButton rbBoth;
	
	/**
	 * Loaded language choice; the radio group listener writes preferences directly and does not
	 * update this field.
	 */
	private int languageOption;
	
	public FindMissingSettingsViewController(AbstractTabRootManager tabRootManager) {
		// The rest of the constructor relies on getView() already returning the layout given here.
		super(tabRootManager, R.layout.rd_find_missing_settings);
		
		
		// Any exception below skips every remaining step, leaving later fields null, and is only
		// printed.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize6 = getActivity().getTextSize6();
			
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();
			// One factor scales every text size on this screen.
			float otherFontSize = getActivity().getOtherTextFontSizeFactor();
			
			rootView = this.getView();
			
			seekBarNumberOfImages = (SeekBar) rootView.findViewById(R.id.seek_bar_number_of_images);
			currentValueNumberOfImages = (TextView) rootView.findViewById(R.id.current_value_number_of_images);		
			minValueNumberOfImages = (TextView) rootView.findViewById(R.id.min_value_number_of_images);
			maxValueNumberOfImages = (TextView) rootView.findViewById(R.id.max_value_number_of_images);
			
			// The stored value is capped at the maximum but has no lower bound; the options and
			// seconds reads below are not capped at all.
			numberOfImages = Math.min(MAXIMUM_NUMBER_OF_IMAGES, getSharedPreferences().getInt(NUMBER_OF_IMAGES_KEY, DEFAULT_NUMBER_OF_IMAGES));
			
			minValueNumberOfImages.setText(Integer.toString(MINIMUM_NUMBER_OF_IMAGES));
			maxValueNumberOfImages.setText(Integer.toString(MAXIMUM_NUMBER_OF_IMAGES));
			currentValueNumberOfImages.setText(Integer.toString(numberOfImages));
			
			// Each value step spans 10 units of seek bar progress
			seekBarNumberOfImages.setMax(10 * (MAXIMUM_NUMBER_OF_IMAGES - MINIMUM_NUMBER_OF_IMAGES));
			// The listener is attached only after this call, so the label keeps the stored value
			// set above rather than one recomputed from progress.
			seekBarNumberOfImages.setProgress((numberOfImages - MINIMUM_NUMBER_OF_IMAGES) * 10);
			
			seekBarNumberOfImages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Snap the thumb to the nearest step
					int value = (int) Math.round(seekBar.getProgress() / (10.0f * numberOfImagesStepSize)) * numberOfImagesStepSize;
					
					// Progress 14 gives value 1 and snaps to 10, while 15 rounds half up to 2 and
					// snaps to 20. setProgress fires onProgressChanged again, which shows the same
					// value.
					int newProgress = value * 10;
					seekBar.setProgress(newProgress);				
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					// Runs during a drag as well, so the label shows the nearest whole value; for
					// example, progress 7 rounds to 1 and displays 3.
					int value = (int) Math.round(progress / (10.0f * numberOfImagesStepSize)) * numberOfImagesStepSize;
					String text_value = Integer.toString(MINIMUM_NUMBER_OF_IMAGES + value);
					currentValueNumberOfImages.setText(text_value);	
					
				}
			});
			
			seekBarNumberOfOptions = (SeekBar) rootView.findViewById(R.id.seek_bar_number_of_options);
			currentValueNumberOfOptions = (TextView) rootView.findViewById(R.id.current_value_number_of_options);		
			minValueNumberOfOptions = (TextView) rootView.findViewById(R.id.min_value_number_of_options);
			maxValueNumberOfOptions = (TextView) rootView.findViewById(R.id.max_value_number_of_options);
			
			// Used as stored; a stored value outside 2 to 4 still appears in the current-value
			// label, and the seek bar clamps its progress.
			numberOfOptions = getSharedPreferences().getInt(NUMBER_OF_OPTIONS_KEY, DEFAULT_NUMBER_OF_OPTIONS);
			
			minValueNumberOfOptions.setText(Integer.toString(MINIMUM_NUMBER_OF_OPTIONS));
			maxValueNumberOfOptions.setText(Integer.toString(MAXIMUM_NUMBER_OF_OPTIONS));
			currentValueNumberOfOptions.setText(Integer.toString(numberOfOptions));
			
			// Options also run 2 to 4, so this max is 20 and progress 10 means 3 options, the
			// default.
			seekBarNumberOfOptions.setMax(10 * (MAXIMUM_NUMBER_OF_OPTIONS - MINIMUM_NUMBER_OF_OPTIONS));
			seekBarNumberOfOptions.setProgress((numberOfOptions - MINIMUM_NUMBER_OF_OPTIONS) * 10);
			
			seekBarNumberOfOptions.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int value = (int) Math.round(seekBar.getProgress() / (10.0f * numberOfOptionsStepSize)) * numberOfOptionsStepSize;
					
					int newProgress = value * 10;
							
					seekBar.setProgress(newProgress);
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					int value = (int) Math.round(progress / (10.0f * numberOfOptionsStepSize)) * numberOfOptionsStepSize;
					
					String text_value = Integer.toString(MINIMUM_NUMBER_OF_OPTIONS + value);
					currentValueNumberOfOptions.setText(text_value);
					
				}
			});		
			
			
			seekBarNumberOfSecs = (SeekBar) rootView.findViewById(R.id.seek_bar_number_of_secs);
			currentValueNumberOfSecs = (TextView) rootView.findViewById(R.id.current_value_number_of_secs);		
			minValueNumberOfSecs = (TextView) rootView.findViewById(R.id.min_value_number_of_secs);
			maxValueNumberOfSecs = (TextView) rootView.findViewById(R.id.max_value_number_of_secs);		
			
			// Same pattern as the options bar, with the seconds range of 3 to 30.
			numberOfSecs = getSharedPreferences().getInt(NUMBER_OF_SECS_KEY, DEFAULT_NUMBER_OF_SECS);
			minValueNumberOfSecs.setText(Integer.toString(MINIMUM_NUMBER_OF_SECS));
			maxValueNumberOfSecs.setText(Integer.toString(MAXIMUM_NUMBER_OF_SECS));
			currentValueNumberOfSecs.setText(Integer.toString(numberOfSecs));
			
			
			// 27 value steps times 10 gives a max of 270.
			seekBarNumberOfSecs.setMax(10 * (MAXIMUM_NUMBER_OF_SECS - MINIMUM_NUMBER_OF_SECS));
			seekBarNumberOfSecs.setProgress((numberOfSecs - MINIMUM_NUMBER_OF_SECS) * 10);			
			
			seekBarNumberOfSecs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int value = (int) Math.round(seekBar.getProgress() / (10.0f * numberOfSecsStepSize)) * numberOfSecsStepSize;
					
					int newProgress = value * 10;
							
					seekBar.setProgress(newProgress);
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					int value = (int) Math.round(progress / (10.0f * numberOfSecsStepSize)) * numberOfSecsStepSize;
					
					String text_value = Integer.toString(MINIMUM_NUMBER_OF_SECS + value);
					currentValueNumberOfSecs.setText(text_value);					
					
				}
			});			
			
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
			labelNumberOfImages = (TextView) rootView.findViewById(R.id.label_number_of_images);
			labelNumberOfOptions = (TextView) rootView.findViewById(R.id.label_number_of_options);
			labelNumberOfSecs = (TextView) rootView.findViewById(R.id.label_number_of_secs);
			labelLanguageDisplayed =  (TextView) rootView.findViewById(R.id.label_languages_displayed);
			
			buttonNumberOfImages = (Button) rootView.findViewById(R.id.button_save_number_of_images);
			buttonNumberOfOptions = (Button) rootView.findViewById(R.id.button_save_number_of_options);
			buttonNumberOfSec = (Button) rootView.findViewById(R.id.button_save_number_of_secs);		
			
			// Title, labels, buttons and values each use their own base size times the same
			// factor; onSharedPreferenceChanged repeats exactly this mapping.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherFontSize));
			
			labelNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
			labelNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
			labelNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
			labelLanguageDisplayed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
			
			buttonNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));
			buttonNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));
			buttonNumberOfSec.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));	
			
			currentValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
			minValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
			maxValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
			
			currentValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
			minValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
			maxValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));			
			
			currentValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
			minValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
			maxValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));	
			
			
			
			buttonNumberOfImages.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saves the parsed label text rather than the seek bar progress. The text is
					// always produced by Integer.toString, so the parse succeeds, and commit
					// writes synchronously.
					getSharedPreferences().edit().putInt(NUMBER_OF_IMAGES_KEY, Integer.parseInt(currentValueNumberOfImages.getText().toString())).commit();
				}
			});
			
			buttonNumberOfOptions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same save pattern for the option count.
					getSharedPreferences().edit().putInt(NUMBER_OF_OPTIONS_KEY, Integer.parseInt(currentValueNumberOfOptions.getText().toString())).commit();
					
				}
			});
			
			buttonNumberOfSec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same save pattern for the seconds value.
					getSharedPreferences().edit().putInt(NUMBER_OF_SECS_KEY, Integer.parseInt(currentValueNumberOfSecs.getText().toString())).commit();
					
				}
			});			
			
			// 0 = learn language, 1 = speak language, 2 = both
			languageOption = getSharedPreferences().getInt("KEY_FIND_MISSING_LANGUAGES", 2);
			
			rgLanguages = (RadioGroup) rootView.findViewById(R.id.rg_languages);
			
			rbLearn = (RadioButton) rootView.findViewById(R.id.rb_learn);
			rbSpeak = (RadioButton) rootView.findViewById(R.id.rb_speak);
			rbBoth = (RadioButton) rootView.findViewById(R.id.rb_both);
			
			// check is called before the listener is attached, so restoring the saved choice does
			// not write it back; a stored value other than 0, 1 or 2 leaves no button checked.
			if (languageOption == 0) {
				rgLanguages.check(R.id.rb_learn);
			}
			else if (languageOption == 1) {
				rgLanguages.check(R.id.rb_speak);
			}
			else if (languageOption == 2) {
				rgLanguages.check(R.id.rb_both);
			}
			
			rgLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				    
					
					// Each change is committed immediately; no save button is involved for the
					// language choice.
					if (checkedId == R.id.rb_learn) {
						getSharedPreferences().edit().putInt("KEY_FIND_MISSING_LANGUAGES", 0).commit();
					}
					else if (checkedId == R.id.rb_speak) {
						getSharedPreferences().edit().putInt("KEY_FIND_MISSING_LANGUAGES", 1).commit();
					}
					else {
						// Any id other than the learn and speak buttons, including the both
						// button, stores 2.
						getSharedPreferences().edit().putInt("KEY_FIND_MISSING_LANGUAGES", 2).commit();
					}
					
				}
			});
			
		} catch(Exception e){
			// Setup failures are swallowed here, so the screen may show with some widgets
			// unconfigured.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy() {
		// The timestamp is written before super.onDestroy() runs, and a failure is printed without
		// stopping the base-class teardown.
		try {
			// Record when the game settings were last left
			getSharedPreferences().edit().putLong(PLAY_GAME_SETTING_CHANGED_KEY, System.currentTimeMillis()).commit();			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only this exact key string triggers a resize, and all other keys are ignored. The
			// base sizes cached in the constructor are reused with the new factor, so each view's
			// proportion stays fixed.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float otherFontSize = getActivity().getOtherTextFontSizeFactor();
				
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherFontSize));
				
				labelNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
				labelNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
				labelNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
				labelLanguageDisplayed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherFontSize));
				
				buttonNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));
				buttonNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));
				buttonNumberOfSec.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeButtonDefault * otherFontSize));	
				
				currentValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
				minValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
				maxValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
				
				currentValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
				minValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
				maxValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));			
				
				currentValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize6 * otherFontSize));
				minValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));
				maxValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSizeTextViewDefault * otherFontSize));					
			}
		}
		catch(Exception e) {
			// If the constructor stopped early, a null widget throws here and the resize is
			// abandoned after printing.
			e.printStackTrace();
		}
		
	}	

}
