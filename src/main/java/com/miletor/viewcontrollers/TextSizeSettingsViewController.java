/*
 * Lets the user pick three font-size factors on number pickers, for native-language text,
 * learning-language text and other text, and saves the ones that changed to shared preferences
 * when the screen is destroyed. While it is open it hides the tab widget and locks portrait
 * orientation, and onDestroy restores both. Changes on the first two pickers only update fields.
 * The other-text picker also resizes this screen's own labels as a live preview.
 */
package com.miletor.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalnotor.ui.NumberPicker;
import com.zalnotor.ui.NumberPicker.OnChangedListener;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.zh.R;

public class TextSizeSettingsViewController extends AbstractViewController {

	/**
	 * Pending factors, where 1.0 means base size; onDestroy compares them against the activity's
	 * stored factors to decide what to write.
	 */
	private float valueNativeLang, valueLearningLang, valueStaticText;
	private TextView nativeLangTextView, learningLangTextView, staticTextView,
			titleTextView;
	private View v;
	private float textSize2, textSize3;
	private NumberPicker nativeLangTextFontSizePicker,
			learningLangTextFontSizePicker, staticTextFontSizePicker;

	public TextSizeSettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.text_size_settings);
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			v = getView();
			// Sixteen labels, matching the sixteen picker values 5 to 20 set below, each label
			// being that value times ten.
			final String[] fontsizes = { "50", "60", "70", "80", "90", "100",
					"110", "120", "130", "140", "150", "160", "170", "180",
					"190", "200" };
			textSize3 = getActivity().getTextSize3();
			textSize2 = getActivity().getTextSize2();
			nativeLangTextFontSizePicker = (NumberPicker) v
					.findViewById(R.id.native_font_size);
			learningLangTextFontSizePicker = (NumberPicker) v
					.findViewById(R.id.learning_font_size);
			staticTextFontSizePicker = (NumberPicker) v
					.findViewById(R.id.other_font_size);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			nativeLangTextView = (TextView) v.findViewById(R.id.native_font_label);
			learningLangTextView = (TextView) v
					.findViewById(R.id.learning_font_label);
			staticTextView = (TextView) v.findViewById(R.id.other_font_label);
			nativeLangTextView.setText(getString(R.string.native_language_font_size));
			learningLangTextView.setText(getString(R.string.
					learning_language_font_size));
			staticTextView.setText(getString(R.string.other_lable_font_size));
			// The picker value is the factor times ten, so the allowed factors run from 0.5 to
			// 2.0.
			nativeLangTextFontSizePicker.setRange(5, 20, fontsizes);
			learningLangTextFontSizePicker.setRange(5, 20, fontsizes);
			staticTextFontSizePicker.setRange(5, 20, fontsizes);
			valueNativeLang = getActivity().getNativeLangFontSizeFactor();
			valueLearningLang = getActivity().getLearningLangFontSizeFactor();
			valueStaticText = getActivity().getOtherTextFontSizeFactor();
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					valueStaticText * textSize3);
			nativeLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					valueStaticText * textSize2);
			learningLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					valueStaticText * textSize2);
			staticTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					valueStaticText * textSize2);
			// A stored factor becomes a picker value by multiplying by ten and truncating, so 1.2
			// gives 12 and 1.25 also gives 12.
			nativeLangTextFontSizePicker
					.setCurrent((int) (valueNativeLang * 10));
			learningLangTextFontSizePicker
					.setCurrent((int) (valueLearningLang * 10));
			staticTextFontSizePicker.setCurrent((int) (valueStaticText * 10));
			nativeLangTextFontSizePicker
					.setOnChangeListener(new OnChangedListener() {

						@Override
						public void onChanged(NumberPicker picker, int oldVal,
								int newVal) {
							try {
								// Only stored here, with no preview; the value is written in
								// onDestroy.
								valueNativeLang = (newVal / 10f);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			learningLangTextFontSizePicker
					.setOnChangeListener(new OnChangedListener() {

						@Override
						public void onChanged(NumberPicker picker, int oldVal,
								int newVal) {
							try {
								valueLearningLang = (newVal / 10f);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			staticTextFontSizePicker.setOnChangeListener(new OnChangedListener() {

				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					try {
						// Turns the picker value back into a factor, so 15 gives 1.5, then applies
						// it to the same labels the constructor sized so the new other-text size
						// shows at once.
						valueStaticText = (newVal / 10f);
						titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								valueStaticText * textSize3);
						nativeLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								valueStaticText * textSize2);
						learningLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								valueStaticText * textSize2);
						staticTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								valueStaticText * textSize2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
			// Each factor is written only when it differs from the activity's current value, each
			// with its own commit.
			if (valueNativeLang != getActivity().getNativeLangFontSizeFactor()) {
				getSharedPreferences().edit()
						.putFloat("KEY_FONT_FACTOR_NATIVE_LANGUAGE",
								valueNativeLang).commit();
			}
			if (valueLearningLang != getActivity()
					.getLearningLangFontSizeFactor()) {
				getSharedPreferences().edit()
						.putFloat("KEY_FONT_FACTOR_LEARNING_LANGUAGE",
								valueLearningLang).commit();
			}
			// KEY_FONT_FACTOR_OTHETRS is the key the other screens in this package check in
			// onSharedPreferenceChanged to resize their text.
			if (valueStaticText != getActivity().getOtherTextFontSizeFactor()) {
				getSharedPreferences().edit()
						.putFloat("KEY_FONT_FACTOR_OTHETRS", valueStaticText)
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called after the preference writes and outside the try, so the base cleanup runs even if
		// saving fails.
		super.onDestroy();
	}

}
