/*
 * Stores an integer setting that the user edits with a slider in a dialog, with the bounds,
 * default and step read from XML attributes. When the dialog opens, onCreateDialogView loads the
 * saved value into the slider. onProgressChanged keeps mCurrentValue in step while the user drags,
 * and onDialogClosed saves it only when the dialog is confirmed. getSummary inserts the saved
 * value into the summary text.
 */
package com.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miletor.zh.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	public final int mMaxValue, mMinValue, mDefaultValue , stepSize;

	public int mCurrentValue;

    public SeekBar mSeekBar;
    public TextView mValueText;

	public SeekBarPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final String androidns = "http://schemas.android.com/apk/res/android";
		// minValue, maxValue and stepSizeValue come from the app's own attribute namespace, built
		// from the package name, while defaultValue comes from the android namespace.
		final String notandroidns = "http://schemas.android.com/apk/res/" + context.getPackageName();

		mMinValue = attrs.getAttributeIntValue(notandroidns, "minValue", 0);
		mMaxValue = attrs.getAttributeIntValue(notandroidns, "maxValue", 100);
		mDefaultValue = attrs.getAttributeIntValue(androidns, "defaultValue", 100);
		stepSize = attrs.getAttributeIntValue(notandroidns, "stepSizeValue", 1);
	}

	@Override
	public View onCreateDialogView() {
		// The saved value is read again each time the dialog opens, so a slider position from an
		// earlier cancelled dialog is dropped.
		mCurrentValue = getPersistedInt(mDefaultValue);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_slider, null);

        TextView mSliderMinValue = (TextView) view.findViewById(R.id.min_value);
        mSliderMinValue.setText(Integer.toString(mMinValue));

        TextView mSliderMaxValue = (TextView) view.findViewById(R.id.max_value);
        mSliderMaxValue.setText(Integer.toString(mMaxValue));
		
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The SeekBar range always starts at zero, so every value is shifted by the minimum: with
		// min 10 and max 50 the bar max is 40, and a value of 25 becomes progress 15.
		mSeekBar.setMax(mMaxValue - mMinValue);
		mSeekBar.setProgress(mCurrentValue - mMinValue);		
		mSeekBar.setOnSeekBarChangeListener(this);

		mValueText = (TextView) view.findViewById(R.id.current_value);
		mValueText.setText(Integer.toString(mCurrentValue));

		return view;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

        // Cancelling changes nothing in storage.
        if (!positiveResult) return;

		if (shouldPersist()) {
			persistInt(mCurrentValue);
		}

		// notifyChanged refreshes the preference so getSummary runs again with the new value.
		notifyChanged();
	}
	
	@Override
	public CharSequence getSummary() {
		CharSequence charSequence = null;
		String displayText = null;
		try{
			String spcDisplayText = super.getSummary().toString();
			final int spcValue = getPersistedInt(mDefaultValue);
			// The summary text acts as a format string, so "%d%%" with 75 becomes "75%"; any
			// exception, such as a missing summary, is printed and the method returns null.
			displayText = String.format(spcDisplayText, spcValue);
			charSequence = (CharSequence) displayText;
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return charSequence;
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		mCurrentValue = value + mMinValue;
		mValueText.setText(Integer.toString(mCurrentValue));
	}

	public void onStartTrackingTouch(SeekBar seek) {}

	public void onStopTrackingTouch(SeekBar seek) {
		// Snaps the progress to a step when the user lets go, measured from the minimum. The
		// integer division rounds down before Math.round, so with step 5 both progress 13 and 14
		// become 10. setProgress calls onProgressChanged again, which updates the value text.
		seek.setProgress(Math.round(seek.getProgress()/stepSize) * stepSize);
	}
}
