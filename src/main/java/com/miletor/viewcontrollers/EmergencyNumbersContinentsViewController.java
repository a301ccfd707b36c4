/*
 * Shows a tab screen listing seven world regions, each row with an icon and a label, and pushes an
 * EmergencyNumbersCountriesViewController for the tapped row's index and label. A button opens an
 * external web page on emergency telephone numbers through an ACTION_VIEW intent. Text sizes come
 * from the activity's base sizes times a font factor, and a change to that preference updates the
 * title and rebinds the rows. The field size is shared between the adapter and the preference
 * handler, so a new factor reaches the rows on their next bind.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.StringUtils;
import com.miletor.zh.R;

import java.util.Vector;

@SuppressWarnings("serial")
public class EmergencyNumbersContinentsViewController extends AbstractViewController {

	private View v;
	private ListView listView;
	private Vector<ListItem> items;
	private EfficientAdapter adap;
	private TextView titleTextView;
	/**
	 * size is the row label size in pixels, textSize5 times the factor; for example 20 px times a
	 * factor of 1.5 gives 30 px, and the title uses textSize3 the same way.
	 */
	private float size, textSize3, textSize5;

	public EmergencyNumbersContinentsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_emergency_numbers_continents);

		// Any exception here is only printed, so the controller can be left with fields still
		// unset.
		try {
			items = new Vector<ListItem>();
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			v = getView();


			v.findViewById(R.id.button_wikipedia).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/Emergency_telephone_number"));
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// The order of these adds fixes each region's position, which is the index handed to
			// the countries controller; moving a row changes which index it sends.
			items.add(new ListItem(R.drawable.continent_africa, StringUtils.getStringAfrica()));
			items.add(new ListItem(R.drawable.continent_asia, StringUtils.getStringAsia()));
			items.add(new ListItem(R.drawable.continent_australia, StringUtils.getStringAustralia()));
			items.add(new ListItem(R.drawable.continent_all, getString(R.string.central_america_and_the_caribbean)));
			items.add(new ListItem(R.drawable.continent_europe, StringUtils.getStringEurope()));
			items.add(new ListItem(R.drawable.continent_north_america, StringUtils.getStringNorthAmerica()));
			items.add(new ListItem(R.drawable.continent_south_america, StringUtils.getStringSouthAmerica()));



			adap = new EfficientAdapter(getActivity());

			listView.setAdapter(adap);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {

			// Setting a new adapter makes the list discard its rows and request every visible row
			// again from getView.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	protected void onListItemClick(int position) {
		// position indexes items in the order they were added, and the row's label is passed along
		// with it.
		pushViewController(new EmergencyNumbersCountriesViewController(getTabRootManager(), position, items.get(position).lable));
	}


	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// A new bitmap is decoded from the drawable resource on every bind, including binds of
			// recycled rows.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);
			// A new listener is made on every bind so that a recycled row's clickable child
			// reports the position it now shows, not the one it was first inflated for.
			View.OnClickListener onClickListener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClickListener1);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clearing the row's own listener leaves the clickable child view as the only part of
			// the row that navigates.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}

		/**
		 * Every row reports the same id, 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			// A null items list gives an empty list instead of an exception.
			return (items != null) ? items.size() : 0;
		}

		public Object getItem(int position) {
			return (items != null) ? items.get(position).lable : null;
		}
	}

	class ListItem {
		int imageId;
		String lable;

		public ListItem(int id, String lable) {
			super();
			this.imageId = id;
			this.lable = lable;

		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {

			// Only this preference key is handled; other keys are ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				// The list rebinds its visible rows through getView, which applies the new size at
				// the label size step.
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
