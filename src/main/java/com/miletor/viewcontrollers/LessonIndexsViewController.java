/*
 * Grid of ten lesson groups of ten lessons each. The progress of every group is read into the
 * progress array in the background, once when the screen is built and again on each resume, and
 * the adapter shows it in each cell's rating bar with the picture of the group's first lesson and
 * its label. A tap stores the group in the shared args bundle and pushes the lesson list. The
 * column count follows the orientation, and the title and label sizes follow the other-text font
 * factor.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Locale;

public class LessonIndexsViewController extends AbstractViewController {

	/**
	 * Number of grid cells and length of the progress array.
	 */
	private static final int GROUP_COUNT = 10;
	private static final int LESSONS_PER_GROUP = 10;

	private Bundle args;
	private GridView gridView;
	private EfficientAdapter adap;
	private TextView titleTextView;
	private View v;
	private float textSize1;
	private float textSize3;
	private float size;
	private String learningLanguageCode;
	/**
	 * One slot per group, filled in place on a background thread and read by getView on the UI
	 * thread.
	 */
	private int[] progress = new int[GROUP_COUNT];

	public LessonIndexsViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_lesson_indexs);
		try {
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();

			float otherTextSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();

			// Pixel size of the cell labels.
			size = textSize1 * otherTextSizeFactor;

			v = getView();
			this.args = args;
			gridView = (GridView) findViewById(R.id.gridview);
			learningLanguageCode = Utils.getLearingLanguageCode();

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextSizeFactor);
			titleTextView.setText(getString(R.string.lesson_index));

			// The adapter is attached only in onPostExecute, after progress is loaded, so the
			// first drawing shows the values.
			adap = new EfficientAdapter(getActivity());

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				// Overrides AsyncTask.onPreExecute; the spinner stays until the load ends.
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						getActivity().getDatabaseAccessor().getAllProgressValue(
								learningLanguageCode, progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						setNumColumns();
						gridView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when this screen shows again, e.g. after going back from the lesson list, so changed
	 * progress reaches the rating bars through notifyDataSetChanged.
	 */
	public void onResume() {
		super.onResume();

		try {

			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						getActivity().getDatabaseAccessor().getAllProgressValue(
								learningLanguageCode, progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			setNumColumns();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNumColumns() {
		// Landscape takes the resource value minus 2, at least 3, portrait the value minus 1, at
		// least 2; a value of 4 gives 3 columns either way.
		if (isLandscape()) {
			gridView.setNumColumns(Math.max(
					3,
					getResources().getInteger(
							R.integer.number_of_column_main_menu) - 2));
		} else {
			gridView.setNumColumns(Math.max(
					2,
					getResources().getInteger(
							R.integer.number_of_column_main_menu) - 1));
		}
	}

	// "1-10", "11-20", ... "91-100"
	private String getLessonString(int index) {
		// Index 0 gives "1-10", index 9 gives "91-100".
		int start = index * LESSONS_PER_GROUP + 1;
		int end = start + LESSONS_PER_GROUP - 1;
		return start + "-" + end;
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled cells keep their holder in the tag, so the lookups run once per cell.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lesson_index_content,
						null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.lesson_image);

				holder.lessontitle = (TextView) convertView
						.findViewById(R.id.lesson_label);

				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.rating_bar);
				convertView.setTag(holder);
				convertView.setClickable(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// The picture of the group's first lesson
				String imageName = String.format(Locale.ENGLISH, "%03d.jpg", position
						* LESSONS_PER_GROUP + 1);

				Bitmap bm = Utils.getBitmapFromAsset(
						LessonIndexsViewController.this.getActivity(),
						"lesson/" + imageName);
				holder.image.setImageBitmap(bm);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				holder.lessontitle.setTypeface(Utils.getTypeface());
				holder.lessontitle.setText(StringUtils
						.getStringLessonIndexes(getLessonString(position)));

				// Set on each bind, because a recycled cell must open the group of its current
				// position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LessonIndexsViewController.this.onListItemClick(position);
					}
				});

				holder.lessontitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// position stays in 0..9, as getCount returns GROUP_COUNT.
				holder.ratingBar.setProgress(progress[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView lessontitle;
			RatingBar ratingBar;
		}

		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		public int getCount() {
			return GROUP_COUNT;
		}

		public Object getItem(int position) {
			return getLessonString(position);
		}
	}

	protected void onListItemClick(int position) {

		try {
			// The same bundle given to this screen is changed and handed to the next one.
			args.putInt("LESSON_INDEX", position);
			args.putString("LESSON_STRING_KEY", getLessonString(position));

			pushViewController(new LessonListViewController(getTabRootManager(),
					args));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

				float otherTextSizeFactor = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* otherTextSizeFactor);

				// The new size reaches the labels when notifyDataSetChanged rebinds the cells.
				size = textSize1 * otherTextSizeFactor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
