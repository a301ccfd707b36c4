/*
 * Hosts the app's single screen stack and the services its view controllers reach through it.
 * onCreate works in order: Utils and StringUtils are initialised, the launch count is bumped and
 * saved, and the billing service, view animator and database are made before FiftyLangTRM is built
 * on the animator. Lifecycle, configuration, preference and back events are then forwarded to that
 * tab root manager. Licensing reads per-language paid flags from the default preferences, which a
 * successful purchase writes. Downloads run on a worker thread that the single canceller field can
 * stop.
 */
package com.miletor.zh;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ViewAnimator;

import com.android.vending.billing.BillingService;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.google.android.c2dm.GCMConstants;
import com.google.android.c2dm.GCMUtils;
import com.miletor.utils.Canceller;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.viewcontrollers.ScoreViewController;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: sets up the utilities and the database, then shows the one tab,
 * a stack of view controllers kept by FiftyLangTRM in a ViewAnimator.
 */
public class FiftyLanguagesActivity extends FragmentActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Preference key for the time of the last purchase, written together with the paid flag in
	 * onPurchaseCompleted.
	 */
	private static final String KEY_IN_APP_PURCHASED_ITEM_CHANGED_TIME = "IN_APP_PURCHASED_ITEM_CHANGED_TIME";

	private SharedPreferences sharedPreferences;
	private DatabaseAccessor databaseAccessor;
	private ViewAnimator viewAnimator;
	private AbstractTabRootManager tabRootManager;
	private BillingService billingService;
	private Canceller canceller;
	private boolean isTabWidgetVisible = true;
	/**
	 * Number of times onCreate has run across launches, read from and saved back through
	 * FileUtils.
	 */
	private int startCount;
	/**
	 * Counts updateCounter calls for this activity instance only; it starts at 0 and is never
	 * saved.
	 */
	private int counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils and StringUtils are set up before any line below shows a dialog or fetches a
		// string through them.
		Utils.init(this);
		StringUtils.init(getResources());
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		FileUtils.makeDirectoryNomedia(this);
		// The stored count plus one is this launch's number, and it is written back at once; a
		// stored 4 gives 5.
		startCount = FileUtils.getStartCount() + 1;
		FileUtils.setStartCount(startCount);

		// Only RESULT_OK marks the product as paid and shows the completion message; any other
		// response code shows the market error and changes nothing.
		billingService = new BillingService(new BillingService.PurchaseObserver() {
			@Override
			public void onPurchaseResponse(String productId, int responseCode) {
				if (responseCode == BillingService.RESULT_OK) {
					onPurchaseCompleted(productId);
					DialogUtils.showAlertMessage(FiftyLanguagesActivity.this, StringUtils.getStringPurchaseCompleted());
				} else {
					DialogUtils.showAlertMessage(FiftyLanguagesActivity.this, StringUtils.getStringMarketErrorEessage());
				}
			}
		});

		viewAnimator = new ViewAnimator(this);
		setContentView(viewAnimator);

		// If the database step throws, databaseAccessor stays null and only a dialog is shown;
		// getDatabaseAccessor then returns null, and onDestroy checks for that.
		try {
			DatabaseHelper.manageDatabase(this, false);
			databaseAccessor = new DatabaseAccessor(this);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showAlertMessage(this, StringUtils.getStringCannotCreateDatabase());
		}

		tabRootManager = new FiftyLangTRM(this, getLayoutInflater(), viewAnimator, 0);
		// The listener is registered only after tabRootManager exists, because
		// onSharedPreferenceChanged forwards straight to it.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// push messages: without a registration id, ask C2DM for one; its answer reaches C2DMReceiver.onRegistered
		if (GCMUtils.getRegId(this) == null) {
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.setPackage("com.google.android.gsf");
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			registrationIntent.putExtra("sender", GCMConstants.SENDER_ID);
			startService(registrationIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tabRootManager.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		tabRootManager.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		tabRootManager.onSharedPreferenceChanged(sharedPreferences, key);
	}

	@Override
	public void onBackPressed() {
		// The manager gets the back press first; only when it returns false is the user asked
		// whether to leave.
		if (tabRootManager.onBackPressed())
			return;
		DialogUtils.showAlertMessage(this, StringUtils.getStringExitConfirmation(), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop listening to preferences, cancel any running download, let the
		// manager clean up, stop playback through Utils, and close the database if it was opened,
		// all before super.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		if (canceller != null)
			canceller.cancel();
		tabRootManager.onDestroy();
		Utils.stopPlaying();
		if (databaseAccessor != null)
			databaseAccessor.closeDB();
		super.onDestroy();
	}

	/** The database lives where FiftyLanguagesApp puts it; a path the helper already resolved stands as it is. */
	@Override
	public File getDatabasePath(String name) {
		// An absolute name such as /x/y.db is used as given; a bare name is resolved by the
		// application context.
		if (name.startsWith(File.separator))
			return new File(name);
		return getApplication().getDatabasePath(name);
	}

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public float getOtherTextFontSizeFactor() {
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, Constants.DEFAULT_FONT_FACTOR_OTHETRS);
	}

	public float getLearningLangFontSizeFactor() {
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, Constants.DEFAULT_FONT_FACTOR_LEARNING_LANGUAGE);
	}

	public float getNativeLangFontSizeFactor() {
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, Constants.DEFAULT_FONT_FACTOR_NATIVE_LANGUAGE);
	}

	/**
	 * These size getters read dimension resources already rounded to whole pixels by
	 * getDimensionPixelSize and return them as float.
	 */
	public float getTextSize0() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_0);
	}

	public float getTextSize1() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_1);
	}

	public float getTextSize2() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_2);
	}

	public float getTextSize3() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_3);
	}

	public float getTextSize4() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_4);
	}

	public float getTextSize5() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_5);
	}

	public float getTextSize6() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_6);
	}

	public float getTextSizeButtonDefault() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
	}

	public float getTextSizeTextViewDefault() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
	}

	/** There is no tab bar to hide: only its state is kept. */
	public void hideTabWidget() {
		isTabWidgetVisible = false;
	}

	public void showTabWidget() {
		isTabWidgetVisible = true;
	}

	/** The app has one tab; tab 2 was "your score", so its screen is shown on this tab's stack. */
	public void setCurrentTabIndex(int index) {
		if (index == 2)
			tabRootManager.pushViewController(new ScoreViewController(tabRootManager));
	}

	/**
	 * Before layout the animator's width is 0, so the screen width is returned until the view is
	 * measured; getTabContentHeight works the same way.
	 */
	public int getTabContentWidth() {
		int width = viewAnimator.getWidth();
		return width > 0 ? width : Utils.getScreenWidth(this);
	}

	public int getTabContentHeight() {
		int height = viewAnimator.getHeight();
		return height > 0 ? height : Utils.getScreenHeight(this);
	}

	/** Downloads and unzips the files in the background; an empty list only stops the running download. */
	public void downloadAndUnzipFiles(final List<DownloadInfo> downloadInfos) {
		// A new call always cancels the previous download. The field is cleared before the
		// empty-list check, so an empty list leaves no Canceller behind.
		if (canceller != null)
			canceller.cancel();
		canceller = null;
		if (downloadInfos.isEmpty())
			return;
		// Each thread keeps its own Canceller, so a later cancel stops only this run. The list is
		// copied, so the caller may change its own list afterwards.
		final Canceller currentCanceller = new Canceller();
		canceller = currentCanceller;
		final List<DownloadInfo> infos = new ArrayList<DownloadInfo>(downloadInfos);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.downloadAndExtractZippedFiles(infos, getApplicationContext(), sharedPreferences, currentCanceller);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public int getStartCount() {
		return startCount;
	}

	/**
	 * Pre-increment, so the first call returns 1.
	 */
	public int updateCounter() {
		return ++counter;
	}

	public String getDensityName() {
		// Each bucket takes densities up to its limit. For example, 320 dpi is above DENSITY_HIGH
		// (240) and at most DENSITY_XHIGH (320), so it gives xhdpi; anything above DENSITY_XXHIGH
		// gives xxxhdpi.
		int dpi = getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH)
			return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			return "xxhdpi";
		return "xxxhdpi";
	}

	public int getResourceID(String defType, String name, int defaultId) {
		// getIdentifier returns 0 for a name it cannot find, so a missing resource yields
		// defaultId.
		int id = getResources().getIdentifier(name, defType, getPackageName());
		return id != 0 ? id : defaultId;
	}

	/** The maps stand-in is always there. */
	public boolean isPlayServiceAvailable() {
		return true;
	}

	/** True when the language, or all languages, were bought. */
	public boolean isLicensed(String languageCode) {
		// Three ways to be licensed: a paid build, the all-languages flag, or this language's
		// flag. Each key is KEY_IS_PAID, an underscore and a language code, the same form
		// onPurchaseCompleted writes.
		return Constants.IS_PAID_APP
				|| sharedPreferences.getBoolean(Constants.KEY_IS_PAID + "_" + Constants.LANGUAGE_CODE_FOR_ALL_LANGUAGES, false)
				|| sharedPreferences.getBoolean(Constants.KEY_IS_PAID + "_" + languageCode, false);
	}

	public boolean isLicensed() {
		return isLicensed(Utils.getLearingLanguageCode());
	}

	/** Starts the in-app purchase of productId ("language_zh", "language_all"). */
	public void requestPurchase(String productId) {
		billingService.requestPurchase(productId);
	}

	public void showPurchaseDialog(AbstractViewController viewController) {
		// The language code is read when the dialog is built, so the purchase is for the language
		// named in the prompt.
		final String learningLanguageCode = Utils.getLearingLanguageCode();
		DialogUtils.showAlertMessage(this, StringUtils.getStringBuyButton(Utils.getLearingLanguageName()), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				// When offline, no purchase request is sent and the user is told to go online.
				if (Utils.isDeviceOnline(FiftyLanguagesActivity.this))
					requestPurchase(Utils.getProductId(learningLanguageCode));
				else
					DialogUtils.showAlertMessage(FiftyLanguagesActivity.this, StringUtils.getStringGoOnlineBuy());
			}
		}, null);
	}

	private void onPurchaseCompleted(String productId) {
		// The language code is taken from the product id, so buying the all-languages product sets
		// the flag isLicensed checks second. Committing also fires onSharedPreferenceChanged,
		// which passes the change on to the tab root manager.
		sharedPreferences.edit()
				.putBoolean(Constants.KEY_IS_PAID + "_" + Utils.getLanguageCode(productId), true)
				.putLong(KEY_IN_APP_PURCHASED_ITEM_CHANGED_TIME, System.currentTimeMillis())
				.commit();
	}

}
