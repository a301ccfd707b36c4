/*
 * Shows the details for one country object: its name as the title, its country code, its flag, and
 * its medical, fire and police numbers, all read from JSON fields in the constructor. The title
 * size is the activity's base size scaled by the font factor. On a configuration change it reloads
 * two layout weights from integer resources, so the split can differ by configuration. A button
 * opens the emergency-number article through a view intent. A missing JSON field throws inside the
 * constructor; the error is printed and the views not yet filled stay unset.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.zh.R;

import org.json.JSONObject;

public class EmergencyNumbersViewController extends AbstractViewController {
	private float textSize3;
	private float textSize5;
	private View mainView;
	private View mainViewContainer;
	private TextView titleTextView;
	private float size;
	private TextView tvCountryCode;
	private TextView tvMedical;
	private TextView tvFire;
	private TextView tvPolice;
	private ImageView ivFlag;

	public EmergencyNumbersViewController(AbstractTabRootManager tabRootManager, JSONObject data) {
		super(tabRootManager, R.layout.rd_emergency_numbers);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			
			// Opens the article with an ACTION_VIEW intent; an exception, such as no app being
			// able to handle it, is printed instead of crashing.
			findViewById(R.id.button_wikipedia).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/Emergency_telephone_number"));
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			// getString throws JSONException when a key is absent, which jumps to the catch and
			// skips every later field.
			titleTextView.setText(data.getString("country"));
			
			tvCountryCode = (TextView)findViewById(R.id.tv_country_code);
			tvMedical = (TextView)findViewById(R.id.tv_medical);
			tvFire = (TextView)findViewById(R.id.tv_fire);
			tvPolice = (TextView)findViewById(R.id.tv_police);
			ivFlag = (ImageView)findViewById(R.id.iv_flag);
			
			tvCountryCode.setText(data.getString("country_code"));
			// Uses the same lookup as the country list: flag_id becomes a raw resource whose name
			// is prefixed with "f".
			ivFlag.setImageBitmap(getBitmapFromResourceID(getResourceID(data.getString("flag_id"))));
			
			// Each number is shown as the raw JSON string, so any formatting comes from the data.
			makeUnderlined(tvMedical, data.getString("medical"));
			makeUnderlined(tvFire, data.getString("fire"));
			makeUnderlined(tvPolice, data.getString("police"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The cast needs both views to sit directly inside a LinearLayout; otherwise it
			// throws, and the error is printed.
			LinearLayout.LayoutParams lp;
			lp  = (LinearLayout.LayoutParams)mainViewContainer.getLayoutParams();
			// The weights come from integer resources that Android resolves per configuration
			// qualifier, so the proportions can change with orientation.
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			lp  = (LinearLayout.LayoutParams)mainView.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			// Calling setLayoutParams again is what makes the changed weight take effect in a new
			// layout pass.
			mainView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	// Sets the text as is; no underline is applied
	private void makeUnderlined(TextView textView, String string) {
		try {
			textView.setText(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when decoding throws.
	 */
	private Bitmap getBitmapFromResourceID(int resourceId) {
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Flag images are raw resources named "f" + flag id
	private int getResourceID(String res) {
		// getIdentifier returns 0 when no raw resource with that name exists in the activity
		// class's package.
		return getActivity().getResources().getIdentifier("f" + res, "raw", getActivity().getClass().getPackage().getName());
	}

}
