/*
 * Shows a settings and information menu as a list of icon-and-label rows, and sends each tap to a
 * browser intent, a pushed view controller or another activity. loadListData fills the shared
 * items vector. It adds the grammar and pronunciation rows only when data exists for the current
 * native and learning language codes, and the inner EfficientAdapter renders that vector. Taps are
 * dispatched by the row's drawable id rather than its position, because the optional rows shift
 * every later position. Language and font changes arrive through onSharedPreferenceChanged, which
 * either rebuilds the list or re-binds it with a new text size.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.miletor.utils.Utils;
import com.miletor.zh.DeleteAudioFiles;
import com.miletor.zh.DeleteZipFiles;
import com.miletor.zh.R;
import com.miletor.zh.VolumePreferencesActivity2;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class InfoViewController extends AbstractViewController {

	/**
	 * Renders the items vector; it is replaced with a fresh instance on configuration change and
	 * notified by loadListData after each rebuild.
	 */
	private EfficientAdapter adap;

	// views
	private View v;
	private ListView listView;
	private TextView titleTextView;

	/**
	 * Rows in display order, shared by loadListData, which rebuilds it, and the adapter, which
	 * reads it on every bind.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	private String grammarTitle, grammarUrl;
	/**
	 * Record whether loadListData added the grammar and pronunciation rows; both are reset to
	 * false at the start of every rebuild.
	 */
	private boolean isGrammarShowing, isPronunciataionShowing;
	/**
	 * Pixel sizes: textSize3 scales the title, textSize5 the row labels, and size caches textSize5
	 * times the font factor for the adapter to read.
	 */
	private float textSize3, textSize5, size;

	public InfoViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_info);

		// For example, textSize3 = 40 and a factor of 1.5 give a 60 px title, and textSize5 = 30
		// gives size = 45 px for each row label.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			v = getView();

			listView = (ListView) v.findViewById(R.id.list_view);

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// The adapter is attached before loadListData runs, because loadListData ends with
			// adap.notifyDataSetChanged and would throw on a null adapter.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

			loadListData();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter makes every row inflate and bind again; it reads the same items
			// vector, so the rows are kept.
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
			// Either language code can add or drop the grammar and pronunciation rows, so the
			// whole list is rebuilt.
			if ("SELECTED_LANGUAGE_CODE".equals(key) || "LEARNING_LANGUAGE_CODE".equals(key)) {
				loadListData();
			}

			else if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				// Recomputes both sizes; notifyDataSetChanged then makes getView apply the new
				// size to each visible label.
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

	// builds the menu; grammar and pronunciation entries are shown only
	// when available for the selected language pair
	private void loadListData() {
		try {
			// Clearing first means repeated calls never duplicate rows.
			items.clear();

			String nativeLanCode = Utils.getUserNativeLanguageCode();
			String targetLanCode = Utils.getLearingLanguageCode();

			// Reset here so that switching to a language pair without grammar or pronunciation
			// data leaves both flags false.
			isGrammarShowing = false;
			isPronunciataionShowing = false;

			// If either code is null, only the fixed rows are shown.
			if (nativeLanCode != null && targetLanCode != null) {
				Map<String, String> grammarData = getActivity().getDatabaseAccessor().getGrammarData(targetLanCode, nativeLanCode);

				grammarTitle = grammarData.get("GRAMMAR_TITLE");
				grammarUrl = grammarData.get("GRAMMAR_URL");

				// The grammar row needs both a title and a URL; a pair missing either gets no
				// grammar row.
				if (grammarTitle != null && grammarUrl != null) {
					items.add(new ListItem(R.drawable.grammar, grammarData.get("GRAMMAR_TITLE")));
					isGrammarShowing = true;
				}

				// The pronunciation row appears only when the pronunciataion assets folder holds a
				// page named after the learning language code; for example, code fr needs fr.htm.
				if (Arrays.asList(getActivity().getResources().getAssets().list("pronunciataion")).contains(targetLanCode + ".htm")) {
					items.add(new ListItem(R.drawable.pronunciation, getString(R.string.pronunciation)));
					isPronunciataionShowing = true;
				}
			}

			// These eight rows follow the optional ones in a fixed order, giving eight to ten rows
			// when no exception occurs.
			items.add(new ListItem(R.drawable.mp3, getString(R.string.delete_file_menu_title)));
			items.add(new ListItem(R.drawable.zip, getString(R.string.delete_zip_file_menu_title)));
			items.add(new ListItem(R.drawable.loudness, getString(R.string.volume_setting_menu_title)));
			items.add(new ListItem(R.drawable.text_size, getString(R.string.text_size_settings)));
			items.add(new ListItem(R.drawable.help, getString(R.string.help)));
			items.add(new ListItem(R.drawable.book, getString(R.string.buy_book)));
			items.add(new ListItem(R.drawable.imprint, getString(R.string.impressum)));
			items.add(new ListItem(R.drawable.disclaimer, getString(R.string.disclaimer)));

			adap.notifyDataSetChanged();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position, int imageID) {
		// Switching on the drawable id keeps each action tied to its row, whichever optional rows
		// are present.
		switch (imageID) {
		case R.drawable.grammar:
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + grammarUrl));
				getActivity().startActivity(i);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.pronunciation:
			try {
				Bundle bundle = new Bundle();
				// WEB_VIEW_TYPE selects the page that ShowWebViewController loads: 2 here, 0 for
				// help and 1 for the imprint.
				bundle.putInt("WEB_VIEW_TYPE", 2);
				pushViewController(new ShowWebViewController(getTabRootManager(), bundle));
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.mp3:
			try {
				// false opens the audio-file deletion screen; the zip row passes true.
				showDeleteFileOption(false);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.zip:
			try {
				showDeleteFileOption(true);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.loudness:
			try {
				Intent intent = new Intent(getActivity(), VolumePreferencesActivity2.class);
				getActivity().startActivity(intent);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.text_size:
			try {
				pushViewController(new TextSizeSettingsViewController(getTabRootManager()));
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.help:
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("WEB_VIEW_TYPE", 0);
				pushViewController(new ShowWebViewController(getTabRootManager(), bundle));
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.book:
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/book2/buybook.htm"));
				getActivity().startActivity(i);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.imprint:
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("WEB_VIEW_TYPE", 1);
				pushViewController(new ShowWebViewController(getTabRootManager(), bundle));
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.drawable.disclaimer:
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.disclaimer.de/disclaimer.htm"));
				getActivity().startActivity(i);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * Loads language info off the UI thread, then opens DeleteZipFiles when isZip is true and
	 * DeleteAudioFiles otherwise, passing that info along.
	 */
	private void showDeleteFileOption(final boolean isZip) {
		(new AsyncTask<String, String, String>() {
			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			private String fileInfo;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so the spinner is visible
				// while the database is queried.
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					// On failure fileInfo stays null, and the activity is still started later with
					// a null KEY_LANG_INFO extra.
					fileInfo = getActivity().getDatabaseAccessor().getLanguageInfo();
				}

				catch (Exception e) {
					e.printStackTrace();
				}

				// The return value carries nothing; onPostExecute reads the fileInfo field
				// instead.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Runs on the UI thread after doInBackground; the spinner is dismissed only
					// once startActivity has returned.
					Intent deleteFileIntent = new Intent(getActivity(), isZip ? DeleteZipFiles.class : DeleteAudioFiles.class);
					deleteFileIntent.putExtra("KEY_LANG_INFO", fileInfo);
					getActivity().startActivity(deleteFileIntent);
					spinnerProgressDialog.dismiss();
				}

				catch (Exception e) {
					// Any failure here is reported as a long toast carrying the exception message.
					DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
				}
			}
		}).execute(new String[] {});
	}

	/**
	 * Binds each entry of the outer items vector to a row of rd_listview_content, reading the
	 * outer size field on every bind.
	 */
	public class EfficientAdapter extends BaseAdapter {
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

			// A new listener is made on each bind and captures this position, so a recycled row
			// dispatches the item it currently shows.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position, items.get(position).imageId);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			// Set on every bind so that a size change also reaches recycled rows after
			// notifyDataSetChanged.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any listener on the whole row, so taps are handled only through
			// clickableView.
			convertView.setOnClickListener(null);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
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
	 * One row: a drawable resource id, which also selects the row's action in onListItemClick, and
	 * its label text.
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
