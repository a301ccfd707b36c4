/*
 * Shows the second quiz menu, where the user picks what is shown as the clue after the first menu
 * chose what to find. It starts from four show rows (flag, country, capital, language) and removes
 * the one matching the first menu's index. It then sets the title to that choice, and when
 * language was chosen it appends a show-text row that reuses the language icon. A tap converts the
 * row position back to the four-option index, writes both indexes and a dispatch type into the
 * Bundle, and pushes LearnAboutTheWorldMenuViewController.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.miletor.utils.StringUtils;
import com.miletor.zh.R;

import java.util.Vector;

public class LanguageQuizMenu2ViewController extends AbstractViewController {

	private EfficientAdapter adap;

	// views
	private View v;
	private ListView listView;
	private TextView titleTextView;

	// Bundle
	private Bundle args;

	private Vector<ListItem> items = new Vector<ListItem>();

	private float textSize3, textSize5, size;
	
	/**
	 * Index 0 to 3 from the first menu; it names what is to be found and which show row is hidden.
	 */
	private int selectedIndexMenu1;

	public LanguageQuizMenu2ViewController(AbstractTabRootManager manager, Bundle bdl) {
		super(manager, R.layout.rd_lan_quiz_menu2);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			
			// Bundle
			args = bdl;

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// Index order matches the first menu: 0 flag, 1 country, 2 capital, 3 language, so
			// removing by that index drops the matching row.
			items.add(new ListItem(R.drawable.show_flag, StringUtils.getStringShowFlag()));
			items.add(new ListItem(R.drawable.show_country, StringUtils.getStringShowCountry()));
			items.add(new ListItem(R.drawable.show_capital, StringUtils.getStringShowCapital()));
			items.add(new ListItem(R.drawable.show_language, StringUtils.getStringShowLanguage()));
			
			// Expects 0 to 3; a missing key gives -1, for which Vector.remove throws, and the
			// catch below skips the rest of setup.
			selectedIndexMenu1 = args.getInt("LAN_QUIZ_MENU1_SELECTED_INDEX", -1);
			// Vector.remove(int) removes by index; for example, index 1 leaves flag, capital,
			// language.
			items.remove(selectedIndexMenu1);

			switch (selectedIndexMenu1) {
			case 0:
				titleTextView.setText(StringUtils.getStringFindFlag());
				break;

			case 1:
				titleTextView.setText(StringUtils.getStringFindCountry());
				break;

			case 2:
				titleTextView.setText(StringUtils.getStringFindCapital());
				break;

			case 3:
				titleTextView.setText(StringUtils.getStringFindLanguage());
				// With language chosen the list becomes flag, country, capital, text; the text row
				// sits at position 3 and maps to index 4 on tap.
				items.add(new ListItem(R.drawable.show_language, StringUtils.getStringShowText()));
				break;
			}

			// Created after the rows are final, so no notify call is needed.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter re-creates every row view from the unchanged items vector.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {
		// Dispatch type 0 marks the quiz path; the first menu's world row sets 1.
		args.putInt("CONTINENT_DISPATCH_TYPE", 0);
		args.putInt("LAN_QUIZ_MENU1_SELECTED_INDEX", selectedIndexMenu1);

		// Puts back the hidden slot: with selectedIndexMenu1 = 1, position 0 stays 0 (flag), and
		// positions 1 and 2 become 2 and 3 (capital, language).
		if (position < selectedIndexMenu1) {
			args.putInt("LAN_QUIZ_MENU2_SELECTED_INDEX", position);
		}

		else {
			args.putInt("LAN_QUIZ_MENU2_SELECTED_INDEX", position + 1);
		}

		// The same Bundle is passed on, now carrying both indexes and the dispatch type.
		pushViewController(new LearnAboutTheWorldMenuViewController(getTabRootManager(), args));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the font factor key is handled; notifyDataSetChanged makes getView apply the
			// new label size.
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
			ViewHolder holder;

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
					// Passes the captured position; onListItemClick maps it past the removed row.
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			// Set on every bind so that a size change also reaches recycled rows.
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
	 * One row: a drawable resource id and its label text; the appended show-text row shares the
	 * language drawable id.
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
