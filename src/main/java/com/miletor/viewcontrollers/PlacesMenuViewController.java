/*
 * Shows a three-entry places menu: choose a location on the map, type a location, or open
 * settings. The constructor builds the items and an EfficientAdapter that binds each row through a
 * recycled ViewHolder. A click on a row's clickable subview passes its position to
 * onListItemClick, which pushes a map controller or the settings controller. The map controller
 * gets either no location, or the coordinates found by a SearchUtils lookup of a typed name. A
 * change to the other-text font factor resizes the title and stored label size, then notifies the
 * adapter so rows rebind with it.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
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
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.zh.R;
import com.utils.search.OnFindLocationListener;
import com.utils.search.SearchUtils;

import java.util.Vector;

public class PlacesMenuViewController extends AbstractViewController {

	/**
	 * The insertion order fixes positions 0, 1 and 2, which onListItemClick branches on, so
	 * reordering items changes what each row does.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private View v;
	private ListView listView;
	private EfficientAdapter adap;
	/**
	 * Label text size in pixels, textSize5 times the other-text factor; it is recomputed on a font
	 * factor change and applied on every bind.
	 */
	private float size;
	private Bundle args;
	private float textSize3;
	private float textSize5;
	private TextView titleTextView;

	public PlacesMenuViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_places_menu);
		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			float factor = (float) getActivity().getOtherTextFontSizeFactor();
			this.size = this.textSize5 * factor;
			this.args = bundle;
			this.v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			this.titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.textSize3 * factor));

			items.add(new ListItem(R.drawable.places_choose, getString(R.string.choose_location_on_map)));
			items.add(new ListItem(R.drawable.places_type, getString(R.string.type_location)));
			items.add(new ListItem(R.drawable.places_settings, getString(R.string.settings)));

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter is set so every row is rebuilt after a configuration change.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {
		try {

			if (position == 0) {
				// The arguments are copied so keys added for the pushed controller do not change
				// this controller's args.
				Bundle bundle = new Bundle(args);
				bundle.putBoolean("KEY_HAS_LOCATION", false);
				pushViewController(new ChooseLocationOnMapViewController(getTabRootManager(), bundle));
			} else if (position == 1) {
				// A non-empty name closes the dialog and starts a location search; an empty or
				// null name keeps the dialog open and shows the name-entry toast.
				DialogUtils.popForLocaionName(this.getActivity(), new DialogUtils.OnNameInputButtonClickListener() {
					@Override
					public void onClick(Dialog dialog, String name) {
						if (name != null && name.length() > 0) {
							dialog.dismiss();
							SearchUtils.searchLocation(name, getActivity(), new OnFindLocationListener() {
								@Override
								public void onLocationNotFound() {
									DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_place_found));
								}

								@Override
								public void onError(String errorMessage) {
									DialogUtils.showAlertMessage(getActivity(), errorMessage);
								}

								@Override
								public void onLocationFound(String formattedAddress, double latitude, double longitude) {
									// A found location is passed on with KEY_HAS_LOCATION true and
									// its latitude and longitude, so the map controller can start
									// there.
									Bundle bundle = new Bundle(args);
									bundle.putBoolean("KEY_HAS_LOCATION", true);
									bundle.putDouble("KEY_LATITUDE", latitude);
									bundle.putDouble("KEY_LONGITUDE", longitude);
									pushViewController(new ChooseLocationOnMapViewController(getTabRootManager(), bundle));
								}
							}, true);
						} else {
							DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
						}
					}
				}, new DialogUtils.OnNameInputButtonClickListener() {
					@Override
					public void onClick(Dialog dialog, String text) {
						dialog.dismiss();
					}
				});
			} else if (position == 2) {
				pushViewController(new PlacesSettingsViewController(getTabRootManager()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the other-text font factor key triggers a resize; other preference changes are
			// ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = (float) getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.textSize3 * factor));
				this.size = this.textSize5 * factor;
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

		public long getItemId(int position) {
			// Every row reports id 0; row identity in this controller comes from position, not id.
			return 0;
		}

		public Object getItem(int position) {
			// Items are looked up by position and their label string is returned, not the
			// ListItem.
			return (items != null) ? items.get(position).lable : null;
		}

		public int getCount() {
			return (items != null) ? items.size() : 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its subviews are cached in a ViewHolder tag; a recycled
			// row reuses the tagged holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is decoded from its drawable resource on every bind, including for
			// recycled rows.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);

			// A new listener is made per bind so it captures this bind's position; a recycled row
			// therefore routes clicks to its current item.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, PlacesMenuViewController.this.size);
			// Clearing the row's own listener leaves the clickable subview as the only click
			// target.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

	/**
	 * Pairs a drawable resource id with the label text shown for one menu row.
	 */
	class ListItem {
		public ListItem(int i, String s) {
			this.imageId = i;
			this.lable = s;
		}

		int imageId;
		String lable;
	}
}
