/*
 * Loads a JSON array of continents from an asset and keeps the one at the given index. It lists
 * that continent's countries, each with a flag and a name, and tapping a row pushes an
 * EmergencyNumbersViewController for that country's JSON object. The adapter reads the outer
 * fields targetContinent and size directly, so both must be set before it is attached. Text sizes
 * are the activity's base sizes times a font factor: the constructor computes them, and a
 * preference change recomputes them and refreshes the list. A failure during setup is printed and
 * leaves the later fields null.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import org.json.JSONArray;

public class EmergencyNumbersCountriesViewController extends AbstractViewController  {
	private View v;
	private ListView listView;
	private JSONArray targetContinent;
	private float size;
	private float textSize5;
	private float textSize3;
	private TextView titleTextView;
	private EfficientAdapter adap;
	
	public EmergencyNumbersCountriesViewController(AbstractTabRootManager tabRootManager, int index, String continent) {
		super(tabRootManager, R.layout.rd_emergency_numbers_countries);
		try {
			// The asset bytes are decoded with the platform default charset. The top-level array
			// holds one array of country objects per continent, and index picks which one.
			JSONArray allContinentes = new JSONArray(new String(Utils.getAssetsFileData(getActivity(), "json/EmergencyNumbers.json")));
			targetContinent = allContinentes.getJSONArray(index);
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			// size is the row label size in pixels. For example, textSize5 of 30 with a factor of
			// 1.2 gives 36.
			size = textSize5 * factor;
			
			v = getView();
			
			v.findViewById(R.id.button_wikipedia).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/Emergency_telephone_number"));
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			listView = (ListView)v.findViewById(R.id.list_view);
			
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			// COMPLEX_UNIT_PX takes the value as raw pixels, so the factor scales the activity's
			// base size directly.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			titleTextView.setText(continent);
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Setting a fresh adapter drops the recycled rows, so every visible row is inflated
			// again for the new configuration.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onListItemClick(int position) {
		try {
			// position indexes targetContinent directly, so row order follows JSON order, and the
			// whole country object is handed on.
			pushViewController(new EmergencyNumbersViewController(getTabRootManager(), targetContinent.getJSONObject(position)));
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
	        return targetContinent.length();
	    }

	    public Object getItem(int position) {
	    	Object ret = null;
	    	try {
				// For an out-of-range position the error is printed and null is returned.
				ret = targetContinent.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return ret;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {

	            try {
		    	
	            	ViewHolder holder;            	
	            	// A row is inflated only when there is no recycled view, and its child views
	            	// are cached in a ViewHolder stored as the view's tag.
	            	if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.rd_listview_content, null);
	                holder = new ViewHolder();
	                
	                holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
	                
	                holder.listLable = (TextView)convertView.findViewById(R.id.list_label);	               
	                
	                holder.clickableView = convertView.findViewById(R.id.clickable_view);
	                
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }


	            holder.imageView.setImageBitmap(getBitmapFromResourceID(getResourceID(targetContinent.getJSONObject(position).getString("flag_id"))));
	            
	            holder.listLable.setText(targetContinent.getJSONObject(position).getString("country"));

	            // A new listener is made on each bind because it captures this bind's position,
	            // and it replaces whatever listener a recycled row still had.
	            View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						onListItemClick(position);
					}
				};
				holder.clickableView.setOnClickListener(onClickListener);
	            
	            // The size is reapplied on every bind so that a changed font factor reaches
	            // recycled rows once notifyDataSetChanged runs.
	            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	            
	            // Clicks are handled only through clickableView; the row itself is left without a
	            // listener.
	            convertView.setOnClickListener(null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
            // If an exception occurs, the row is returned as far as it was bound, and it is null
            // if inflation itself failed.
            return convertView;
	    }

	    /**
	     * Holds a row's child views so that recycled rows skip repeated findViewById lookups.
	     */
	    class ViewHolder {
	        ImageView imageView;
	        TextView listLable;
	        View clickableView;
	    }
	}
	
	/**
	 * Returns null when decoding throws.
	 */
	private Bitmap getBitmapFromResourceID(int resourceId) {
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Flag images are raw resources named "f" + flag id
	private int getResourceID(String res) {
		// The lookup package is the activity class's Java package, and getIdentifier returns 0
		// when no raw resource with that name exists there.
		return getActivity().getResources().getIdentifier("f" + res, "raw", getActivity().getClass().getPackage().getName());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		try {
			// Only the font-factor key is acted on; every other preference change is ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				// The title is resized at once, while rows take the new size on their next bind,
				// which notifyDataSetChanged triggers.
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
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
}
