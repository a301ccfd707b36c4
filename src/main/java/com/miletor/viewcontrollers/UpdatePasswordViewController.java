/*
 * Lets a user change their account password from a tab screen. The constructor binds the form
 * fields, pre-fills the email from shared preferences and scales the title and button text by the
 * activity's font factor. A button click validates the form, then starts a background task that
 * checks connectivity, calls the server and reads an error code from its JSON reply. On code zero
 * the MD5 of the new password is saved under KEY_PASSWORD and the screen closes once the
 * confirmation is dismissed; every other outcome shows an alert.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import org.json.JSONObject;

public class UpdatePasswordViewController extends AbstractViewController {

	private View v;
	private ScrollView scrollView;
	private EditText etPreviousPassword, etPassword, etRetypePassword, etEmail;
	private Button buttonUpdatePassword;
	/**
	 * Base sizes are kept so each font change recomputes from them instead of compounding; with
	 * textSize5 at 20px and a factor of 1.5, size is 30px.
	 */
	private float textSize3, textSize5, size;
	private TextView titleTextView;

	public UpdatePasswordViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_update_password);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			final float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			v = getView();
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			etEmail = (EditText) v.findViewById(R.id.et_email);
			etPreviousPassword = (EditText) v.findViewById(R.id.et_pre_password);
			etPassword = (EditText) v.findViewById(R.id.et_password);
			etRetypePassword = (EditText) v.findViewById(R.id.et_retype_password);
			buttonUpdatePassword = (Button) v
					.findViewById(R.id.button_update_password);
			// Falls back to an empty field when no email has been saved.
			etEmail.setText(getSharedPreferences().getString("KEY_EMAIL", ""));
			buttonUpdatePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			buttonUpdatePassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// check email id
						String email = etEmail.getText().toString().trim();
						String prePassword = etPreviousPassword.getText().toString();
						String password = etPassword.getText().toString();
						String retypem_password = etRetypePassword.getText()
								.toString();
						// Checks run in order (email, then match, then length), so only the first
						// failure is reported.
						if (Utils.checkEmail(email)) {
							if (password.equals(retypem_password)) {
								// Only the new and previous passwords are length-checked, since
								// the retyped one already equals the new one; matching "abc"
								// entries still fail here with password_length_short.
								if (password.length() >= 4
										&& prePassword.length() >= 4) {
									// call api
									updatePassword(email, prePassword, password);
								} else {
									DialogUtils.showAlertMessage(getActivity(),
											getString(R.string.password_length_short));
								}
							} else {
								DialogUtils.showAlertMessage(getActivity(),
										getString(R.string.password_does_not_match));
							}
						} else {
							DialogUtils.showAlertMessage(getActivity(),
									getString(R.string.please_enter_valid_email_id));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * factor);
			scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
			LayoutParams lp = (LayoutParams) scrollView.getLayoutParams();
			// The weight comes from an integer resource, so it can differ per configuration and is
			// reapplied in onConfigurationChanged.
			lp.weight = getResources().getInteger(R.integer.list_weight);
			scrollView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LayoutParams lp = (LayoutParams) scrollView.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_weight);
			scrollView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the font factor key is handled; other preference changes are ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
						* textSize3);
				size = textSize5 * factor;
				buttonUpdatePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePassword(final String email,
			final String prevousPassword, final String password) {
		try {
			AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

				private Exception exception = null;
				private boolean isOnline;
				// The sentinel stays -100 when the reply has no error_code or it is null, which
				// onPostExecute reports as a wrong password.
				private int errorCode = -100;
				private SpinnerProgressDialog spinnerProgressDialog;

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
				protected String doInBackground(String... arg0) {
					try {
						// When offline, no request is made and onPostExecute shows the go-online
						// message.
						isOnline = Utils
								.isDeviceOnline(getActivity());
						if (isOnline) {
							JSONObject jResp = new JSONObject(
									HttpUtils.updatePassword(email,
											prevousPassword, password));
							if (!jResp.isNull("error_code")) {
								errorCode = jResp.getInt("error_code");
							}
						}
					} catch (Exception e) {
						// Failures, including an unparsable reply, are kept here because
						// doInBackground runs off the UI thread; onPostExecute reports them.
						exception = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String value) {
					try {
						// The spinner is dismissed before any alert so the two dialogs never
						// overlap.
						spinnerProgressDialog.dismiss();
						if (isOnline) {
							if (exception != null) {
								DialogUtils
										.showAlertMessage(
												getActivity(),
												getString(R.string.unexpected_error_from_server_side));
							} else {
								if (errorCode == 0) {
									// Only the MD5 hash of the new password is stored, and commit
									// writes it synchronously before the confirmation appears.
									getActivity().getSharedPreferences()
											.edit()
											.putString(
													"KEY_PASSWORD",
													Utils.getMD5(password)).commit();
									DialogUtils.showAlertMessage(
											getActivity(),
											getString(R.string.password_updated),
											new OnDialogButtonClickListener() {

												@Override
												public void onClick(
														Dialog dialog) {
													dialog.dismiss();
													// The screen closes only after the user acknowledges
													// the success message.
													finish();
												}
											});
								} else {
									DialogUtils.showAlertMessage(
											getActivity(),
											getString(R.string.wrong_password));
								}
							}
						} else {
							DialogUtils
									.showAlertMessage(
											getActivity(),
											getString(R.string.message_go_online_for_feature));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// No arguments are passed; the task reads the email and passwords from the method's
			// final parameters.
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
