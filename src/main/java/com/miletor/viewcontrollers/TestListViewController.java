/*
 * Shows a list of test types for the lesson in args, each row with an icon, a label and a progress
 * value read from the activity's database accessor, and opens the matching test screen when a row
 * is tapped. The constructor fills the rows and attaches EfficientAdapter from an AsyncTask.
 * onResume reloads the progress values into the same shared items vector and asks the adapter to
 * redraw. The adapter reads items and the size field directly, so changing either and calling
 * notifyDataSetChanged is how rows are updated.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Vector;

public class TestListViewController extends AbstractViewController {

	private Bundle args;
	private View v;
	private ListView listView;
	/**
	 * Created in the constructor's background task; onResume and onSharedPreferenceChanged call
	 * notifyDataSetChanged on it, and onConfigurationChanged swaps in a fresh one.
	 */
	private EfficientAdapter adap;
	private String learningLanguageCode;
	private TextView titleTextView;
	/**
	 * size is the row label size in pixels, textSize5 scaled by the other-text font factor; for
	 * example 20 px times a factor of 1.2 gives 24 px.
	 */
	private float textSize3, textSize5, size;
	/**
	 * Rows shown by the adapter, in display order; refilled in place rather than replaced, so the
	 * adapter always reads the current contents.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	public TestListViewController(AbstractTabRootManager tabRootManager,
			Bundle mArg) {
		super(tabRootManager, R.layout.rd_test_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			final float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			args = mArg;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (factor * textSize3));
			learningLanguageCode = Utils.getLearingLanguageCode();
			// The progress query runs off the UI thread, and the adapter is attached only in
			// onPostExecute, on the UI thread, once items has been filled.
			AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... arg0) {
					try {
						adap = new EfficientAdapter(getActivity());
						// The returned array is indexed by test type (0 written, 1 multiple
						// choice, 2 word order, 3 bubble, 4 fill in the blank) for the lesson
						// given under SORT_NO.
						int[] values = getActivity().getDatabaseAccessor()
								.getWrittenMultipleOrderBubbleFillProgressValue(
										learningLanguageCode,
										args.getString("SORT_NO"));
						// The written-test row is left out when the learning language code is "bn"
						// in any case, which shifts every later row up by one position.
						if (!"bn".equalsIgnoreCase(Utils
								.getLearingLanguageCode())) {
							items.add(new ListItem(R.drawable.written_test,
									getString(R.string.written_test),
									values[0]));
						}
						items.add(new ListItem(R.drawable.mcq,
								StringUtils.getStringMultipeChoice(), values[1]));
						items.add(new ListItem(R.drawable.wordorder,
								StringUtils.getStringWordOrder(), values[2]));
						items.add(new ListItem(R.drawable.bubble,
								StringUtils.getStringBubble(), values[3]));
						items.add(new ListItem(R.drawable.fillintheblank,
								StringUtils.getStringFillInTheBlank(),
								values[4]));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String value) {
					try {
						listView.setAdapter(adap);
					} catch (Exception e) {
						DialogUtils.showToast(getActivity(), e.getMessage(),
								Toast.LENGTH_LONG);
					}

				}
			};
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			AsyncTask<String, String, int[]> asyncTask = new AsyncTask<String, String, int[]>() {

				@Override
				protected int[] doInBackground(String... arg0) {
					try {
						return getActivity().getDatabaseAccessor()
								.getWrittenMultipleOrderBubbleFillProgressValue(
										learningLanguageCode,
										args.getString("SORT_NO"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(int[] values) {
					try {
						// Cleared and refilled so that progress made in a pushed test screen shows
						// when this screen is visible again. If the query returned null, the first
						// index throws and is caught, and the list is left empty.
						items.clear();
						if (!"bn".equalsIgnoreCase(Utils
								.getLearingLanguageCode())) {
							items.add(new ListItem(R.drawable.written_test,
									getString(R.string.written_test),
									values[0]));
						}
						items.add(new ListItem(R.drawable.mcq,
								StringUtils.getStringMultipeChoice(), values[1]));
						items.add(new ListItem(R.drawable.wordorder,
								StringUtils.getStringWordOrder(), values[2]));
						items.add(new ListItem(R.drawable.bubble,
								StringUtils.getStringBubble(), values[3]));
						items.add(new ListItem(R.drawable.fillintheblank,
								StringUtils.getStringFillInTheBlank(),
								values[4]));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Kept in its own try so the redraw still runs when building the rows
						// failed.
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.custom.tab.AbstractViewController#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter is bound so every row is rebuilt with the current items and size after
			// the configuration change.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	protected void onListItemClick(int position) {
		// Dispatches on the row's icon id rather than its position, because positions shift when
		// the written-test row is absent. Each test screen receives the same args bundle.
		switch (items.get(position).imageId) {
		case R.drawable.written_test:
			pushViewController(new WrittenTestViewController(getTabRootManager(), args));
			break;
		case R.drawable.mcq:
			pushViewController(new McqViewController(getTabRootManager(), args));
			break;
		case R.drawable.wordorder:
			pushViewController(new WordOrderingViewController(getTabRootManager(), args));
			break;
		case R.drawable.bubble:
			pushViewController(new BubbleViewController(getTabRootManager(), args));
			break;
		case R.drawable.fillintheblank:
			pushViewController(new FillInTheBlankViewController(getTabRootManager(), args));
		default:
			break;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Holds the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView imageView;
			RatingBar ratingBar;
			TextView listLable;
			View clickableView;
		}

		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		/**
		 * Returns the label of the row.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return items != null ? items.get(position).lable : null;
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls
				// to findViewById() on each row.
				ViewHolder holder;

				// When convertView is not null, we can reuse it directly, there
				// is no need
				// to reinflate it. We only inflate a new View when the
				// convertView supplied
				// by ListView is null.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.rd_lesson_options_content, null);

					// Creates a ViewHolder and store references to the
					// children views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.list_image);
					holder.ratingBar = (RatingBar) convertView
							.findViewById(R.id.rating_bar);
					holder.listLable = (TextView) convertView
							.findViewById(R.id.list_label);
					holder.clickableView = convertView
							.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the
					// child views.
					holder = (ViewHolder) convertView.getTag();
				}

				// Bind the data efficiently with the holder
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), items.get(position).imageId));
				// The progress value goes into the rating bar as its progress with no scaling
				// here.
				holder.ratingBar.setProgress(items.get(position).progressValue);
				holder.listLable.setText(items.get(position).lable);
				// A new listener is made on each bind because recycled rows are reused for other
				// positions; it captures the position this row now shows.
				OnClickListener onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						onListItemClick(position);
					}
				};
				// Taps are taken by clickable_view, and the row's own listener is cleared below so
				// only that child starts a test.
				holder.clickableView.setOnClickListener(onClickListener);
				// Applied on every bind so a changed size field reaches existing rows after
				// notifyDataSetChanged.
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				convertView.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * One row: the drawable id, which onListItemClick also uses as the test-type key, plus the
	 * label text and the progress value.
	 */
	class ListItem {
		int imageId;
		String lable;
		int progressValue;

		public ListItem(int imageId, String lable, int progressValue) {
			this.imageId = imageId;
			this.lable = lable;
			this.progressValue = progressValue;
		}
	}

	/* (non-Javadoc)
	 * @see com.custom.tab.AbstractViewController#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the other-text font factor affects this screen. The title size and the size
			// used by getView are recomputed from the base sizes, and the rows are redrawn.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)){
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
