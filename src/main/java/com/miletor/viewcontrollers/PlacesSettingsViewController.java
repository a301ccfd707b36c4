/*
 * Builds a settings screen for place searches by reading place types and radius options from JSON
 * asset files and marking the ones saved in shared preferences. The constructor does all setup,
 * including two dialogs: a multi-choice list of types and a single-choice list of radii. The
 * dialogs report only an index into their label arrays, so typesMap and radiusMap map each label
 * back to its JSON entry to recover the stored "type" or "value". Each dialog click writes the new
 * choice to shared preferences at once and updates the on-screen text. The tab widget is hidden on
 * construction and shown again in onDestroy.
 */
package com.miletor.viewcontrollers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesSettingsViewController extends AbstractViewController {
	/**
	 * Index of the saved radius among the radius options; it stays -1 when the saved value matches
	 * no option, which setSingleChoiceItems treats as no item checked.
	 */
	private int selectedRadious = -1;
	/**
	 * Keyed by display label; if two entries share a label, the later one overwrites the earlier.
	 */
	private HashMap<String, JSONObject> typesMap = new HashMap<String, JSONObject>();
	private HashMap<String, JSONObject> radiusMap = new HashMap<String, JSONObject>();
	private AlertDialog selectRadiousDialog;
	private View mainView;
	private View mainViewContainer;
	private TextView titleTextView;
	private float textSize3;
	private float textSize2;
	private TextView tvSearchingTypes;
	private TextView tvSearchingRadius;
	private AlertDialog selectTypesDialog;

	public PlacesSettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_places_settings);
		try {
			getActivity().hideTabWidget();

			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			tvSearchingRadius = (TextView) findViewById(R.id.tv_searching_radius);
			tvSearchingTypes = (TextView) findViewById(R.id.tv_searching_tags);
			final Button buttonRadious = (Button) findViewById(R.id.button_radioius);

			// Each entry must have string "label" and "type" fields; if one is missing, getString
			// throws and the outer catch skips every later setup step.
			JSONArray placeTypes = new JSONArray(new String(Utils.getAssetsFileData(getActivity(), "json/PlaceSeachTypes.json")));
			// Both arrays share placeTypes' indexing, and bSelectTypes is handed to the types
			// dialog, whose listener updates it in place.
			final boolean[] bSelectTypes = new boolean[placeTypes.length()];
			final String[] searchTagsOptions = new String[placeTypes.length()];
			// Stored as the text of a JSON array of type values; the default list is used only
			// when the key has never been saved.
			JSONArray jSelectedTypes = new JSONArray(getSharedPreferences().getString("KEY_SELECTED_TYPES", "['airport','amusement_park','art_gallery','atm','bar','bus_station','cafe','campground','church','department_store','gas_station','hindu_temple','hospital','lodging','mosque','meal_delivery','meal_takeaway','movie_theater','museum','park','parking','place_of_worship','police','post_office','restaurant','shopping_mall','subway_station','synagogue','train_station','zoo']"));
			List<String> selectedTypes = new ArrayList<String>();
			for(int i = 0, len = jSelectedTypes.length(); i < len; i++) {
				selectedTypes.add(jSelectedTypes.getString(i));
			}
			
			// Builds a comma-separated list of selected labels, e.g. "Bar" and "Cafe" selected
			// gives "(Bar, Cafe)", and nothing selected gives "".
			String tags = null;
			for (int i = 0, len = placeTypes.length(); i < len; i++) {
				JSONObject jObj = placeTypes.getJSONObject(i);
				String key = jObj.getString("label");
				String value = jObj.getString("type");
				typesMap.put(key, jObj);
				searchTagsOptions[i] = key;
				// Matching is done on the "type" value, not the label.
				bSelectTypes[i] = selectedTypes.contains(value);
				if(bSelectTypes[i]) {
					if(tags == null) {
						tags = key;
					} else {
						tags +=  ", "+ key;
					}
				}
			}
			if(tags != null) {
				tags = "("+ tags +")";
			} else {
				tags = "";
			}
			tvSearchingTypes.setText(String.format(getString(R.string.searching_tags), tags));
			
			JSONArray placeRadious = new JSONArray(new String(Utils.getAssetsFileData(getActivity(), "json/Radius.json")));
			int searchingRadious = getSharedPreferences().getInt("KEY_SEARCHING_RADIOUS", 5000);
			final String[] searchRadiousOptions = new String[placeRadious.length()];
			// The raw number is shown first so that a saved value matching no option still
			// appears; a matching option replaces it with its label.
			buttonRadious.setText(Integer.toString(searchingRadious));
			for (int i = 0, len = placeRadious.length(); i < len; i++) {
				JSONObject jObj = placeRadious.getJSONObject(i);
				String key = jObj.getString("label");
				// optInt yields 0 when "value" is absent.
				int value = jObj.optInt("value");
				radiusMap.put(key, jObj);
				searchRadiousOptions[i] = key;
				// If several options share this value, the last one wins for both the button text
				// and selectedRadious.
				if(value == searchingRadious) {
					buttonRadious.setText(key);
					selectedRadious = i;
				}
			}

			textSize3 = this.getActivity().getTextSize3();
			textSize2 = this.getActivity().getTextSize2();
			float factor = this.getActivity().getOtherTextFontSizeFactor();
			// Sizes are set in pixels, scaled by the user's font factor.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			tvSearchingRadius.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
			tvSearchingTypes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);

			selectRadiousDialog = new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(searchRadiousOptions, selectedRadious, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									buttonRadious.setText(searchRadiousOptions[which]);
									// Kept so the next opening of the dialog scrolls to this
									// choice.
									selectedRadious = which;
									selectRadiousDialog.dismiss();
									// The label is mapped back to its JSON entry to get the
									// integer radius that is stored.
									JSONObject jObj = radiusMap.get(searchRadiousOptions[selectedRadious]);
									if(jObj != null) {
										getSharedPreferences().edit().putInt("KEY_SEARCHING_RADIOUS", jObj.optInt("value")).commit();
									}
								}
							}).setTitle(R.string.searching_radius).create();
			selectRadiousDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			buttonRadious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Scrolls the list so the current choice is visible before showing.
						selectRadiousDialog.getListView().setSelection(selectedRadious);
						selectRadiousDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			final Button buttonTags = (Button) findViewById(R.id.button_searching_tags);
			selectTypesDialog = new AlertDialog.Builder(getActivity())
					.setMultiChoiceItems(searchTagsOptions, bSelectTypes, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									try {
										String tags = null;
										JSONArray jArray = new JSONArray();
										// The shared array is updated first, so the loop below
										// sees the full current set of checks.
										bSelectTypes[which] = isChecked;
										
										// The whole list and label text are rebuilt from every
										// checked item on each click, rather than adding or
										// removing one entry.
										for(int i = 0; i < bSelectTypes.length; i++) {
											if(bSelectTypes[i]) {
												if(tags == null) {
													tags = searchTagsOptions[i];
												} else {
													tags +=  ", "+ searchTagsOptions[i];
												}
												String value = typesMap.get(searchTagsOptions[i]).getString("type");
												jArray.put(value);
											}
										}
										// With nothing checked this saves an empty array, so the
										// next construction starts with no types selected instead
										// of the default list.
										getSharedPreferences().edit().putString("KEY_SELECTED_TYPES", jArray.toString()).commit();
										if(tags != null) {
											tags = "("+ tags +")";
										} else {
											tags = "";
										}
										tvSearchingTypes.setText(String.format(getString(R.string.searching_tags), tags));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setTitle(R.string.searching_radius).create();
			selectTypesDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			buttonTags.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						selectTypesDialog.getListView().setSelection(selectedRadious);
						selectTypesDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Any failure here leaves the rest of the setup undone.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Restores the tab widget hidden in the constructor.
			getActivity().showTabWidget();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Layout weights are re-read from integer resources, which can differ per
			// configuration; the cast requires the views' parent to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			lp.weight = (float) getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			lp1.weight = (float) getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(lp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
