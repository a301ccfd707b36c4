/*
 * Shows a titled web page in a tab, choosing the page from an integer type passed in the
 * constructor's Bundle: a bundled HTML asset or a caller-supplied URL and title. The constructor
 * does all the setup: it sizes the title from the activity's text size and font factor, configures
 * the WebView and loads the page. Later callbacks only adjust layout weights after configuration
 * changes and rescale the title when the font preference changes. The stored base text size lets
 * each rescale start from the same number.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

public class ShowWebViewController extends AbstractViewController {
	public static final String KEY_TITLE = "KEY_TITLE ";
	public static final String KEY_TARGET_URL = "KEY_TARGET_URL";
	public static final int TYPE_HELP = 0;
	public static final int TYPE_IMPRESSUM = 1;
	public static final int TYPE_PRONUNCIATION = 2;
	public static final int TYPE_LOAD_URL = 3;

	private WebView webView;
	private TextView titleTextView;
	/**
	 * Unscaled base size, kept so that rescaling never compounds. For example, a base of 30px with
	 * factor 1.2 gives 36px, and a later factor of 1.5 gives 45px rather than 54px.
	 */
	private float textSize3;
	private int type;
	private View mainViewContainer;

	public ShowWebViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_web_page);
		try {
			textSize3 = getActivity().getTextSize3();
			float factor = getActivity().getOtherTextFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			webView = (WebView) findViewById(R.id.web_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// Returning false lets clicked links load inside this WebView.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				}
			});
			// Bundle.getInt yields 0 when the key is absent, so a missing type shows the help
			// page. Any value outside 0 to 3 leaves the title and page empty.
			type = args.getInt("WEB_VIEW_TYPE");
			if (type == TYPE_HELP) {
				titleTextView.setText(StringUtils.getStringTabHelpInfo());
				webView.loadUrl("file:///android_asset/html/" + getString(R.string.helpfile_name));
			} else if (type == TYPE_IMPRESSUM) {
				titleTextView.setText(getString(R.string.impressum));
				webView.loadUrl("file:///android_asset/html/impressum.html");
			} else if (type == TYPE_PRONUNCIATION) {
				titleTextView.setText(getString(R.string.pronunciation));
				webView.loadUrl("file:///android_asset/pronunciataion/" + Utils.getLearingLanguageCode() + ".htm");
			} else if (type == TYPE_LOAD_URL) {
				titleTextView.setText(args.getString(KEY_TITLE));
				webView.loadUrl(args.getString(KEY_TARGET_URL));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The weights are read from resources resolved for the new configuration. Both casts
			// assume LinearLayout parents.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			webView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only this preference key triggers a resize.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
