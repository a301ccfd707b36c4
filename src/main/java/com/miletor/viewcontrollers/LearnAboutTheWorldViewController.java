/*
 * Shows the countries of one continent as a title, a swipeable ViewFlow of country detail pages
 * and a Google map with one flag marker per country. The constructor sets the sizes and requests
 * the map asynchronously; the rest waits until the map is ready. An AsyncTask then loads the
 * country rows by continent name and builds the markers off the UI thread, and on the UI thread it
 * installs the pages and markers and starts the instruction alert and the background anthem
 * download. Anthem playback state, held in isPlaying and playingButton, is shared by the play
 * listener, page switching and onDestroy. In each country row, column 0 builds the flag resource
 * name and the anthem file name, and columns 6 and 7 are the latitude and longitude.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

public class LearnAboutTheWorldViewController extends AbstractViewController {
	/**
	 * Indexed by CONTINENT_INDEX from the menu, so the order must follow that menu's entry list.
	 */
	private static final String[] CONTINENTS = { "Africa", "Asia", "Oceania",
			"Europe", "North America", "South America", "ALL" };
	private TextView titleTextView;
	private ViewFlow viewFlow;
	private ViewFlowAdapter viewFlowAdapter;
	/**
	 * Written on the background thread, then read in onPostExecute and by viewSwitched.
	 */
	private List<String[]> items;
	private int selectedIndex;
	private ImageButton playingButton;
	private boolean isPlaying;
	private GoogleMap mMap;
	private int flagIconWidth;
	private int flagIconHeight;
	private float scale = 1;
	private SharedPreferences sharedPreferences;
	private float textSize1;
	private float textSize3;
	private SupportMapFragment supportMapFragment;

	public LearnAboutTheWorldViewController(
			AbstractTabRootManager tabRootManager, final Bundle args) {
		super(tabRootManager, R.layout.rd_learn_about_the_world);
		try {
			sharedPreferences = getSharedPreferences();
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);
			float factor = sharedPreferences.getFloat("KEY_FONT_FACTOR_OTHETRS", 1f);
			scale = getResources().getDisplayMetrics().density;
			// Dimension times density, rounded by adding 0.5 before truncating; for example 30 and
			// a density of 2 give 60.5, so 60, and the height becomes 60*2/3 = 40.
			flagIconWidth = (int) ((getResources().getDimension(R.dimen.flag_max_width) * scale) + 0.5f);
			flagIconHeight = flagIconWidth * 2 / 3;
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);
			supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// The selected index, the title and the data load are all set up only once the map
			// exists.
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						mMap = googleMap;
						if (mMap != null) {
							mMap.getUiSettings().setZoomControlsEnabled(true);
							mMap.setMyLocationEnabled(true);
							mMap.clear();
						}
						selectedIndex = args.getInt("CONTINENT_INDEX", 0);
						titleTextView.setText(args.getString("CONTINENT_NAME"));
						new AsyncTask<String, String, String>() {
							private SpinnerProgressDialog spinnerProgressDialog;
							private List<MarkerOptions> dOverlays;

							@Override
							protected void onPreExecute() {
								try {
									spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
									spinnerProgressDialog.show();
									dOverlays = new ArrayList<>();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									long startTime = System.currentTimeMillis();
									items = getActivity().getDatabaseAccessor().getCountryData(CONTINENTS[selectedIndex]);
									if (items != null) {
										for (int i = 0; i < items.size(); i++) {
											MarkerOptions dOverlay = new MarkerOptions();
											// The flag resource is looked up as "f" plus column 0,
											// with the pin drawable as the fallback, and is scaled
											// to the flag size without filtering.
											dOverlay.icon(BitmapDescriptorFactory
												.fromBitmap(Bitmap.createScaledBitmap(
													BitmapFactory.decodeResource(getResources(), 
														getActivity().getResourceID("raw", "f" + items.get(i)[0], R.drawable.pin)),
														flagIconWidth, flagIconHeight, false)));
											dOverlay.position(new LatLng(Double.parseDouble(items.get(i)[6]),
													Double.parseDouble(items.get(i)[7])));
											dOverlays.add(dOverlay);
										}
									}
									// keep the progress dialog up for at least two seconds
									long remaining = 2000 + startTime - System.currentTimeMillis();
									// For example, if loading took 500 ms, the thread sleeps for
									// the remaining 1500 ms.
									if (remaining > 0) {
										Thread.sleep(remaining);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								try {
									// With an empty list the pages and markers are skipped, but
									// the dialog is still dismissed and the alert and download
									// still run.
									if (items.size() > 0) {
										viewFlowAdapter = new ViewFlowAdapter(items);
										TitleFlowIndicator titleFlowIndicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);
										titleFlowIndicator.setTitleProvider(viewFlowAdapter);
										viewFlow.setAdapter(viewFlowAdapter, 0);
										viewFlow.setFlowIndicator(titleFlowIndicator);
										viewFlow.setOnViewSwitchListener(new ViewSwitchListener() {
											@Override
											public void onSwitched(View view, int position) {
												viewSwitched(view, position);
											}
										});
										// Clears the map before adding the new markers so that
										// only this continent's flags show.
										mMap.clear();
										for (int i = 0; i < dOverlays.size(); i++) {
											mMap.addMarker(dOverlays.get(i));
										}
										viewFlow.setSelection(0);
									}
									spinnerProgressDialog.dismiss();
									manageInstructionAlert();
									manageAnthemDownloading();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The map fragment is removed before the normal back handling runs.
			fragmentTransaction.remove(supportMapFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBackPressed();
	}
	
	private void manageInstructionAlert() throws Exception {
		// The counter is stored only while it stays below 4, so the instruction shows on the first
		// three visits: stored values 0, 1 and 2 become 1, 2 and 3 and show it, and a stored 3
		// becomes 4, which neither shows nor is stored.
		int value = Utils.getValue("LEARN_ABOUT_WORLD_SHOW_COUNTER", 0);
		value++;
		if (value < 4) {
			Utils.putValue("LEARN_ABOUT_WORLD_SHOW_COUNTER", value);
			DialogUtils.showAlertMessage(getActivity(), StringUtils
					.getStringLearnAboutWorldInstruction());
		}
	}

	private void manageAnthemDownloading() throws Exception {
		// The bulk download runs only while this flag is true and the device is online; the flag
		// is reset only after the whole loop completes without an exception.
		boolean shouldDownload = sharedPreferences.getBoolean("SHOULD_DOWNLOAD_ANTHEM_FILES", true);
		if (shouldDownload && Utils.isDeviceOnline(getActivity())) {
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						List<String[]> anthemData = getActivity().getDatabaseAccessor().getAnthemData();
						// Rows with an empty anthem column are skipped; the file name is column 0,
						// a dot, then column 2, and a file that already exists with data is not
						// downloaded again.
						for (int i = 0; i < anthemData.size(); i++) {
							String anthem = anthemData.get(i)[1];
							if (anthem != null && anthem.length() > 0) {
								String anthemName = anthemData.get(i)[0];
								String fileName = anthemName + "." + anthemData.get(i)[2];
								File file = FileUtils.getFiftyLangFile(getActivity(), "ANTHEM", fileName);
								if (!file.exists() || file.length() == 0) {
									FileUtils.downloadFile(getActivity(), file, FileUtils.getAnthemFileURL(fileName));
								}
							}
						}
						// Stores false under the same key so that later visits skip the bulk
						// download.
						Utils.putValue(getActivity(),
								"SHOULD_DOWNLOAD_ANTHEM_FILES", Boolean.valueOf(false));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Stops any anthem and resets the button icon before moving, so playback never carries over to
	 * another page.
	 */
	private void viewSwitched(View view, int position) {
		try {
			Utils.stopPlaying();
			isPlaying = false;
			if (playingButton != null) {
				playingButton.setImageResource(R.drawable.image_button_play);
				playingButton = null;
			}
			// The bounds check guards positions outside the loaded list; the camera zooms to level
			// 7 on the row's coordinates.
			if (position >= 0 && position < items.size()) {
				String[] item = items.get(position);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(Double.parseDouble(item[6]),
								Double.parseDouble(item[7])), 7));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Supplies both the page views and the indicator titles from the list it was given.
	 */
	public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {
		private List<String[]> items;
		private LayoutInflater mInflater;

		public ViewFlowAdapter(List<String[]> items) {
			this.items = items;
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			if (items != null && items.size() > position) {
				ret = items.get(position);
			}
			return ret;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_learn_about_the_world_flow_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.capital_name);
			textView.setText(items.get(position)[4]);
			textView = (TextView) convertView.findViewById(R.id.language_names);
			textView.setText(items.get(position)[5]);
			textView = (TextView) convertView.findViewById(R.id.capital_name);
			textView.setText(items.get(position)[4]);
			textView = (TextView) convertView.findViewById(R.id.utc_value);
			textView.setText(items.get(position)[8]);
			textView = (TextView) convertView.findViewById(R.id.continent_names);
			textView.setText(items.get(position)[12]);
			textView = (TextView) convertView.findViewById(R.id.anthem_names);
			ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.anthem_play_button);
			String anthem = items.get(position)[10];
			String extension = items.get(position)[11];
			// The anthem controls show only when both the name and the extension are non-empty;
			// the play target is column 0, a dot, then the extension.
			if (anthem != null && anthem.length() > 0 && extension != null
					&& extension.length() > 0) {
				textView.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.VISIBLE);
				textView.setText(anthem);
				imageButton.setOnClickListener(new PlayClickListener(items.get(position)[0] + "." + extension));
			} else {
				// INVISIBLE rather than GONE keeps the page layout the same with or without an
				// anthem.
				textView.setVisibility(View.INVISIBLE);
				imageButton.setVisibility(View.INVISIBLE);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			try {
				imageView.setImageBitmap(getBitmapFromResourceID(getActivity().getResourceID("raw","f" + items.get(position)[0], R.drawable.pin)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public String getTitle(int position) {
			// The indicator title comes from column 1 of the row.
			return items.get(position)[1];
		}
	}

	/**
	 * Returns null if decoding throws.
	 */
	private Bitmap getBitmapFromResourceID(final int drawableID) {
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeResource(getResources(), drawableID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Each tap toggles playback: it plays a local file, downloads and then plays, or asks the user
	 * to go online.
	 */
	public class PlayClickListener implements android.view.View.OnClickListener {
		private String fileName;
		public PlayClickListener(final String fileName) {
			this.fileName = fileName;
		}
		@Override
		public void onClick(View v) {
			try {
				// The tapped button becomes the tracked one before the check, so a tap while
				// anything is playing stops playback.
				playingButton = (ImageButton) v;
				if (!isPlaying) {
					playingButton.setImageResource(R.drawable.image_button_stop);
					isPlaying = true;
					final File file = FileUtils.getFiftyLangFile(getActivity(), "ANTHEM", fileName);
					final OnCompletionListener onCompletionListener = new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								playingButton.setImageResource(R.drawable.image_button_play);
								isPlaying = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// A file that exists and has data plays at once without any network access.
					if (file.exists() && file.length() > 0) {
						Utils.playFile(file, getActivity(), onCompletionListener);
					} else if (Utils.isDeviceOnline(getActivity())) {
						DialogUtils
								.showToast(
										getActivity(),
										String.format(
												getString(R.string.downloading),
												getString(R.string.audio_file)),
										Toast.LENGTH_SHORT);
						String fileURL = FileUtils.getAnthemFileURL(fileName);
						// On success the downloaded file plays; on failure the icon and state are
						// reset and a server message is shown.
						DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
							@Override
							public void success() {
								Utils.playFile(file, getActivity(), onCompletionListener);
							}
							@Override
							public void exception(Exception e) {
								playingButton.setImageResource(R.drawable.image_button_play);
								isPlaying = false;
								DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
							}
						};
						FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, fileURL);
					} else {
						DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
					}
				} else {
					Utils.stopPlaying();
					playingButton.setImageResource(R.drawable.image_button_play);
					isPlaying = false;
				}
			} catch (Exception e) {
				// Any exception in this path reaches the user as a long toast with its message.
				DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Playback is stopped before teardown so that audio does not outlive this screen.
		Utils.stopPlaying();
		super.onDestroy();
	}
}
