/*
 * A horizontal row of a minus button, a label and a plus button that steps an int through an
 * inclusive range. Button clicks go through changeCurrent, which clamps, ignores unchanged values
 * and then notifies the listener. setRange and setCurrent clamp and redraw without notifying.
 * updateView shows the label at index current minus start, or else the number, and disables each
 * button at its end of the range.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// A value between start and end, shown by its label, with - and + buttons
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final Button decrementButton;
	private final TextView valueTextView;
	private final Button incrementButton;
	private int start;
	private int end;
	private String[] displayedValues;
	/**
	 * Starts at 0, with a range of 0 to 0 until setRange is called.
	 */
	private int current;
	private OnChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		decrementButton = new Button(context);
		decrementButton.setText("-");
		decrementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCurrent(current - 1);
			}
		});

		valueTextView = new TextView(context);
		valueTextView.setGravity(Gravity.CENTER);

		incrementButton = new Button(context);
		incrementButton.setText("+");
		incrementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCurrent(current + 1);
			}
		});

		addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the label all the space the buttons leave.
		addView(valueTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		updateView();
	}

	/**
	 * @param displayedValues the label of each value from start to end, or null to show the numbers
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		this.start = start;
		this.end = end;
		this.displayedValues = displayedValues;
		// The old value stays if it fits the new range, or is pulled to the nearer end; for
		// example, 12 in range 1..10 becomes 10. The listener is not called.
		current = clamp(current);
		updateView();
	}

	// sets the value without telling the listener; out of range values are brought into it
	public void setCurrent(int current) {
		this.current = clamp(current);
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	private void changeCurrent(int newValue) {
		newValue = clamp(newValue);
		// A value that clamps to the current one ends here, so the listener is called only on a
		// real change.
		if (newValue == current) {
			return;
		}
		int oldValue = current;
		current = newValue;
		updateView();
		if (listener != null) {
			listener.onChanged(this, oldValue, current);
		}
	}

	private int clamp(int value) {
		// With start 1 and end 10: -3 gives 1, 15 gives 10, and 5 stays 5.
		return Math.max(start, Math.min(end, value));
	}

	private void updateView() {
		// With too few labels, such as 3 labels for range 0..5 and a value of 4, the number is
		// shown instead.
		if (displayedValues != null && current - start < displayedValues.length) {
			valueTextView.setText(displayedValues[current - start]);
		} else {
			valueTextView.setText(Integer.toString(current));
		}
		decrementButton.setEnabled(current > start);
		incrementButton.setEnabled(current < end);
	}
}
