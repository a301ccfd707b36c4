/*
 * Lists places found near a coordinate passed in the bundle, and lets the user open a details
 * dialog or a route for each one. The constructor reads font preferences and the location,
 * attaches EfficientAdapter to the shared searchResults list and starts the search. The search
 * callback refills that list, and a background task then downloads each result's icon, refreshing
 * the list after every one. A row's Details button first fetches details by reference, then builds
 * a full-screen dialog whose reviews come from PlaceDetailsAdapter. Both adapters size their text
 * from the same scaled size field.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;
import com.miletor.zh.ShowRouteOnMapActivity;
import com.utils.search.OnFindDetailsListener;
import com.utils.search.OnSearchCompleteListener;
import com.utils.search.SearchResult;
import com.utils.search.SearchUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPlacesAsListViewController extends AbstractViewController {

	/**
	 * Read by EfficientAdapter, refilled by the search callback and updated by the icon task. It
	 * is cleared and refilled in place rather than replaced, so the adapter keeps reading the same
	 * instance.
	 */
	private List<SearchResult> searchResults = new ArrayList<SearchResult>();
	private ListView listView;
	private EfficientAdapter eAdapter;

	private double latitude;
	private double longitude;
	private SharedPreferences sharedPreferences;
	private TextView titleTextView;
	/**
	 * Title text size in pixels before the font factor is applied.
	 */
	private float textSize1;
	/**
	 * Base pixel size for row and review text: text_size_5 times the font factor. Rows and reviews
	 * use fixed fractions of it.
	 */
	private float size;

	public ShowPlacesAsListViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_show_places_as_list);
		try {
			sharedPreferences = getSharedPreferences();
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			// Defaults to 1 when the preference is unset. For example, a factor of 1.2 on a 30px
			// dimension gives 36px.
			float factor = sharedPreferences.getFloat("KEY_FONT_FACTOR_OTHETRS", 1);
			size = getResources().getDimensionPixelSize(R.dimen.text_size_5) * factor;

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);

			// Both default to 0 when the bundle lacks them. They are kept as fields because the
			// route button sends them as the second point.
			latitude = bundle.getDouble("KEY_LATITUDE", 0);
			longitude = bundle.getDouble("KEY_LONGITUDE", 0);
			listView = (ListView) findViewById(R.id.list_view);
			// The adapter is attached before the search starts, so the list stays empty until
			// onResult fills searchResults.
			eAdapter = new EfficientAdapter(getActivity());
			listView.setAdapter(eAdapter);
			searchRestaurantsResults(latitude, longitude);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void searchRestaurantsResults(double lat, double lon) {
		String tag = "";

		// Falls back to 5000 when the preference has never been set.
		int searchingRadious = sharedPreferences.getInt("KEY_SEARCHING_RADIOUS", 5000);

		String types = null;
		try {
			// The selected types are stored as a JSON array string; the literal is used when
			// nothing is stored.
			JSONArray jSelectedTypes = new JSONArray(sharedPreferences.getString("KEY_SELECTED_TYPES",
					"['airport','amusement_park','art_gallery','atm','bar','bus_station','cafe','campground','church','department_store','gas_station','hindu_temple','hospital','lodging','mosque','meal_delivery','meal_takeaway','movie_theater','museum','park','parking','place_of_worship','police','post_office','restaurant','shopping_mall','subway_station','synagogue','train_station','zoo']"));
			int len = jSelectedTypes.length();
			for (int i = 0; i < len; i++) {
				// The first element starts the string so there is no leading separator. For
				// example, ['bar','cafe'] becomes "bar|cafe".
				if (types == null) {
					types = jSelectedTypes.getString(i);
				} else {
					types += "|" + jSelectedTypes.getString(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers a parse failure and an empty array, so URLEncoder.encode never gets null, which
		// would throw.
		if (types == null) {
			types = "";
		}
		// The joined types are URL-encoded, so each "|" is sent as %7C.
		SearchUtils.search(URLEncoder.encode(tag), getActivity(), new OnSearchCompleteListener() {

			@Override
			public void onResult(List<SearchResult> list) {
				try {
					// The list must change before notifyDataSetChanged so the adapter redraws from
					// the new contents. Names show at once; icons follow from loadImages. An empty
					// result shows an alert and starts no icon task.
					searchResults.clear();
					searchResults.addAll(list);
					eAdapter.notifyDataSetChanged();
					if (searchResults.size() == 0) {
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_place_found));
					} else {
						loadImages();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMessage) {
				DialogUtils.showAlertMessage(getActivity(), errorMessage);
			}
		}, true, lat, lon, searchingRadious, URLEncoder.encode(types));
	}

	private void loadImages() {
		// Icons are fetched one at a time off the UI thread. publishProgress after each icon makes
		// onProgressUpdate refresh the list on the UI thread, so rows swap their default image as
		// bitmaps arrive.
		new AsyncTask<String, String, String>() {
			@Override
			protected void onProgressUpdate(String... arg0) {
				try {
					eAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			@Override
			protected String doInBackground(String... arg0) {
				try {
					// The count is taken once when the task starts. The loop also stops early once
					// the activity is finishing.
					int len = searchResults.size();
					for (int i = 0; i < len && !getActivity().isFinishing(); i++) {
						String iconUrl = searchResults.get(i).getIcon();
						byte[] resp = HttpUtils.getHttpResponse(iconUrl);
						searchResults.get(i).setIconBitmap(BitmapFactory.decodeByteArray(resp, 0, resp.length));
						publishProgress();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * First of two steps: this overload fetches details by the result's reference. On success it
	 * calls the two-argument overload, which builds the dialog.
	 */
	private void showDetails(SearchResult searchResult) {
		try {
			SearchUtils.searchDetails(searchResult.getReference(), getActivity(), new OnFindDetailsListener() {
				@Override
				public void onDetailsNotFound() {
					DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_place_found));
				}

				@Override
				public void onDetailsFound(JSONObject resp) {
					showDetails(searchResult, resp);
				}

				@Override
				public void onError(String errorMessage) {
					DialogUtils.showAlertMessage(getActivity(), errorMessage);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDetails(SearchResult searchResult, JSONObject jDetails) {
		try {
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.place_details_layout, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			dialog.setCancelable(true);

			// Its displayed child is chosen near the end, from whether "result" has any keys.
			final ViewAnimator vfDilag = (ViewAnimator) dialog.findViewById(R.id.vf_dilag);
			TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
			titleView.setText(searchResult.getName());

			ImageView imView = (ImageView) dialog.findViewById(R.id.iv_place_icon);
			// A null bitmap means the icon is not downloaded yet or failed, so a bundled drawable
			// is shown instead.
			if (searchResult.getIconBitmap() == null) {
				imView.setImageResource(R.drawable.places_of_interest);
			} else {
				imView.setImageBitmap(searchResult.getIconBitmap());
			}

			TextView messageView = (TextView) dialog.findViewById(R.id.message_text_view);

			messageView.setText(searchResult.getVicinity());
			TextView phoneNumberView = (TextView) dialog.findViewById(R.id.phone_no_text_view);
			// getJSONObject throws when "result" is absent; the catch below then drops the dialog
			// entirely. optString returns "" for missing phone fields, which the length checks
			// rely on.
			JSONObject jResult = jDetails.getJSONObject("result");
			final String formattedPhoneNumber = jResult.optString("formatted_phone_number");
			final String internationalPhoneNumber = jResult.optString("international_phone_number");

			// The international number takes priority, so at most one number is shown.
			if (internationalPhoneNumber.length() > 0) {
				// Wrapping in <u> makes Html.fromHtml produce an UnderlineSpan over the number.
				// The loop lays a ClickableSpan over the same range with the same flags. A click
				// reads the text back from that range and opens the dialer with a tel: URI;
				// ACTION_DIAL only pre-fills the number.
				Spanned text = Html.fromHtml("<u>" + internationalPhoneNumber + "</u>");
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

				for (UnderlineSpan span : underlines) {
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					final int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
						public void onClick(View view) {
							try {
								String phoneNo = strBuilder.subSequence(start, end).toString();
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
								getActivity().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				phoneNumberView.setText(strBuilder);
				// Without LinkMovementMethod the ClickableSpan would not receive taps.
				phoneNumberView.setMovementMethod(LinkMovementMethod.getInstance());
				phoneNumberView.setVisibility(View.VISIBLE);
			} else if (formattedPhoneNumber.length() > 0) {
				// Same underline-to-clickable conversion as above, using the formatted number.
				Spanned text = Html.fromHtml("<u>" + formattedPhoneNumber + "</u>");
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

				for (UnderlineSpan span : underlines) {
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					final int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
						public void onClick(View view) {
							try {
								String phoneNo = strBuilder.subSequence(start, end).toString();
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
								getActivity().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				phoneNumberView.setText(strBuilder);
				phoneNumberView.setMovementMethod(LinkMovementMethod.getInstance());
				phoneNumberView.setVisibility(View.VISIBLE);
			} else {
				phoneNumberView.setVisibility(View.GONE);
			}

			TextView websiteView = (TextView) dialog.findViewById(R.id.website_text_view);
			RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating_bar);
			// isNull is true both for a missing key and for an explicit JSON null.
			if (jResult.isNull("rating")) {
				ratingBar.setVisibility(View.GONE);
			} else {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating((float) jResult.optDouble("rating"));
			}

			if (jResult.isNull("website")) {
				websiteView.setVisibility(View.GONE);
			} else {
				// Same underline-to-clickable technique as the phone number, but a click opens the
				// website with ACTION_VIEW.
				Spanned text = Html.fromHtml("<u>" + jResult.optString("website") + "</u>");
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
				for (UnderlineSpan span : underlines) {
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					final int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
						public void onClick(View view) {
							try {
								String website = strBuilder.subSequence(start, end).toString();
								if (Uri.parse(website).getScheme() == null) {
									website = "http://" + website;
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
								getActivity().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				websiteView.setText(strBuilder);
				websiteView.setMovementMethod(LinkMovementMethod.getInstance());
				websiteView.setVisibility(View.VISIBLE);
			}

			// A missing "reviews" key becomes an empty array, so the review list shows no rows.
			JSONArray jReviews = jResult.has("reviews") ? jResult.getJSONArray("reviews") : new JSONArray();
			ListView reviewListViw = (ListView) dialog.findViewById(R.id.list_view);
			PlaceDetailsAdapter placeDetailsAdapter = new PlaceDetailsAdapter(getActivity(), jReviews);
			reviewListViw.setAdapter(placeDetailsAdapter);

			// Picks child 0 when "result" has any keys, and child 1 otherwise.
			if (jResult.length() > 0) {
				vfDilag.setDisplayedChild(0);
			} else {
				vfDilag.setDisplayedChild(1);
			}

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each element of the details' reviews array to a row showing its text, author, date and
	 * rating.
	 */
	public class PlaceDetailsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private JSONArray jReviews;
		private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public PlaceDetailsAdapter(Context context, JSONArray jReviews) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.jReviews = jReviews;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.place_details_content, null);
					holder = new ViewHolder();
					holder.tvReview = (TextView) convertView.findViewById(R.id.tv_comments);
					holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
					holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// getJSONObject and getLong throw when the entry or its "time" are absent. The
				// catch then returns the row with only the fields set so far.
				JSONObject jReview = jReviews.getJSONObject(position);
				holder.tvReview.setText(jReview.optString("text"));
				holder.tvAuthor.setText(jReview.optString("author_name"));
				// "time" is in seconds since the epoch
				holder.tvDate.setText(SDF.format(new Date(jReview.getLong("time") * 1000)));
				holder.ratingBar.setRating((float) jReview.optDouble("rating"));
				// Sizes are fractions of the shared base size. With size 40px: review 28px, author
				// 32px, date 24px.
				holder.tvReview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * size);
				holder.tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * size);
				holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * size);
				Utils.initListItemBackground(convertView, position, jReviews.length(), true);
				convertView.setClickable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvReview;
			TextView tvAuthor;
			TextView tvDate;
			RatingBar ratingBar;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the adapter does not provide stable ids.
			return 0;
		}

		@Override
		public int getCount() {
			return jReviews.length();
		}

		/**
		 * Returns null instead of throwing when the index has no object.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject jObj = null;
			try {
				jObj = jReviews.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jObj;
		}
	}

	/**
	 * Renders searchResults rows with an icon, name, vicinity and two buttons, reusing inflated
	 * rows through ViewHolder.
	 */
	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is created only when a row is first inflated. Recycled rows reuse theirs,
			// and every bind rewrites their contents.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.places_list_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvVicinity = (TextView) convertView.findViewById(R.id.tvVicinity);
				holder.buttonDetails = (Button) convertView.findViewById(R.id.button_details);
				holder.buttonShowRoute = (Button) convertView.findViewById(R.id.button_show_route);
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured by both button listeners, which are set again on every bind. That way a
			// recycled row acts on the result it is now showing, not the one it showed before.
			final SearchResult searchResult = searchResults.get(position);
			if (searchResults.get(position).getIconBitmap() != null) {
				holder.imageView.setImageBitmap(searchResult.getIconBitmap());
			} else {
				holder.imageView.setImageResource(R.drawable.icon);
			}
			holder.tvName.setText(searchResult.getName());
			holder.tvVicinity.setText(searchResult.getVicinity());
			Utils.initListItemBackground(convertView, position, searchResults.size(), true);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.tvVicinity.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.8f);
			holder.buttonDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetails(searchResult);
				}
			});
			holder.buttonShowRoute.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen place goes under KEY_LATITUDE/KEY_LONGITUDE and the search origin
					// under the _2 keys.
					Intent intent = new Intent(getActivity(), ShowRouteOnMapActivity.class);
					intent.putExtra("KEY_LATITUDE", searchResult.getLat());
					intent.putExtra("KEY_LONGITUDE", searchResult.getLng());
					intent.putExtra("KEY_LATITUDE_2", latitude);
					intent.putExtra("KEY_LONGITUDE_2", longitude);
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView tvName;
			TextView tvVicinity;
			Button buttonDetails;
			Button buttonShowRoute;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Follows the shared list, so the row count changes whenever the search callback
			// refills it.
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the place's name, not the SearchResult itself.
			return searchResults.get(position).getName();
		}
	}
}
