/*
 * Builds a three-row menu whose rows open the number-learning, reading-comprehension and
 * listening-comprehension screens. Each screen is pushed onto the same tab stack with the Bundle
 * this controller received. The constructor reads the base text sizes and the font factor from the
 * activity, fills items, and attaches EfficientAdapter, which binds each row from items and the
 * shared size field. A tap on a row's clickable child calls onListItemClick with that row's
 * position. A font-factor preference change recomputes size and the title size, then asks the
 * adapter to rebind so the rows pick up the new size.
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
import android.view.View.OnClickListener;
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

public class NumberQuizMenuViewController extends AbstractViewController {
	private float textSize5;
	private float textSize3;
	/**
	 * Pixel size for row labels: textSize5 times the font factor, read by the adapter on every
	 * bind; for example, 20 px times a factor of 1.5 gives 30 px.
	 */
	private float size;

	private Bundle args;
	private View v;
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	/**
	 * The index of each entry is the position onListItemClick switches on, so the order items are
	 * added in must match its cases.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	public NumberQuizMenuViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_number_quiz_menu);

		// Any failure, such as a missing view id, is printed and leaves the controller partly set
		// up instead of throwing.
		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			this.size = this.textSize5 * factor;
			this.args = args;
			v = getView();
			this.listView = (ListView) v.findViewById(R.id.listview);
			this.titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			adap = new EfficientAdapter(getActivity());
			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils
					.getStringLearnNumbers()));
			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils
					.getStringReadingComprehension()));
			items.add(new ListItem(R.drawable.vocab_listening_com, StringUtils
					.getStringListeningComprehension()));

			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter makes the list inflate and bind every row again after the
			// configuration change.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions 0, 1 and 2 follow the order in which items were added; any other position does
	 * nothing.
	 */
	protected void onListItemClick(int position) {
		switch (position) {
		case 0:
			pushViewController(new LearnNumberViewController(getTabRootManager(), args));
			break;
			
		case 1:
			pushViewController(new ReadingComprehensionViewController(getTabRootManager(), args));
			break;
			
		case 2:
			pushViewController(new ListeningComprehensionViewController(getTabRootManager(), args));
			break;

		default:
			break;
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
			// Only the font-factor key is handled; every other key is ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				this.size = this.textSize5 * factor;
				// Rebinding is enough, because getView reads size each time it binds a row.
				adap.notifyDataSetChanged();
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
		 * Reuses convertView when one is given, then binds the icon, label, size and a click
		 * listener that captures this position, so a recycled row always routes taps to its
		 * current position.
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
			holder.listLable.setText(listItem.lable);
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any row-level listener so that taps are handled only through clickableView.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}
}
