/*
 * Centers a map on the coordinates passed in the launching intent, searches nearby places of the
 * user's selected types within a saved radius, and drops a pin for each result. The search starts
 * only from onMapReady, so mMap is set before any marker is added. Each marker is stored with its
 * search result so that a tap can open a dialog offering details or a route. The result list is
 * shared by the search callback, a background task that downloads each result's icon, and the
 * details dialog, which shows a default image until an icon has arrived. The details dialog builds
 * tappable phone and website links and lists reviews through an inner adapter.
 */
package com.miletor.zh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.miletor.utils.DialogUtils;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.utils.search.OnFindDetailsListener;
import com.utils.search.OnSearchCompleteListener;
import com.utils.search.SearchResult;
import com.utils.search.SearchUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Show Places on Map
 *
 */

public class ShowPlacesOnMapActivity extends FragmentActivity
{

	/**
	 * Google map object
	 */
	private GoogleMap mMap;

	/**
	 * Support map object
	 */
	private SupportMapFragment supportMapFragment;

	/**
	 * 
	 * Current Latitude value
	 * 
	 */
	private double latitude;

	/**
	 * 
	 * Current Longitude value
	 * 
	 */
	private double longitude;

	/**
	 * Default zoom level
	 */
	private static final int DEFAULT_ZOOM_LEVEL = 15;

	/**
	 * Holds the latest search results and is refilled on each completed search; loadImages walks
	 * it by index and stores a downloaded icon on each entry.
	 */
	private List<SearchResult> searchResults = new ArrayList<SearchResult>();

	/**
	 * 
	 * SharedPreference object
	 * 
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Title view whose size is scaled by the saved font factor in onCreate.
	 */
	private TextView titleTextView;

	/**
	 * Raw pixel size of text_size_1 before the font factor is applied.
	 */
	private float textSize1;

	/**
	 * Base pixel size for review rows: text_size_5 times the font factor. For example, 20px with
	 * factor 1.5 gives 30, so review text gets 30 * 0.7 = 21px.
	 */
	private float size;

	/**
	 * Links each placed marker back to its result so onMarkerClick can find it; cleared together
	 * with searchResults before new results are added.
	 */
	private Map<Marker, SearchResult> map = new HashMap<Marker, SearchResult>();

	/**
	 * The whole setup runs inside one try, so an exception is only printed and the activity keeps
	 * whatever was set up before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_show_places_on_map);
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			// The default factor of 1.0 leaves the dimension sizes unchanged.
			float factor = sharedPreferences.getFloat("KEY_FONT_FACTOR_OTHETRS", 1.0f);
			size = getResources().getDimensionPixelSize(R.dimen.text_size_5) * factor;
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);
			// If the extras are missing, both values default to 0.0, so the map centers on, and
			// searches around, 0,0.
			latitude = getIntent().getDoubleExtra("KEY_LATITUDE", 0.0);
			longitude = getIntent().getDoubleExtra("KEY_LONGITUDE", 0.0);

			// Getting reference to the SupportMapFragment of the layout
			supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

			// Setting a callback that will be triggered when the map
			// is ready.
			supportMapFragment.getMapAsync(new OnMapReadyCallback()
			{

				// Runs once the map is available; it stores the map and then wires zoom controls,
				// the initial camera, marker clicks and the first search.
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					mMap = googleMap;

					if (mMap != null)
					{

						mMap.getUiSettings().setZoomControlsEnabled(true);
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM_LEVEL));
						mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
						{

							@Override
							public boolean onMarkerClick(Marker marker)
							{
								// Returning true consumes the tap and suppresses the map's default
								// marker handling, but only for markers found in map; any other
								// marker returns false and gets the default behavior.
								boolean flag = false;
								SearchResult searchResult = map.get(marker);
								if (searchResult != null)
								{
									flag = true;
									// The first listener closes the dialog and fetches full
									// details for the place; the second closes it and starts the
									// route screen.
									DialogUtils.showPlaceDialog(ShowPlacesOnMapActivity.this, searchResult.getIconBitmap(),
											searchResult.getName(), searchResult.getVicinity(), new DialogUtils.OnDialogButtonClickListener()
											{

												@Override
												public void onClick(Dialog dialog)
												{
													dialog.dismiss();
													try
													{
														showDetails(searchResult);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
												}

											}, new DialogUtils.OnDialogButtonClickListener()
											{

												@Override
												public void onClick(Dialog dialog)
												{
													dialog.dismiss();
													try
													{
														Intent intent = new Intent(ShowPlacesOnMapActivity.this, ShowRouteOnMapActivity.class);
														// The place's coordinates go under the plain keys
														// and the current position goes under the _2 keys.
														intent.putExtra("KEY_LATITUDE", searchResult.getLat());
														intent.putExtra("KEY_LONGITUDE", searchResult.getLng());
														intent.putExtra("KEY_LATITUDE_2", latitude);
														intent.putExtra("KEY_LONGITUDE_2", longitude);
														startActivity(intent);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
												}

											});
								}
								return flag;
							}
						});
						// The search is called here rather than in onCreate so that mMap is
						// non-null when onResult adds markers.
						searchRestaurantsResults(latitude, longitude);
					}

					Drawable d = getResources().getDrawable(R.drawable.pin);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes the map fragment in its own transaction; if that fails, the error is printed and
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(supportMapFragment);
			ft.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Joins the saved place types into one pipe-separated filter and starts a nearby search with
	 * an empty text query. For example, ['cafe','bar'] becomes "cafe|bar", which URL-encodes to
	 * "cafe%7Cbar".
	 */
	private void searchRestaurantsResults(double lat, double lon)
	{
		String query = "";

		// A radius of 5000 is used when none has been saved.
		int radious = sharedPreferences.getInt("KEY_SEARCHING_RADIOUS", 5000);

		String type = null;
		try
		{
			// The default list uses single-quoted strings, which org.json accepts.
			JSONArray jArray = new JSONArray(sharedPreferences.getString("KEY_SELECTED_TYPES",
					"['airport','amusement_park','art_gallery','atm','bar','bus_station','cafe','campground','church','department_store','gas_station','hindu_temple','hospital','lodging','mosque','meal_delivery','meal_takeaway','movie_theater','museum','park','parking','place_of_worship','police','post_office','restaurant','shopping_mall','subway_station','synagogue','train_station','zoo']"));
			int len = jArray.length();
			for (int i = 0; i < len; i++)
			{
				if (type == null)
				{
					type = jArray.getString(i);
				}
				else
				{
					type += "|" + jArray.getString(i);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If parsing failed before any type was read, or the array was empty, the filter is sent
		// as an empty string; if it failed partway, the types joined so far are kept.
		if (type == null)
		{
			type = "";
		}
		SearchUtils.search(URLEncoder.encode(query), ShowPlacesOnMapActivity.this, new OnSearchCompleteListener()
		{

			@Override
			public void onResult(List<SearchResult> res)
			{

				try
				{
					// Both collections are cleared before refilling, so only the newest results
					// can be found from a marker tap.
					searchResults.clear();
					map.clear();
					searchResults.addAll(res);
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (int i = 0; i < res.size(); i++)
					{
						SearchResult searchResult = res.get(i);
						LatLng latLng = new LatLng(searchResult.getLat(), searchResult.getLng());

						// Every result point is added to the builder so the camera can later frame
						// all of them.
						builder.include(latLng);

						// Adding a marker on the Google Map for this place
						MarkerOptions markerOptions = new MarkerOptions();
						// Every marker uses the bundled pin image; the downloaded icons are shown
						// only in the dialogs, not on the map.
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.pin)));
						markerOptions.position(latLng);
						map.put(mMap.addMarker(markerOptions), searchResult);

					}
					// Bounds can only be built from at least one point
					if (res.size() > 0)
					{
						// Fits the camera to all results with 50 pixels of padding; this runs only
						// when at least one point was included.
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
					}
					// An empty result shows the "no place found" alert; otherwise icon downloads
					// begin.
					if (res.size() == 0)
					{
						DialogUtils.showAlertMessage(ShowPlacesOnMapActivity.this, getString(R.string.no_place_found));
					}
					else
					{
						loadImages();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String error)
			{
				// Search failures show the error text in an alert and leave the existing markers
				// as they are.
				DialogUtils.showAlertMessage(ShowPlacesOnMapActivity.this, error);

			}
		}, true, lat, lon, radious, URLEncoder.encode(type));
	}

	/**
	 * Downloads each result's icon one after another off the UI thread and attaches the bitmap to
	 * its SearchResult. The loop stops early once the activity is finishing.
	 */
	private void loadImages()
	{
		new AsyncTask<String, String, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{

				try
				{
					int len = searchResults.size();
					for (int i = 0; i < len; i++)
					{
						if (isFinishing())
						{
							break;
						}
						String url = searchResults.get(i).getIcon();
						// Because the try wraps the whole loop, an exception on one icon also
						// stops the downloads for every later result.
						byte[] bytes = HttpUtils.getHttpResponse(url);
						searchResults.get(i).setIconBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Requests full details using the result's reference and opens the details dialog when they
	 * are found; not-found and error cases show alerts.
	 */
	private void showDetails(final SearchResult searchResult)
	{
		try
		{
			SearchUtils.searchDetails(searchResult.getReference(), ShowPlacesOnMapActivity.this,
					new OnFindDetailsListener()
					{

						@Override
						public void onDetailsNotFound()
						{
							DialogUtils.showAlertMessage(ShowPlacesOnMapActivity.this,
									getString(R.string.no_place_found));
						}

						@Override
						public void onDetailsFound(JSONObject jDetails)
						{
							showDetails(searchResult, jDetails);
						}

						@Override
						public void onError(String error)
						{
							DialogUtils.showAlertMessage(ShowPlacesOnMapActivity.this, error);
						}
					}, true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Show details dialog
	 * 
	 * @param searchResult
	 * @param jDetails
	 */
	private void showDetails(SearchResult searchResult, JSONObject jDetails)
	{
		try
		{
			// The dialog is fullscreen with a light, title-less theme.
			final Dialog dialog = new Dialog(ShowPlacesOnMapActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			View root = LayoutInflater.from(ShowPlacesOnMapActivity.this).inflate(
					R.layout.place_details_layout, null);
			dialog.setContentView(root);
			// -1 is MATCH_PARENT, so the window fills both dimensions.
			dialog.getWindow().setLayout(-1, -1);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			dialog.setCancelable(true);
			ViewAnimator vfDilag = (ViewAnimator) dialog.findViewById(R.id.vf_dilag);

			TextView tvTitle = (TextView) dialog.findViewById(R.id.title_text_view);
			tvTitle.setText(searchResult.getName());
			ImageView ivPlaceIcon = (ImageView) dialog.findViewById(R.id.iv_place_icon);
			if (searchResult.getIconBitmap() == null)
			{
				ivPlaceIcon.setImageResource(R.drawable.places_of_interest);
			}
			else
			{
				ivPlaceIcon.setImageBitmap(searchResult.getIconBitmap());
			}
			TextView mContentTv = (TextView) dialog.findViewById(R.id.message_text_view);
			mContentTv.setText(searchResult.getVicinity());
			final TextView phoneNoTextView = (TextView) dialog.findViewById(R.id.phone_no_text_view);
			// getJSONObject throws if "result" is missing; the outer catch then prints the error
			// and no dialog is shown.
			JSONObject jResult = jDetails.getJSONObject("result");
			String phoneNo = jResult.optString("formatted_phone_number");
			final String internationalPhoneNo = jResult.optString("international_phone_number");
			
			// The international number is preferred and the formatted one is used only when it is
			// empty. The number is wrapped in u tags so that Html.fromHtml yields an UnderlineSpan
			// over it, and a ClickableSpan over the same range opens the dialer with "tel:" plus
			// that text.
			if(internationalPhoneNo.length()>0)
			{
				Spanned text = Html.fromHtml("<u>"+internationalPhoneNo+"</u>");
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underline = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
				
				for(UnderlineSpan span:underline)
				{
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
					    public void onClick(View view) 
					    {
					        try
					        {
					        	String strNo =  strBuilder.subSequence(start, end).toString();
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strNo));
								startActivity(intent);
					        }
					        catch(Exception e)
					        {
					        	e.printStackTrace();
					        }
					        
					    }
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				
				phoneNoTextView.setText(strBuilder);
				// LinkMovementMethod is needed for the ClickableSpan to receive taps.
				phoneNoTextView.setMovementMethod(LinkMovementMethod.getInstance());
				
				phoneNoTextView.setVisibility(View.VISIBLE);
			}
			else if (phoneNo.length() > 0)
			{
				Spanned text = Html.fromHtml("<u>"+phoneNo+"</u>");
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underline = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
				
				for(UnderlineSpan span:underline)
				{
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
					    public void onClick(View view) 
					    {
					        try
					        {
					        	String strNo =  strBuilder.subSequence(start, end).toString();
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strNo));
								startActivity(intent);
					        }
					        catch(Exception e)
					        {
					        	e.printStackTrace();
					        }
					        
					    }
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				
				
				phoneNoTextView.setText(strBuilder);
				phoneNoTextView.setMovementMethod(LinkMovementMethod.getInstance());
				phoneNoTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				// With neither number present, the phone row is hidden entirely.
				phoneNoTextView.setVisibility(View.GONE);
			}
			
			
			

			TextView websiteTextView = (TextView) dialog.findViewById(R.id.website_text_view);
			
			RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating_bar);
			// isNull is true both when "rating" is absent and when it is JSON null, so either case
			// hides the bar.
			if(jResult.isNull("rating"))
			{
				ratingBar.setVisibility(View.GONE);
			}
			else
			{
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating((float)jResult.optDouble("rating"));
			}
			
			
			
			

			if (jResult.isNull("website"))
			{
				websiteTextView.setVisibility(View.GONE);
			}
			else
			{
				// Uses the same underline-to-clickable technique as the phone number, with a view
				// intent instead of a dial intent.
				Spanned text = Html.fromHtml("<u>"+jResult.optString("website")+"</u>");
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underline = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
				
				for(UnderlineSpan span:underline)
				{
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					int flags = strBuilder.getSpanFlags(span);
					ClickableSpan myActivityLauncher = new ClickableSpan() {
					    public void onClick(View view) 
					    {
					        try
					        {
					        	String website =  strBuilder.subSequence(start, end).toString();
					        	Uri uri = Uri.parse(website);
					        	if (uri.getScheme() == null)
					        	{
					        		uri = Uri.parse("http://" + website);
					        	}
					        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
					        }
					        catch(Exception e)
					        {
					        	e.printStackTrace();
					        }
					        
					    }
					};
					strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}
				
				
				websiteTextView.setText(strBuilder);
				websiteTextView.setMovementMethod(LinkMovementMethod.getInstance());
				websiteTextView.setVisibility(View.VISIBLE);
			}

			// Places without reviews have no "reviews" array
			JSONArray jReviews = jResult.optJSONArray("reviews");
			// Places without reviews get an empty array, so the adapter reports zero rows instead
			// of failing.
			if (jReviews == null)
			{
				jReviews = new JSONArray();
			}
			ListView listView = (ListView) dialog.findViewById(R.id.list_view);
			PlaceDetailsAdapter placeDetailsAdapter = new PlaceDetailsAdapter(ShowPlacesOnMapActivity.this,
					jReviews);
			listView.setAdapter(placeDetailsAdapter);

			// A non-empty result object shows the details page (child 0); an empty one shows the
			// alternate child 1.
			if (jResult.length() > 0)
			{
				vfDilag.setDisplayedChild(0);
			}
			else
			{
				vfDilag.setDisplayedChild(1);
			}

			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adapter over the reviews JSONArray; each row shows the review text, author, formatted time
	 * and rating, sized from the activity's size field.
	 */
	public class PlaceDetailsAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;// LayoutInfalater class is used
											// to create a UI view objects
											// from xml
		private Context context;
		private JSONArray jReviews;
		/**
		 * Formats review times as year-month-day hour:minute in the device's default time zone.
		 */
		private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public PlaceDetailsAdapter(Context context, JSONArray jReviews)
		{
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.jReviews = jReviews;
		}

		public int getCount()
		{
			return jReviews.length();
		}

		/**
		 * Returns null if the position cannot be read as a JSONObject.
		 */
		public Object getItem(int position)
		{
			JSONObject jObj = null;
			try
			{
				jObj = jReviews.getJSONObject(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return jObj;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Caches a row's views in the row's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			TextView tvReview;
			TextView tvAuthor;
			TextView tvDate;
			RatingBar ratingBar;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			try
			{
				ViewHolder holder;

				// A new row is inflated only when there is no recycled view to reuse.
				if (convertView == null)
				{

					convertView = mInflater.inflate(R.layout.place_details_content, null);

					holder = new ViewHolder();
					holder.tvReview = (TextView) convertView.findViewById(R.id.tv_comments);
					holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
					holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);

					convertView.setTag(holder);
				}
				else
				{

					holder = (ViewHolder) convertView.getTag();
				}

				JSONObject jReview = jReviews.getJSONObject(position);

				holder.tvReview.setText(jReview.optString("text"));
				holder.tvAuthor.setText(jReview.optString("author_name"));

				// Review time is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, and the long operand keeps the product from overflowing an int. If
				// "time" is missing, getLong throws after text and author are set, so the rating
				// and sizes for that row are skipped.
				holder.tvDate.setText(SDF.format(new Date(1000 * jReview.getLong("time"))));
				holder.ratingBar.setRating((float)jReview.optDouble("rating"));

				// Review, author and date text get 0.7, 0.8 and 0.6 of the base size.
				holder.tvReview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.7f);
				holder.tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.8f);
				holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.6f);
				// Passes the row position and total row count so the row background can depend on
				// where the row sits in the list.
				Utils.initListItemBackground(convertView, position, jReviews.length(), true);

				convertView.setClickable(false);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Returns the row even when filling it failed, so the list still receives a view.
			return convertView;
		}

	}

}
