/*
 * Shows a fixed three-row menu of vocabulary tests and routes a tap on a row to the matching
 * screen. The constructor builds the rows in items, binds them through the inner adapter and sizes
 * the title. The adapter reads items and the shared size field on every bind, so
 * onSharedPreferenceChanged only has to update size and ask for a redraw. A tap reaches
 * onListItemClick through a listener on the row's clickable view, and the row position picks the
 * action, so the order of items must match the switch cases.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.miletor.zh.R;

import java.util.Vector;

public class VocabularyTestListViewController extends AbstractViewController
{
	/**
	 * Rebuilt in onConfigurationChanged; onSharedPreferenceChanged notifies whichever instance is
	 * current.
	 */
	private EfficientAdapter adap;
	private Vector<ListItem> items = new Vector<ListItem>();
	private ListView listView;
	private View v;
	private TextView titleTextView;
	private Bundle args;
	/**
	 * size is the row label size in pixels: textSize5 times the other-text font factor, e.g. 20 ×
	 * 1.5 = 30.
	 */
	private float textSize3, textSize5, size;

	public VocabularyTestListViewController(AbstractTabRootManager tabRootManager, Bundle arg)
	{
		super(tabRootManager, R.layout.rd_vocabulary_test_list);

		try
		{
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();

			float otherTextFontSize = getActivity().getOtherTextFontSizeFactor();

			this.size = textSize5 * otherTextFontSize;

			// Kept so the same Bundle can be handed on to the game screens opened from rows 0 and
			// 2.
			args = arg;

			v = getView();
			listView = (ListView)v.findViewById(R.id.list_view);
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSize);

			adap = new EfficientAdapter(getActivity());

			// Row order here fixes the positions 0, 1 and 2 that onListItemClick switches on;
			// inserting or reordering rows shifts every action.
			items.add(new ListItem(R.drawable.find_the_missing_word, getString(R.string.find_missing)));
			items.add(new ListItem(R.drawable.memogame, getString(R.string.memo_game)));
			items.add(new ListItem(R.drawable.catch_the_word, getString(R.string.catch_the_word)));

			this.listView.setAdapter(adap);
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
			// A fresh adapter from the current activity, so rows are inflated again for the new
			// configuration instead of being reused.
			this.adap = new EfficientAdapter(this.getActivity());
			this.listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position)
	{
		// Position 1 leaves the tab stack and hands a fixed web address to whatever app handles
		// ACTION_VIEW; positions outside 0 to 2 do nothing.
		switch (position)
		{
			case 0:
				pushViewController(new FindMissingViewController(this.getTabRootManager(), args));
				break;
			case 1:
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.language-games.example/games/")));
				break;
			case 2:
				pushViewController(new CatchTheWordViewController(this.getTabRootManager(), args));
				break;
			default:
				break;
		}
	}

	public class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private Context context;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView)convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);

			// A new listener per bind captures this call's position, so a recycled row never keeps
			// the click target of the row it last showed.
			View.OnClickListener onClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			// Applied on every bind, so a changed size reaches visible rows once
			// notifyDataSetChanged redraws them.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any listener on the whole row, leaving clickableView as the only tap target.
			convertView.setOnClickListener(null);

			return convertView;
		}

		class ViewHolder
		{
			TextView listLable;
			ImageView imageView;
			View clickableView;
		}

		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		public int getCount()
		{
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position)
		{
			// Returns the row's label string, not the ListItem.
			return items != null ? items.get(position).lable : null;
		}
	}

	class ListItem
	{
		int imageId;
		String lable;

		public ListItem(int imageId, String lable)
		{
			this.imageId = imageId;
			this.lable = lable;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Only the other-text factor affects this screen; other keys are ignored.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				float otherTextFontSize = getActivity().getOtherTextFontSizeFactor();
				this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSize);
				this.size = textSize5 * otherTextFontSize;
				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

}
