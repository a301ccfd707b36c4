/*
 * Shows a menu of three opposites categories (nouns, verbs, adjectives) and opens the opposites
 * screen for the chosen one. The category travels as KEY_WORD_TYPE in the Bundle this controller
 * received. Rows whose index is not free are drawn grey, and when there is neither a license for
 * the learning language nor activation, tapping such a row opens a purchase dialog instead. The
 * license state is read once in the constructor and read again when the in-app purchase preference
 * key changes. The dialog offers buying all languages or only the current one, and purchase
 * requests the product only while the device is online.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Vector;

public class OppositesMenuViewController extends AbstractViewController {
	/**
	 * One flag per menu position, in the order of items: true means the row opens without a
	 * license.
	 */
	private static final boolean[] FREE_INDEXES = new boolean[] { true, true,
			false };
	private float textSize3;
	private float textSize5;
	/**
	 * Label pixel size, textSize5 times the font factor; getView reads it on each bind.
	 */
	private float size;
	private String learningLangugaeCode;
	private String learningLangugaeName;
	/**
	 * Works together with isActivated: both must be false for a non-free row to count as locked.
	 */
	private boolean isLicensed;
	private boolean isActivated;

	private Bundle args;
	private View v;
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private Vector<ListItem> items = new Vector<ListItem>();

	public OppositesMenuViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_opposites_menu);

		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			this.size = this.textSize5 * factor;
			this.learningLangugaeCode = Utils.getLearingLanguageCode();
			this.learningLangugaeName = Utils.getLearingLanguageName();
			this.isLicensed = getActivity().isLicensed(learningLangugaeCode);
			this.isActivated = true;

			this.args = args;
			v = getView();
			this.listView = (ListView) v.findViewById(R.id.list_view);
			this.titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* getActivity().getNativeLangFontSizeFactor());
			// Row order sets the position, and position + 1 becomes the word type, so nouns are 1,
			// verbs 2 and adjectives 3.
			items.add(new ListItem(R.drawable.opposite_noun, getString(R.string.nouns) ));
			items.add(new ListItem(R.drawable.opposite_verb, getString(R.string.verbs) ));
			items.add(new ListItem(R.drawable.opposite_adjective, getString(R.string.adjectives) ));
			
			adap = new EfficientAdapter(getActivity());

			listView.setAdapter(adap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {
		// A row is locked only when all three conditions hold. For example, position 2
		// (adjectives) with no license and no activation opens the dialog, while positions 0 and 1
		// always navigate.
		if (!isLicensed && !isActivated && !FREE_INDEXES[position]) {
			showPurchaseDialog();
		} else {
			// The word type is written into the same Bundle object that is handed on, so the last
			// choice stays in args for any later screen that receives it.
			args.putInt("KEY_WORD_TYPE", +(position+1));
			this.pushViewController(new OppositesViewController(getTabRootManager(), args));
		}
	}

	class ListItem {
		int imageId;
		String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				this.size = this.textSize5 * factor;
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				adap.notifyDataSetChanged();
			} else if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				// Compares the license again after a purchase change. The adapter is refreshed
				// only when the license turns true, which repaints the formerly locked rows in
				// black.
				boolean isLic = getActivity().isLicensed(learningLangugaeCode);
				if (isLic != isLicensed) {
					isLicensed = isLic;
					if (isLicensed) {
						adap.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a full-screen dialog that cannot be cancelled, so the user must press one of its
	 * buttons to close it.
	 */
	private void showPurchaseDialog() {
		try {
			final Dialog dialog = new Dialog(getActivity(),
					android.R.style.Theme_Dialog);
			View dialogContentView = LayoutInflater.from(getActivity())
					.inflate(R.layout.rd_purchase_request_layout, null);
			dialog.setContentView(dialogContentView);
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setCancelable(false);

			Typeface typeface = Utils.getTypeface(getActivity(),
					this.learningLangugaeCode);

			Button buyAllButton = (Button) dialog
					.findViewById(R.id.buy_all_button);
			Button invisibleBuyAllButton = (Button) dialog
					.findViewById(R.id.invisible_buy_all_button);
			Button buyThisButton = (Button) dialog
					.findViewById(R.id.buy_this_button);
			Button invisibleBuyThisButton = (Button) dialog
					.findViewById(R.id.invisible_buy_this_button);
			Button notNowButton = (Button) dialog
					.findViewById(R.id.not_now_button);

			// A single-language build offers no buy-all choice, so both buy-all buttons are
			// hidden.
			if (Constants.IS_MONO_LINGUAL) {
				buyAllButton.setVisibility(View.GONE);
				invisibleBuyAllButton.setVisibility(View.GONE);
			}

			// For the "BN" code the learning-language typeface is not applied to the buttons, and
			// the buy-this text uses the fixed name "Bangla" instead of learningLangugaeName.
			if (!"BN".equals(this.learningLangugaeCode)) {
				buyAllButton.setTypeface(typeface);
				invisibleBuyAllButton.setTypeface(typeface);
			}

			if (!"BN".equals(this.learningLangugaeCode)) {
				buyThisButton.setText(StringUtils
						.getStringBuyButton(this.learningLangugaeName));
				buyThisButton.setTypeface(typeface);
				invisibleBuyThisButton.setText(StringUtils
						.getStringBuyButton(this.learningLangugaeName));
				invisibleBuyThisButton.setTypeface(typeface);
			} else {
				buyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
				invisibleBuyThisButton.setText(StringUtils
						.getStringBuyButton("Bangla"));
			}

			if (!"BN".equals(this.learningLangugaeCode)) {
				notNowButton.setTypeface(typeface);
			}

			// Each choice dismisses the dialog first. Buy-all passes "ALL" as the code to
			// purchase; buy-this passes the current learning language code.
			buyAllButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchase("ALL");
				}
			});

			buyThisButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchase(learningLangugaeCode);
				}
			});

			notNowButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the code to a product id and starts the purchase through the activity when the device
	 * is online; offline, it shows a message asking the user to go online.
	 */
	private void purchase(String learningLangugaeCode) {
		try {
			if (Utils.isDeviceOnline(getActivity())) {
				getActivity().requestPurchase(
						Utils.getProductId(learningLangugaeCode));
			} else {
				DialogUtils
						.showAlertMessage(getActivity(), StringUtils
								.getStringGoOnlineBuy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? items.get(position).lable : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Sets the label colour on every call, because a recycled row may still carry the colour
		 * of the row it showed before.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content,
						null);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView
						.findViewById(R.id.list_label);
				holder.clickableView = convertView
						.findViewById(R.id.clickable_view);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			ListItem listItem = items.get(position);

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), listItem.imageId));
			// Uses the same lock rule as onListItemClick, so grey (0xff999999) marks exactly the
			// rows a tap would refuse, and black marks the open ones.
			if (!isLicensed && !isActivated && !FREE_INDEXES[position]) {
				holder.listLable.setTextColor(0xff999999);
			} else {
				holder.listLable.setTextColor(0xff000000);
			}
			holder.listLable.setText(items.get(position).lable);
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}
}
