/*
 * Builds a sign-in screen that checks the entered email, sends the credentials in the background
 * and reacts to the server's error code. The constructor sets up the layout through the
 * superclass, wires the login and forgot-password listeners, and sizes text as the activity's base
 * sizes times a font factor. onSharedPreferenceChanged reapplies that scaling when the factor
 * changes, and onConfigurationChanged reapplies the scroll view weight. login runs an AsyncTask
 * that shows a spinner, calls the server off the main thread, then shows one alert or, on code 0,
 * stores an activation flag and finishes.
 */
package com.miletor.viewcontrollers;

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
import com.miletor.utils.DialogUtils;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import org.json.JSONObject;

public class SigninViewController extends AbstractViewController
{
	private View v;

	private EditText etEmail;
	private EditText etPassword;
	private Button buttonLogin;

	private TextView tvForgotPassword, titleTextView;
	private ScrollView scrollView;
	
	/**
	 * Base pixel sizes are kept unscaled so a new factor multiplies them again instead of
	 * compounding on an already scaled size.
	 */
	private float textSize3;
	private float textSize5;

	/**
	 * Scaled button text size in pixels: for example, 20 times a factor of 1.5 gives 30 px.
	 */
	private float size;
	
	public SigninViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.rd_signin);

		// Any failure here is only printed, so later methods may find null fields and land in
		// their own catch blocks.
		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();
			size = ((textSize5) * factor);
			
			v = this.getView();

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			etEmail = (EditText) v.findViewById(R.id.et_email);
			etPassword = (EditText) v.findViewById(R.id.et_password);
			buttonLogin = (Button) v.findViewById(R.id.button_login);
			tvForgotPassword = (TextView) v.findViewById(R.id.tv_forgot_password);
			
			buttonLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			

			buttonLogin.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						// The email is trimmed before validation, but the password is sent exactly
						// as typed.
						String email = etEmail.getText().toString().trim();
						String password = etPassword.getText().toString();

						// Only an email that passes Utils.checkEmail reaches the network;
						// otherwise an alert is shown and no request is made.
						if (Utils.checkEmail(email))
						{
							login(email, password);
						}
						else
						{
							DialogUtils.showAlertMessage(
									SigninViewController.this.getActivity(),
									SigninViewController.this.getString(R.string.please_enter_valid_email_id));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			

			tvForgotPassword.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					pushViewController(
							new ForgotPasswordViewController(
									SigninViewController.this.getTabRootManager()));

				}
			});
			
			scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

			// The cast requires the scroll view's parent to be a LinearLayout; the weight comes
			// from an integer resource.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();

			layoutParams.weight = SigninViewController.this.getResources().getInteger(
					R.integer.list_weight);

			scrollView.setLayoutParams(layoutParams);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		
		try
		{
			// getResources resolves against the new configuration, so a configuration-specific
			// list_weight takes effect.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();

			layoutParams.weight = SigninViewController.this.getResources().getInteger(
					R.integer.list_weight);

			scrollView.setLayoutParams(layoutParams);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences SharedPreferences, String key)
	{
		
		try
		{
			// Only this key triggers rescaling, and both sizes are recomputed from the stored base
			// values.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = ((textSize5) * factor);
				buttonLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	private void login(final String email, final String password)
	{
		try
		{
			new AsyncTask<String, String, String>()
			{

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				private boolean isOnline;
				private Exception exception = null;
				// Starts at -100, so a response without error_code keeps this value and ends in
				// the wrong-password alert.
				private int errorCode = -100;

				@Override
				protected void onPreExecute()
				{
					try
					{
						spinnerProgressDialog = DialogUtils
								.getProgressDialog(SigninViewController.this.getActivity());

						spinnerProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... args)
				{
					try
					{
						// If this check throws, isOnline stays false and the user sees the
						// go-online message.
						isOnline = Utils.isDeviceOnline(SigninViewController.this.getActivity());

						if (isOnline)
						{
							JSONObject jResp = new JSONObject(HttpUtils.login(email, password));

							if (!jResp.isNull("error_code"))
							{
								errorCode = jResp.getInt("error_code");
							}
						}
					}
					catch (Exception ex)
					{
						exception = ex;
					}

					return null;
				}

				protected void onPostExecute(String result)
				{
					try
					{
						spinnerProgressDialog.dismiss();

						// The exception is reported as a server error only when the device was
						// online.
						if (isOnline)
						{
							if (exception != null)
							{
								DialogUtils
										.showAlertMessage(
												SigninViewController.this.getActivity(),
												SigninViewController.this
														.getString(R.string.unexpected_error_from_server_side));
							}
							else
							{
								// Code 0 is success: the flag is committed synchronously before
								// finishing.
								if (errorCode == 0)
								{
									SigninViewController.this
											.getActivity()
											.getSharedPreferences()
											.edit()
											.putBoolean("KEY_IS_ACTIVATED ",
													true).commit();
									
									SigninViewController.this.finish();
									SigninViewController.this.finish();
								}
								else 
								{
									// Code 5 gets the inactive-account message; every other code,
									// including the -100 default, gets the wrong-password alert.
									if(errorCode == 5)
									{
										DialogUtils
										.showAlertMessage(
												SigninViewController.this.getActivity(),
												SigninViewController.this
														.getString(R.string.account_is_not_active_message));
									}
									else
									{
									
										DialogUtils.showAlertMessage(
												SigninViewController.this.getActivity(),
											SigninViewController.this.getString(R.string.wrong_password));
									}
								}

							}
						}
						else
						{
							DialogUtils
									.showAlertMessage(
											SigninViewController.this.getActivity(),
											SigninViewController.this
													.getString(R.string.message_go_online_for_feature));
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
