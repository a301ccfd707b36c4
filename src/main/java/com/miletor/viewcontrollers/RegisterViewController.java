/*
 * Shows a registration form whose button checks the fields locally and, when they pass, registers
 * the account on a server in a background task. The server's JSON reply decides the outcome. Error
 * code 0 stores the email and an MD5 hash of the password in shared preferences, closes this
 * screen and, after the success dialog, opens the activation screen; other codes or failures show
 * an alert. Text sizes are base sizes times a font factor and are recomputed when that preference
 * changes, and layout weights are reapplied on configuration change.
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

public class RegisterViewController extends AbstractViewController {
	private View v;
	private TextView titleTextView;
	private Button buttonRegister;
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;
	private EditText etRetypeEmail;
	private EditText etPassword;
	private EditText etRetypePassword;
	private float textSize3;
	private float textSize5;
	private ScrollView scrollView;
	/**
	 * Register button text size in pixels, textSize5 times the other-text font factor, kept
	 * current by onSharedPreferenceChanged.
	 */
	private float size;
	
	public RegisterViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_register);
		
		try{
		textSize3 = getActivity().getTextSize3();
		textSize5 = getActivity().getTextSize5();
		float factor = getActivity().getOtherTextFontSizeFactor();
		size = textSize5*factor;

		v = getView();
		titleTextView = (TextView)v.findViewById(R.id.title_text_view);
		etFirstName = (EditText)v.findViewById(R.id.et_fn);
		etLastName = (EditText)v.findViewById(R.id.et_ln);
		etEmail = (EditText)v.findViewById(R.id.et_email);
		etRetypeEmail = (EditText)v.findViewById(R.id.et_retype_email);
		etPassword = (EditText)v.findViewById(R.id.et_password);
		etRetypePassword = (EditText)v.findViewById(R.id.et_retype_password);
		buttonRegister = (Button)v.findViewById(R.id.button_register);
		
		buttonRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		
		buttonRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
				String firstname = etFirstName.getText().toString().trim(); 
				String lastname = etLastName.getText().toString().trim();
				String email = etEmail.getText().toString().trim();
				String retypeEmail = etRetypeEmail.getText().toString().trim();
				// Passwords are not trimmed, unlike names and emails, so surrounding spaces count
				// toward the match and length checks.
				String password = etPassword.getText().toString();
				String retypePassword = etRetypePassword.getText().toString();
				// Checks run in order and only the first failure is reported: both names present,
				// email format, emails equal, passwords equal, then at least 4 password
				// characters.
				if(firstname.length() > 0 && lastname.length() > 0){
					if(Utils.checkEmail(email)){
						if(email.equals(retypeEmail)){
							if(password.equals(retypePassword)){
								if(password.length() >= 4){
									register(firstname, lastname, email, password);
								} else {
									DialogUtils.showAlertMessage(getActivity(), getString(R.string.password_length_short));
								}
							} else{
								DialogUtils.showAlertMessage(getActivity(), getString(R.string.password_does_not_match));
							}
						} else {
							DialogUtils.showAlertMessage(getActivity(), getString(R.string.email_does_not_match));
						}
					} else {
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.please_enter_valid_email_id));
					}
				}else {
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.please_enter_all_required_info));
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
		
		scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		LayoutParams lp = (LayoutParams) scrollView.getLayoutParams();
		// Weight comes from a resource that may vary by configuration; onConfigurationChanged
		// reapplies it.
		lp.weight = getResources().getInteger(R.integer.list_weight);
		scrollView.setLayoutParams(lp);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		try{
		LayoutParams lp = (LayoutParams) scrollView.getLayoutParams();
		lp.weight = getResources().getInteger(R.integer.list_weight);
		scrollView.setLayoutParams(lp);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try{
		// Only the other-text font factor affects this screen; other keys are ignored.
		if("KEY_FONT_FACTOR_OTHETRS".equals(key)){
			float factor = getActivity().getOtherTextFontSizeFactor();
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
			size = textSize5*factor;
			buttonRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void register(final String fn, final String ln, final String email, final String password){
		try{
		new AsyncTask<String, String, String>() {
			private boolean isOnline;
			private SpinnerProgressDialog spinnerProgressDialog;
			private Exception exception = null;
			// Stays -100 when the reply lacks error_code or holds null there, which leads to the
			// final else branch.
			private int errorCode = -100;
			
			protected void onPreExecute() {
				try{
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
			
			@Override
			protected String doInBackground(String... params) {
				try{
				// Connectivity is checked in the background; when offline no request is sent and
				// exception stays null.
				isOnline = Utils.isDeviceOnline(getActivity());
				if(isOnline){
					// The reply must parse as a JSON object; any network or parse failure is kept
					// in exception for onPostExecute.
					JSONObject jObject = new JSONObject(HttpUtils.register(fn, ln, email, password));
					if(!jObject.isNull("error_code")){
						errorCode = jObject.getInt("error_code");
					}
				}
				}catch (Exception e) {
					exception = e;
				}
				return null;
			}
			
			protected void onPostExecute(String result) {
				try{
				spinnerProgressDialog.dismiss();
				// Outcome priority: offline first, then any exception, then the server code.
				if(!isOnline){
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.message_go_online_for_feature));
				} else if(exception != null){
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.unexpected_error_from_server_side));
				} else if(errorCode == 0){
					// Saves the email and an MD5 of the untrimmed password, committing each edit
					// separately.
					getActivity().getSharedPreferences().edit().putString("KEY_EMAIL", email).commit();
					getActivity().getSharedPreferences().edit().putString("KEY_PASSWORD", Utils.getMD5(password)).commit();
					// This screen closes before the success dialog, whose button then pushes the
					// activation screen.
					finish();
					
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.registration_success_message), new OnDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
							pushViewController(new ActivateViewController(getTabRootManager()));
						}
					});
					
				}else if(errorCode == -1){
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.existing_email_id_message),
							new OnDialogButtonClickListener() {
								@Override
								public void onClick(Dialog dialog) {
									dialog.dismiss();
									finish();
								}
							});
				}
				else {
					// Any other code, including the default -100, shows the same message but keeps
					// the form open for another try.
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.existing_email_id_message));
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
