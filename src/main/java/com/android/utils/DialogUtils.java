/*
 * Builds and styles the app's modal UI: a custom toast, two progress dialogs wrapped in small
 * holder classes, alert dialogs with one, two or three buttons, and a name-entry dialog. Each
 * builder inflates a layout into a full-screen window with a transparent background and fills its
 * text views. It then scales text by multiplying pixel dimension resources by a font factor read
 * from default shared preferences. Alert builders can take an existing Dialog and replace its
 * content, so one window can move from message to message. Progress builders return an unshown
 * wrapper that the caller must show and dismiss.
 */
package com.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.miletor.zh.R;

public class DialogUtils {

	/**
	 * Shows a toast whose view is inflated from toast_layout, with a fixed icon and the message
	 * scaled by the stored font factor; length goes straight to Toast.setDuration, so callers pass
	 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Activity activity, String msg, int length) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.icon);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		// Text size is the pixel dimension times the font factor, defaulting to 1.0 when nothing
		// is stored; for example, 42 px with a factor of 1.5 gives 63 px. COMPLEX_UNIT_PX stops
		// any second density scaling.
		float size = activity.getResources().getDimensionPixelSize(
				R.dimen.text_size_text_view_default);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontFactor * size);

		Toast toast = new Toast(activity);
		// Centres the toast vertically with no offset instead of using the default toast position.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(length);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Spinner dialog with the default title and the message text left as the layout defines it.
	 */
	public static final SpinnerProgressDialog getProgressDialog(Context context) {
		return getProgressDialog(context, null, null);
	}

	public static final SpinnerProgressDialog getProgressDialog(Context context,
			String message) {
		return getProgressDialog(context, null, message);
	}

	/**
	 * Builds a full-screen spinner dialog but does not show it; the caller shows it through the
	 * returned wrapper. A null title falls back to the dialog_default_title string.
	 */
	public static final SpinnerProgressDialog getProgressDialog(Context context,
			String title, String message) {
		Dialog dialog = new Dialog(context,
				android.R.style.Theme_Light_NoTitleBar);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_progress_dialog_spinning, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Unlike the other dialogs here, this one can be closed with the back key.
		dialog.setCancelable(true);

		TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);
		if (title != null) {
			mTitleView.setText(title);
		} else {
			mTitleView.setText(context.getString(R.string.dialog_default_title));
		}
		// A null message leaves whatever text the layout defines.
		if (message != null) mMessageView.setText(message);

		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeMessage = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float sizeNew = sizeTitle;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
		// Title and message are scaled separately from their own dimensions, each multiplied by
		// the same stored factor.
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeMessage * fontFactor));

		SpinnerProgressDialog progressDialog = new SpinnerProgressDialog(dialog, mTitleView, mMessageView);
		return progressDialog;
	}

	/**
	 * Convenience overload that always builds a new dialog; note that message comes before title
	 * in these parameters.
	 */
	public static HorizontalProgressDialog getProgressDialog(Context context,
			String message, String title, String buttonText,
			OnClickListener l) {
		return getProgressDialog(context, null, message, title, buttonText, l);
	}

	/**
	 * Builds or reuses a dialog showing a horizontal bar, percent text, value text and an optional
	 * button, and returns it unshown with progress set to 0 of 100.
	 */
	public static HorizontalProgressDialog getProgressDialog(Context context, Dialog dialog, String message,
			String title, String buttonText, OnClickListener l) {

		// A window feature can only be requested before content is first set, so it is requested
		// only on a newly built dialog; a reused dialog just gets its content replaced.
		boolean isNewDialog = dialog == null;
		if (dialog == null) {
			dialog = new Dialog(context,
					android.R.style.Theme_Light_NoTitleBar);
		}

		if (isNewDialog) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}
		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_progress_dialog_one_button, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Applies to reused dialogs as well, so the back key never closes this dialog.
		dialog.setCancelable(false);

		Button dismissButton = (Button) dialog.findViewById(R.id.button_center);
		// With no button text the button is hidden with GONE, so it takes no space and the
		// listener is never attached.
		if (buttonText != null) {
			dismissButton.setText(buttonText);
			dismissButton.setVisibility(View.VISIBLE);
			dismissButton.setOnClickListener(l);
		} else dismissButton.setVisibility(View.GONE);

		TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);
		TextView mPercentView = (TextView) dialog.findViewById(R.id.percent_text_view);
		TextView mValuesView = (TextView) dialog.findViewById(R.id.values_text_view);
		ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
		HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(dialog, progressBar, mTitleView, mMessageView, mPercentView, mValuesView);

		// The title is never null when it reaches setTitle, so the title view always stays visible
		// here.
		if (title == null) {
			title = context.getString(R.string.dialog_default_title);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);

		// The maximum is set first so that setProgress(0) writes "0 %" and "0/100" into the text
		// views.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);

		float sizeTextViewDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
		float sizeButtonDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeMessage = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float sizeNew = sizeTitle;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeMessage * fontFactor));
		mPercentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeTextViewDefault * fontFactor));
		mValuesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeTextViewDefault * fontFactor));
		dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));

		return progressDialog;
	}

	/**
	 * Receives the dialog the button belongs to; a non-null listener replaces the default dismiss,
	 * so it must dismiss the dialog itself if needed.
	 */
	public static interface OnDialogButtonClickListener {
		public void onClick(Dialog dialog);
	}

	/**
	 * These overloads fill in the default title, a null dialog or a null listener, and all end in
	 * showAlertMessageSingleButton.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String message) {
		return showAlertMessage(context, dialog, context.getString(R.string.dialog_default_title), message, null);
	}

	public static Dialog showAlertMessage(Context context, String message) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, null);
	}

	public static Dialog showAlertMessage(Context context, String title, String message) {
		return showAlertMessage(context, null, title, message, null);
	}

	public static Dialog showAlertMessage(Context context, String message, OnDialogButtonClickListener l) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, l);
	}

	public static Dialog showAlertMessage(Context context, String title, String message, OnDialogButtonClickListener l) {
		return showAlertMessage(context, null, title, message, l);
	}

	/**
	 * A null buttonText keeps the button label from the layout.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message, OnDialogButtonClickListener l) {
		return showAlertMessageSingleButton(context, dialog, title, message, l, null);
	}

	/**
	 * Builds or reuses a dialog with one button and shows it if it is not already showing; returns
	 * the dialog so it can be passed back in to change its text.
	 */
	public static Dialog showAlertMessageSingleButton(Context context, Dialog dialog, String title, String message, OnDialogButtonClickListener l,
			String buttonText) {
		boolean isNewDialog = dialog == null;
		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}
		// Feature request and first cancelable flag apply only to a dialog created here.
		if (isNewDialog) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_message_dialog_one_button, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Set again for reused dialogs too, so every dialog from this builder ignores the back
		// key.
		dialog.setCancelable(false);

		Button dismissButton = (Button) dialog.findViewById(R.id.button_center);
		TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);

		// A null title hides the title view with GONE; unlike the progress builders, there is no
		// default title.
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		}

		mMessageView.setText(message);
		// A null buttonText leaves the layout's label in place.
		if (buttonText != null) dismissButton.setText(buttonText);

		final Dialog shownDialog = dialog;
		// The click falls back to dismissing only when no listener is given.
		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});

		// Showing only when hidden lets a dialog already on screen be refilled in place.
		if (!shownDialog.isShowing()) {
			shownDialog.show();
		}

		// Sizing after show still takes effect, since setTextSize updates views that are already
		// visible.
		float sizeButtonDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeMessage = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float sizeNew = sizeTitle;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeMessage * fontFactor));
		dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));

		return dialog;
	}

	public static Dialog showAlertMessage(Context context, String message, OnDialogButtonClickListener leftListener, OnDialogButtonClickListener rightListener) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, leftListener, rightListener, null, null);
	}

	public static Dialog showAlertMessage(Context context, String title, String message, OnDialogButtonClickListener leftListener, OnDialogButtonClickListener rightListener) {
		return showAlertMessage(context, null, title, message, leftListener, rightListener, null, null);
	}

	public static Dialog showAlertMessage(Context context, String title, String message, OnDialogButtonClickListener leftListener,
			OnDialogButtonClickListener rightListener, String leftText, String rightText) {
		return showAlertMessage(context, null, title, message, leftListener, rightListener, leftText, rightText);
	}

	/**
	 * Two-button form of the single-button builder, with the same reuse, show and sizing steps;
	 * each null label keeps the layout text, and each null listener means dismiss.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message, OnDialogButtonClickListener leftListener,
			OnDialogButtonClickListener rightListener, String leftText, String rightText) {

		boolean isNewDialog = dialog == null;
		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}
		if (isNewDialog) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_message_dialog_two_buttons, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(false);

		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);

		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		}

		// Only this builder parses the message as HTML, so tags in it are rendered and a plain
		// message with '<' or '&' may display differently than in the other builders.
		mMessageView.setText(Html.fromHtml(message));
		if (leftText != null) leftButton.setText(leftText);
		if (rightText != null) rightButton.setText(rightText);

		final Dialog shownDialog = dialog;

		// Each button has its own listener; when that listener is null, the click dismisses the
		// dialog.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});
		if (!shownDialog.isShowing()) {
			shownDialog.show();
		}

		float sizeButtonDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeMessage = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float sizeNew = sizeTitle;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeMessage * fontFactor));
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));

		return dialog;
	}

	/**
	 * Three-button form with the same rules: reuse, GONE title when null, labels kept when null,
	 * dismiss when a listener is null, and show only if hidden.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message,
			OnDialogButtonClickListener leftListener, OnDialogButtonClickListener centerListener,
			OnDialogButtonClickListener rightListener, String leftText, String centerText, String rightText) {

		boolean isNewDialog = dialog == null;
		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}

		if (isNewDialog) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_message_dialog_three_buttons, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(false);

		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button centerButton = (Button) dialog.findViewById(R.id.button_center);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);

		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		}

		// The message is set as plain text here, unlike the two-button builder.
		mMessageView.setText(message);
		if (leftText != null) leftButton.setText(leftText);
		if (centerText != null) centerButton.setText(centerText);
		if (rightText != null) rightButton.setText(rightText);

		final Dialog shownDialog = dialog;

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});
		centerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (centerListener != null) {
					centerListener.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(shownDialog);
				} else {
					shownDialog.dismiss();
				}
			}
		});
		if (!shownDialog.isShowing()) {
			shownDialog.show();
		}

		float sizeButtonDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeMessage = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float sizeNew = sizeTitle;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeMessage * fontFactor));
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));
		centerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));

		return dialog;
	}

	/**
	 * Holds the spinner dialog and its two text views so callers can change text after the dialog
	 * is built.
	 */
	public static class SpinnerProgressDialog {

		public TextView mMessageView;
		public TextView mTitleView;
		public Dialog dialog;

		public SpinnerProgressDialog(Dialog dialog, TextView mTitleView, TextView mMessageView) {
			super();
			this.dialog = dialog;
			this.mMessageView = mMessageView;
			this.mTitleView = mTitleView;
		}

		public void show() {
			dialog.show();
		}

		public void dismiss() {
			dialog.dismiss();
		}

		public void setMessage(String message) {
			mMessageView.setText(message);
		}

		/**
		 * A null title hides the view; any other title shows it and sets its text.
		 */
		public void setTitle(String title) {
			if (title != null) {
				mTitleView.setVisibility(View.VISIBLE);
			} else {
				mTitleView.setVisibility(View.GONE);
			}
			mTitleView.setText(title);
		}

	}

	/**
	 * Holds the horizontal progress dialog and its views; the percent and value texts are derived
	 * from progress and maxValue in setProgress.
	 */
	public static class HorizontalProgressDialog {

		public TextView mMessageView;
		public TextView mTitleView;
		public TextView percentView;
		public TextView detailsView;
		public ProgressBar progressBar;

		public Dialog dialog;
		/**
		 * Mirrors the bar's maximum for the text computation; setMax keeps the two equal.
		 */
		public int maxValue = 100;

		public HorizontalProgressDialog(Dialog dialog, ProgressBar progressBar, TextView mTitleView, TextView mMessageView, TextView percentView, TextView detailsView) {
			super();
			this.dialog = dialog;
			this.progressBar = progressBar;
			this.mMessageView = mMessageView;
			this.mTitleView = mTitleView;
			this.percentView = percentView;
			this.detailsView = detailsView;
		}

		public void show() {
			dialog.show();
		}

		public int getProgress() {
			return progressBar.getProgress();
		}

		public void setSecondaryProgress(int value) {
			progressBar.setSecondaryProgress(value);
		}

		public void dismiss() {
			dialog.dismiss();
		}

		public void setMessage(String message) {
			mMessageView.setText(message);
		}

		public void setTitle(String title) {
			if (title != null) {
				mTitleView.setVisibility(View.VISIBLE);
			} else {
				mTitleView.setVisibility(View.GONE);
			}
			mTitleView.setText(title);
		}

		/**
		 * The percent uses integer division and is skipped when maxValue is 0 or below, which
		 * leaves the old percent text. value*100 must fit in an int, so value can be at most
		 * 21474836.
		 */
		public void setProgress(int value) {

			if (maxValue > 0) {
				// For example, value 37 with max 200 gives 3700/200 = 18, shown as "18 %", and the
				// values text reads "37/200". ProgressBar clamps to its max but this text does
				// not, so 150 of 100 shows "150 %".
				String tmp = Integer.toString(value * 100 / maxValue) + " %";
				percentView.setText(tmp);
			}
			String tmp2 = Integer.toString(value) + "/" + Integer.toString(maxValue);
			detailsView.setText(tmp2);
			progressBar.setProgress(value);
		}

		/**
		 * ProgressBar.setMax lowers progress that exceeds the new maximum; re-applying the bar's
		 * current progress then recomputes both texts for the new max.
		 */
		public void setMax(int max) {
			maxValue = max;
			progressBar.setMax(max);
			setProgress(progressBar.getProgress());
		}

	}

	/**
	 * Receives the dialog and the text currently in the name field.
	 */
	public static interface OnNameInputButtonClickListener {
		public void onClick(Dialog dialog, String name);
	}

	/**
	 * Builds and shows a name-entry dialog that the back key cannot close. Neither button
	 * dismisses the dialog, so the listeners must do it, and both listeners must be non-null since
	 * they are called without a check.
	 */
	public static void popForName(final Context context, final OnNameInputButtonClickListener positiveListener, final OnNameInputButtonClickListener negativeListener) throws Exception {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		dialog.setContentView(
				LayoutInflater.from(context).inflate(
						R.layout.rd_name_input, null));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		EditText nameField = (EditText) dialog.findViewById(R.id.name_field);
		TextView titleField = (TextView) dialog.findViewById(R.id.title_text_view);
				
		// restore user name from key value storage if exists
		String userName = Utils.getValue(Constants.KEY_USER_NAME);
		// A null stored name leaves the field with the layout's text.
		if (userName != null) nameField.setText(userName);
		titleField.setText(StringUtils.getStringSaveResultConfirmation());
		
		// The name is saved before positiveListener runs, so it is stored even if the listener
		// then fails.
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// save user name in key value storage
				Utils.putValue(Constants.KEY_USER_NAME, nameField.getText().toString());
				positiveListener.onClick(dialog, nameField.getText().toString());
			}
		});
		// Cancel passes the typed text on but does not save it.
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				negativeListener.onClick(dialog, nameField.getText().toString());
			}
		});
		
		// Only the title and buttons are scaled; the name field keeps its layout size.
		float sizeButtonDefault = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float sizeTitle = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float sizeNew = sizeTitle;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		float fontFactor = sharedPref.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleField.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeNew * fontFactor));		
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeButtonDefault * fontFactor));
		
		dialog.show();
	}
}
