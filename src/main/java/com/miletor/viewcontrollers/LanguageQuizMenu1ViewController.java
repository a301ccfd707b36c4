/*
 * Shows the first quiz menu, where the user picks what to find: flag, country, capital or
 * language, plus a learn-about-the-world row when isPlayServiceAvailable is true. The rows are
 * fixed in the constructor and rendered by the inner EfficientAdapter. A tap on the world row
 * opens LearnAboutTheWorldMenuViewController, with an offline alert first when the device is not
 * online. Any other tap stores its index in the Bundle and pushes LanguageQuizMenu2ViewController.
 * The Bundle object received from the caller is written to and handed on, so later controllers see
 * every key set here.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Vector;

public class LanguageQuizMenu1ViewController extends AbstractViewController {

	private EfficientAdapter adap;

	// views
	private View v;
	private ListView listView;
	private TextView titleTextView;

	// Bundle
	private Bundle args;

	/**
	 * Rows in display order; when the world row is present it sits at index 0 and shifts every
	 * other row down by one.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	/**
	 * textSize3 scales the title, textSize5 the labels; size is textSize5 times the font factor,
	 * for example 30 × 1.2 = 36 px.
	 */
	private float textSize3, textSize5, size;

	public LanguageQuizMenu1ViewController(AbstractTabRootManager manager, Bundle bdl) {
		super(manager, R.layout.rd_lan_quiz_menu1);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			args = bdl;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// The world row is added first, and only when Play Services are reported available;
			// onListItemClick detects it by its drawable id.
			if (getActivity().isPlayServiceAvailable()) {
				items.add(new ListItem(R.drawable.learn_about_world, StringUtils.getStringLearnAboutWorld()));
			}

			// These four rows keep the order 0 flag, 1 country, 2 capital, 3 language, which
			// LanguageQuizMenu2ViewController uses to choose its title and the row to remove.
			items.add(new ListItem(R.drawable.find_flag, StringUtils.getStringFindFlag()));
			items.add(new ListItem(R.drawable.find_country, StringUtils.getStringFindCountry()));
			items.add(new ListItem(R.drawable.find_capital, StringUtils.getStringFindCapital()));
			items.add(new ListItem(R.drawable.find_language, StringUtils.getStringFindLanguage()));

			// Created after the rows are added, so no notify call is needed here.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position is the adapter row; it is converted to the four-option index before being passed
	 * on.
	 */
	protected void onListItemClick(int position) {
		// the "learn about the world" entry is only listed when Play Services are available
		boolean hasLearnAboutWorld = items.get(0).imageId == R.drawable.learn_about_world;

		// Tapping the world row checks connectivity first; when offline, the user gets the alert
		// instead.
		if (hasLearnAboutWorld && position == 0) {
			if (Utils.isDeviceOnline(getActivity())) {
				showLearnAboutTheWorldMenu();
			}

			else {
				showOfflineAlert();
			}
		}

		else {
			// Removes the world row's offset: with it present, position 2 (find country) becomes
			// index 1; without it, position 2 is find capital and stays 2.
			args.putInt("LAN_QUIZ_MENU1_SELECTED_INDEX", hasLearnAboutWorld ? position - 1 : position);
			pushViewController(new LanguageQuizMenu2ViewController(getTabRootManager(), args));
		}
	}

	private void showLearnAboutTheWorldMenu() {
		// Dispatch type 1 marks the world-menu path; LanguageQuizMenu2ViewController sets 0 for
		// the quiz path.
		args.putInt("CONTINENT_DISPATCH_TYPE", 1);
		pushViewController(new LearnAboutTheWorldMenuViewController(getTabRootManager(), args));
	}

	private void openWirelessSettings() {
		getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	private void showOfflineAlert() {
		// Offers two ways on: the first listener opens the wireless settings, and the second opens
		// the world menu without a connection.
		DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineForAllFeatures(), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dlg) {
				dlg.dismiss();
				openWirelessSettings();
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dlg) {
				dlg.dismiss();
				showLearnAboutTheWorldMenu();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter re-creates every row view; the items vector is left unchanged.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the font factor key is handled here; the title and row labels are resized from
			// it.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;

				adap.notifyDataSetChanged();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the outer items vector; getFilter returns null, so no filtering takes place.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the three
				// children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			}

			else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures the bound position, so a tap reports the row currently shown, not
					// the one the view was first inflated for.
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears the whole row's listener, so taps go only through clickableView.
			convertView.setOnClickListener(null);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the row's label string rather than the ListItem itself.
			return items != null ? items.get(position).lable : null;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

	/**
	 * One row: a drawable resource id and its label text.
	 */
	class ListItem {
		int imageId;
		String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}
}
