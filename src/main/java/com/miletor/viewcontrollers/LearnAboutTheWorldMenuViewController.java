/*
 * Shows a fixed menu of seven continent entries, each an image and a label, in a ListView bound
 * through the inner adapter. Tapping a row pushes either the quiz controller or the learn
 * controller, chosen by an int in the argument bundle, and passes the row position and label on.
 * Text sizes are the activity's base sizes times a font factor; the shared `size` field is applied
 * to every row on each bind, so changing it and notifying the adapter resizes the rows.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.StringUtils;
import com.miletor.zh.R;

import java.util.Vector;

public class LearnAboutTheWorldMenuViewController extends
		AbstractViewController {
	/**
	 * Read from the constructor's bundle to pick the destination; if the key is missing, the tap
	 * goes to the quiz.
	 */
	public static final String KEY_CONTINENT_DISPATCH_TYPE = "CONTINENT_DISPATCH_TYPE";
	public static final int DISPATCH_TYPE_QUIZ = 0;
	public static final int DISPATCH_TYPE_LEARN = 1;
	private ListView listView;
	private Bundle args;
	private EfficientAdapter adap;
	private View rootView;
	/**
	 * The position of an entry becomes CONTINENT_INDEX, so the order here must match the
	 * CONTINENTS array in LearnAboutTheWorldViewController, where index 2 queries "Oceania" for
	 * the entry labelled Australia.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private TextView titleTextView;
	private float textSize3;
	private float textSize5;
	/**
	 * Label text size in pixels for every row, for example a factor of 1.2 with textSize5 at 20px
	 * gives 24px.
	 */
	private float size;

	public LearnAboutTheWorldMenuViewController(
			AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_learn_about_the_world_menu);
		// Any setup exception is only printed, so later callbacks can find listView or adap still
		// null.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = factor * textSize5;
			this.args = args;
			rootView = getView();
			listView = (ListView) rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
			items.add(new ListItem(R.drawable.continent_africa, StringUtils.getStringAfrica()));
			items.add(new ListItem(R.drawable.continent_asia, StringUtils.getStringAsia()));
			items.add(new ListItem(R.drawable.continent_australia, StringUtils.getStringAustralia()));
			items.add(new ListItem(R.drawable.continent_europe, StringUtils.getStringEurope()));
			items.add(new ListItem(R.drawable.continent_north_america, StringUtils.getStringNorthAmerica()));
			items.add(new ListItem(R.drawable.continent_south_america, StringUtils.getStringSouthAmerica()));
			items.add(new ListItem(R.drawable.continent_all, getString(R.string.all)));
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter makes the list rebuild every row after the configuration change.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {
		// The quiz branch writes straight into the shared args bundle, so the menu's own arguments
		// keep the last tapped continent; the learn branch copies the bundle first and leaves them
		// unchanged.
		int type = args.getInt(KEY_CONTINENT_DISPATCH_TYPE, DISPATCH_TYPE_QUIZ);
		if (type == DISPATCH_TYPE_QUIZ) {
			args.putInt("CONTINENT_INDEX", position);
			args.putString("CONTINENT_NAME", items.get(position).lable);
			pushViewController(new LanguageQuizViewController(getTabRootManager(), args));
		} else if (type == DISPATCH_TYPE_LEARN) {
			Bundle bundle = new Bundle(args);
			bundle.putInt("CONTINENT_INDEX", position);
			bundle.putString("CONTINENT_NAME", items.get(position).lable);
			pushViewController(new LearnAboutTheWorldViewController(getTabRootManager(), bundle));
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

	/**
	 * Binds rows from the outer items vector, so its count and labels follow that vector.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its child views looked up; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_learn_about_the_world_menu_list_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);
			// A new listener is made on each bind so that a recycled row reports its current
			// position rather than the one it first showed.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(listener);
			// The size is set on every bind so that notifyDataSetChanged after a font change
			// applies the new size.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position).lable : null;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the font factor key is handled; any other preference change is ignored.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
				size = factor * textSize5;
				adap.notifyDataSetChanged();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
