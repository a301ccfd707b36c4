/*
 * Shows the menu for one vocabulary topic. The constructor takes the topic bundle, sets the title
 * from it and builds three or four fixed rows. It also shows a buy button when the learning
 * language is not licensed. Tapping a row pushes a controller chosen by row position and passes on
 * the same bundle. Font-preference changes resize the title or the rows separately.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Arrays;
import java.util.Vector;

/**
 * Constructor and handlers catch every exception and only print it, so a failure leaves the menu
 * partly built rather than closing it.
 */
public class VocabularyMenuViewController extends AbstractViewController {

	class ListItem {
		int imageId;
		String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	/**
	 * Filled once in the constructor; the row order here defines the positions onListItemClick
	 * switches on.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private float size, textSize3, textSize5;
	private EfficientAdapter adap;
	private TextView titleTextView = null;
	private View v;
	private ListView listView;
	/**
	 * Passed unchanged to every controller this menu opens; it must hold "KEY_TOPICS_NAME" for the
	 * title.
	 */
	private Bundle args;
	private Button buttonBuy;

	/**
	 * The title is scaled by the native-language font factor, while the rows use the "other text"
	 * factor.
	 */
	public VocabularyMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_menu);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.listview);
			buttonBuy = (Button) v.findViewById(R.id.button_buy);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());

			String nativeLanguageCode = Utils.getUserNativeLanguageCode();
			// These ten native-language codes get the typeface from Utils.getTypeface(); any other
			// code keeps the default.
			if ("KA".equals(nativeLanguageCode) || "HI".equals(nativeLanguageCode) || "AR".equals(nativeLanguageCode) || "FA".equals(nativeLanguageCode) || "UR".equals(nativeLanguageCode) || "HE".equals(nativeLanguageCode) || "MR".equals(nativeLanguageCode) || "TE".equals(nativeLanguageCode) || "BN".equals(nativeLanguageCode) || "TH".equals(nativeLanguageCode)) {
				titleTextView.setTypeface(Utils.getTypeface());
			}

			items.add(new ListItem(R.drawable.vocab_images, StringUtils.getStringSlides()));
			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils.getStringListWords()));
			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils.getStringReadingComprehension()));
			// The listening row is added only when the native code appears in VOCABULARY_AUDIOS,
			// so the list has four rows in that case and three otherwise.
			if (Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(nativeLanguageCode))
				items.add(new ListItem(R.drawable.vocab_listening_com, StringUtils.getStringListeningComprehension()));


			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

			// Captured as final so the buy button listener can use it after the constructor
			// returns.
			final String learningLangugaeCode = Utils.getLearingLanguageCode();
			final String learningLangugaeName = Utils.getLearingLanguageName();
			// A licensed language hides the buy button; otherwise it is labelled, wired to
			// purchase and shown.
			boolean isLicensed = getActivity().isLicensed(learningLangugaeCode);

			if (isLicensed) {
				buttonBuy.setVisibility(View.GONE);
			} else {
				// For "BN" the label uses the fixed name "Bangla" instead of the stored language
				// name.
				if (!"BN".equals(learningLangugaeCode)) {
					buttonBuy.setText(StringUtils.getStringBuyButton(learningLangugaeName));
				} else {
					buttonBuy.setText(StringUtils.getStringBuyButton("Bangla"));
				}
				buttonBuy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							purchase(learningLangugaeCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				buttonBuy.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaching a fresh adapter makes the ListView inflate its rows again for the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on position, which matches the order in which the constructor added the rows.
	 */
	protected void onListItemClick(int position) {
		switch (position) {
		case 0:
			pushViewController(new VocabularyWordsSlidesViewController(getTabRootManager(), args));
			break;
		case 1:
			pushViewController(new VocabularyWordsViewController(getTabRootManager(), args));
			break;
		case 2:
			pushViewController(new VocabularyReadingComprehensionViewController(getTabRootManager(), args));
			break;
		// Position 3 exists only when the listening row was added; in a three-row list this case
		// cannot be reached.
		case 3:
			pushViewController(new VocabularyListeningComprehensionViewController(getTabRootManager(), args));
			break;
		}
	}

	/**
	 * Binds items to the list, reusing row views through a tag-stored ViewHolder.
	 */
	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? items.get(position).lable : null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				// Creates a ViewHolder and store references to the three children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				holder = (ViewHolder) convertView.getTag();
			}

			// A new listener is created on each bind so that a recycled view reports its current
			// position.
			ListItem listItem = items.get(position);

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), listItem.imageId));
			holder.listLable.setText(listItem.lable);

			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClickListener);
			// Applied on every bind, so notifyDataSetChanged after a size change resizes visible
			// rows.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clears row-root click handling so that only the inner clickable view responds.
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
	 * The native-language key resizes only the title, directly. The other-text key recomputes the
	 * row size and rebinds the rows through the adapter.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			} else if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the product for the given code when online, otherwise asks the user to go online.
	 */
	private void purchase(String learningLangugaeCode) {
		try {
			if (Utils.isDeviceOnline(getActivity())) {
				getActivity().requestPurchase(Utils.getProductId(learningLangugaeCode));
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
