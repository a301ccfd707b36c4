/*
 * Screen that activates an account from an email address and an activation code. The email field
 * starts with the address stored under KEY_EMAIL. A tap on the button checks both fields, then an
 * AsyncTask sends them to the server and reads error_code from the JSON answer. Only error_code 0
 * counts as success: the email and the activated flag are stored, and confirming the dialog closes
 * the screen. Title and button sizes follow the other-text font factor and change when that
 * preference changes, and the scroll view weight is read again from resources on each
 * configuration change.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import org.json.JSONObject;

public class ActivateViewController extends AbstractViewController {

	/**
	 * Base sizes in pixels from the activity; size is the button size after the font factor.
	 */
	private float textSize3, textSize5, size;
	private EditText etEmail;
	private EditText etActivationCode;

	private TextView titleTextView;
	private ScrollView scrollView;
	private Button buttonActivate;
	private View v;

	public ActivateViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_activate);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			// For example textSize5 of 30 px and factor 1.2 give a 36 px button text.
			size = textSize5 * factor;
			v = getView();

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			etEmail = (EditText) v.findViewById(R.id.et_email);
			etActivationCode = (EditText) v
					.findViewById(R.id.et_activation_code);
			buttonActivate = (Button) v.findViewById(R.id.button_activate);

			titleTextView.setText(getString(R.string.activate_account));
			etActivationCode.setHint(getString(R.string.activation_code));
			// the address given at registration
			etEmail.setText(getSharedPreferences().getString("KEY_EMAIL", ""));

			// Pixel units, because the sizes are already in pixels.
			buttonActivate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			buttonActivate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String email = etEmail.getText().toString().trim();
						String code = etActivationCode.getText().toString()
								.trim();
						// The email is checked first, then the code for emptiness; activate runs
						// only when both pass, with the trimmed values.
						if (!Utils.checkEmail(email)) {
							DialogUtils.showAlertMessage(getActivity(),
									getString(R.string.please_enter_valid_email_id));
						} else if (code.length() <= 0) {
							DialogUtils.showAlertMessage(getActivity(),
									getString(R.string.check_email_to_find_activation_code));
						} else {
							activate(email, code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);

			scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
			// The cast needs a LinearLayout parent; the weight comes from an integer resource, so
			// it can differ between configurations.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_weight);
			scrollView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();
			// Read again because the resource can resolve to another value after the configuration
			// changes.
			params.weight = getResources().getInteger(R.integer.list_weight);
			scrollView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the other-text factor key changes sizes here; any other key is ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				// size is kept up to date so it matches what the button shows.
				size = textSize5 * factor;
				buttonActivate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void activate(final String email, final String code) {
		try {
			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				private boolean isOnline;
				private Exception exception = null;
				// Starts at -100 so that an answer without error_code, or with a null one, falls
				// to the wrong-code branch and never to success.
				private int errorCode = -100;

				@Override
				protected void onPreExecute() {
					try {
						spinnerProgressDialog = DialogUtils
								.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// When offline, no request is made and onPostExecute shows the go-online
						// message.
						isOnline = Utils.isDeviceOnline(getActivity());

						if (isOnline) {
							JSONObject jResp = new JSONObject(
									HttpUtils.activateAccount(email, code));
							// isNull is true both for a missing key and for a JSON null.
							if (!jResp.isNull("error_code")) {
								errorCode = jResp.getInt("error_code");
							}
						}
					} catch (Exception e) {
						// Any failure, from the network or from parsing the JSON, is kept here and
						// reported on the UI thread.
						exception = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();

						// Checked in this order: offline, then failure, then error_code 0, and any
						// other code means a wrong activation code.
						if (!isOnline) {
							DialogUtils
									.showAlertMessage(
											getActivity(),
											getString(R.string.message_go_online_for_feature));
						} else if (exception != null) {
							DialogUtils
									.showAlertMessage(
											getActivity(),
											getString(R.string.unexpected_error_from_server_side));
						} else if (errorCode == 0) {
							// Two separate edits, each committed synchronously: the email is
							// stored before the activated flag.
							getActivity().getSharedPreferences().edit()
									.putString("KEY_EMAIL", email).commit();
							getActivity().getSharedPreferences().edit()
									.putBoolean(Constants.KEY_IS_ACTIVATED, true)
									.commit();
							DialogUtils
									.showAlertMessage(
											getActivity(),
											getString(R.string.activation_success_message),
											new DialogUtils.OnDialogButtonClickListener() {

												@Override
												public void onClick(
														Dialog dialog) {
													dialog.dismiss();
													// finish pops the top screen of the tab; it does
													// nothing when this screen is the tab's root.
													finish();
												}
											});
						} else {
							DialogUtils.showAlertMessage(getActivity(),
									getString(R.string.wrong_activation_code));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
