/*
 * Shows the scores returned by the database accessor for the code from
 * Utils.getLearingLanguageCode() as a list, with share and delete actions on each row and a
 * remove-all button. The constructor sizes the header views from the activity's text sizes times a
 * font factor, attaches the inner adapter and calls loadData. loadData queries on a background
 * thread and puts the result into scoreLists on the UI thread, then manageList picks the animator
 * child and the button's visibility. Each row is a String array read by column: [0] is passed to
 * deleteScore, [1] is the name, [2] the score, [3] the date and [5] the lesson block number. The
 * delete dialogs remove from the database first, then from scoreLists, then call manageList so the
 * adapter rebinds.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Vector;

public class ScoreViewController extends AbstractViewController implements OnClickListener {
	/**
	 * Shared by the adapter and the delete handlers; loadData replaces it with a new Vector
	 * instead of filling it, so only whole lists are swapped in on the UI thread.
	 */
	private Vector<String[]> scoreLists = new Vector<String[]>();
	private Button removeAllButton = null;
	private EfficientAdapter adap;
	private ViewAnimator mainViewAnimator;
	private ListView scoreListView;
	private View mainViewContainer;
	/**
	 * size and sizeTextViewDefault are pixel sizes already multiplied by the font factor; getView
	 * applies them to every row it binds.
	 */
	private float textSizeTextViewDefault, size, sizeTextViewDefault,
			textSize5, textSize1, textSize3, textSize4;
	private TextView message1TextView, message2TextView, message3TextView,
			message4TextView, titleTextView;

	public ScoreViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_score);

		// Any exception here is printed and stops the rest of the setup, so later steps, including
		// loadData, do not run.
		try {
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			textSizeTextViewDefault = getActivity()
					.getTextSizeTextViewDefault();
			final float factor = getActivity().getOtherTextFontSizeFactor();
			// For example, a textSize5 of 20px with a factor of 1.5 gives row text of 30px.
			size = textSize5 * factor;
			sizeTextViewDefault = textSizeTextViewDefault * factor;

			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			mainViewContainer = findViewById(R.id.main_view_container);

			scoreListView = (ListView) findViewById(R.id.list_view);
			removeAllButton = (Button) findViewById(R.id.remove_all_button);
			removeAllButton.setOnClickListener(this);
			removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
					* factor);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);

			message1TextView = (TextView) findViewById(R.id.message1_text_view);
			message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factor);

			message2TextView = (TextView) findViewById(R.id.message2_text_view);
			message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factor);

			message3TextView = (TextView) findViewById(R.id.message3_text_view);
			message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factor);

			message4TextView = (TextView) findViewById(R.id.message4_text_view);
			message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factor);

			adap = new EfficientAdapter(getActivity());

			scoreListView.setAdapter(adap);

			// Called last because its onPostExecute reaches adap, mainViewAnimator and
			// removeAllButton through manageList, and all of them must already be set.
			loadData();

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		try {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			// The weights come from integer resources, which Android resolves again for the new
			// configuration, so a layout can set different weights for each orientation.
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			mainViewAnimator.setLayoutParams(lp);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		try {
			// Any of these three keys reloads the list from the database; the font key only
			// recomputes sizes, and list rows take the new sizes when getView next binds them.
			if ("SCORE_DATA_CHANGED_TIME".equals(key)
					|| "LEARNING_LANGUAGE_CODE".equals(key)
					|| "SELECTED_LANGUAGE_CODE".equals(key)) {
				loadData();
			} else if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

				final float factor = getActivity()
						.getOtherTextFontSizeFactor();
				size = textSize5 * factor;
				sizeTextViewDefault = textSizeTextViewDefault * factor;

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize3 * factor);
				removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize1 * factor);
				message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * factor);
				message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * factor);
				message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * factor);
				message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * factor);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;

		public EfficientAdapter(final Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * One row per stored score.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return scoreLists.size();
		}

		/**
		 * Returns the date column of the score row.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(final int position) {
			// Returns the date column [3] rather than the whole row array.
			return scoreLists.get(position)[3];
		}

		/**
		 * Rows have no stable id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.score_list_content,
						null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.deleteButton = (Button) convertView
						.findViewById(R.id.button_delete);

				holder.shareButton = (Button) convertView
						.findViewById(R.id.share_button);

				holder.scoreText = (TextView) convertView
						.findViewById(R.id.score_text);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.name_text);

				holder.dateText = (TextView) convertView
						.findViewById(R.id.date_text);

				holder.lessonText = (TextView) convertView
						.findViewById(R.id.lesson_index);

				// The holder is stored as the tag so a recycled row can skip the findViewById
				// lookups.
				convertView.setClickable(false);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Lesson range label of ten items, e.g. "001-010"
			String count = "";
			try {
				final int value = Integer
						.parseInt(scoreLists.get(position)[5]);
				// Worked example: a stored value of 2 gives st 21 and end 30, so the label is
				// "021-030"; 0 or any negative value gives 1 and 10. If parsing fails, count keeps
				// its initial value.
				final int st = ((value > 0) ? value : 0) * 10 + 1;
				final int end = ((value > 0) ? (value + 1) : 1) * 10;

				count = String.format("%03d-%03d", st, end);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			holder.scoreText.setText(scoreLists.get(position)[2]);
			holder.nameText.setText(scoreLists.get(position)[1]);
			holder.dateText.setText(scoreLists.get(position)[3]);
			holder.lessonText.setText(count);
			// Built when the row is bound, so the share button sends the name, score and date that
			// the row shows at that moment.
			final String shareMessage = scoreLists.get(position)[1] + " scored "
					+ scoreLists.get(position)[2] + " at "
					+ scoreLists.get(position)[3];

			// New listeners are set on every bind because views are recycled; the position is
			// captured now and stays right because each delete calls manageList, which rebinds the
			// rows with their shifted positions.
			holder.deleteButton.setOnClickListener(new DeleteButtonListener(
					position));
			holder.shareButton.setOnClickListener(new ShareButtonListener(
					shareMessage));
			Utils.initListItemBackground(convertView, position,
					scoreLists.size(), true);

			holder.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sizeTextViewDefault);
			holder.lessonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sizeTextViewDefault);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		class ViewHolder {
			TextView scoreText;
			Button deleteButton, shareButton;
			TextView nameText;
			TextView dateText;
			TextView lessonText;
		}
	}

	/**
	 * Sends its text through an ACTION_SEND intent of type text/plain, shown in a chooser titled
	 * with the share string.
	 */
	public class ShareButtonListener implements OnClickListener {

		private String text;

		public ShareButtonListener(final String text) {
			this.text = text;
		}

		@Override
		public void onClick(final View v) {
			final Intent sharingIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			getActivity().startActivity(
					Intent.createChooser(sharingIntent,
							getString(R.string.share)));
		}

	}

	/**
	 * Holds the row position captured in getView and only opens the confirmation dialog; the
	 * delete itself happens in that dialog's confirm listener.
	 */
	public class DeleteButtonListener implements OnClickListener {

		private int index;

		public DeleteButtonListener(final int index) {
			this.index = index;
		}

		@Override
		public void onClick(final View v) {
			deleteConfirmationAlertSingle(index);

		}
	}

	private void manageList() {
		// Child 0 is shown for an empty list and child 1 for the list. Remove-all appears only
		// from two rows up: one row hides it and two rows show it.
		if ((scoreLists == null) || (scoreLists.size() <= 0)) {
			mainViewAnimator.setDisplayedChild(0);
			removeAllButton.setVisibility(View.GONE);
		} else {
			adap.notifyDataSetChanged();
			mainViewAnimator.setDisplayedChild(1);

			if (scoreLists.size() > 1) {
				removeAllButton.setVisibility(View.VISIBLE);
			} else {
				removeAllButton.setVisibility(View.GONE);
			}
		}

	}

	private void loadData() {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		// thread, so the view and scoreLists are only touched in the first and last.
		new AsyncTask<String, String, String>() {

			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			private Vector<String[]> loadedLists;

			@Override
			protected void onPreExecute() {
				// Child 1 is shown while loading, and the spinner dialog covers it until
				// onPostExecute dismisses it.
				mainViewAnimator.setDisplayedChild(1);
				spinnerProgressDialog = DialogUtils
						.getProgressDialog(getActivity());
				spinnerProgressDialog.show();

			}

			@Override
			protected String doInBackground(final String... arg0) {

				try {
					// Only the query runs here; its result is held in loadedLists until
					// onPostExecute.
					loadedLists = getActivity().getDatabaseAccessor()
							.getScore(Utils.getLearingLanguageCode());
				} catch (final Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result) {

				try {
					// If the query threw or returned null, the previous scoreLists stays in place
					// and manageList shows it again.
					if (loadedLists != null) {
						scoreLists = loadedLists;
					}
					manageList();
					// Dismissed after manageList; an exception thrown inside manageList skips this
					// call.
					spinnerProgressDialog.dismiss();

				} catch (final Exception e) {

					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(final View view) {
		// Only remove_all_button is handled; clicks from other ids do nothing.
		switch (view.getId()) {

		case R.id.remove_all_button:
			deleteConfirmationAlertAll();
			break;
		}
	}

	public void deleteConfirmationAlertSingle(final int index) {

		// The first listener carries out the delete and the second only dismisses the dialog.
		DialogUtils.showAlertMessage(getActivity(),
				getString(R.string.delete_single_score),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(final Dialog dialog) {
						try {
							dialog.dismiss();

							// The database row is deleted by column [0] before the in-memory row
							// is removed, so if deleteScore throws, scoreLists keeps the row.
							getActivity()
									.getDatabaseAccessor()
									.deleteScore(
											(scoreLists.get(index))[0]);
							// Removing by index shifts every later row down by one; manageList
							// then notifies the adapter so the listeners are rebound with the new
							// positions.
							scoreLists.remove(index);

							manageList();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}, new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(final Dialog dialog) {
						dialog.dismiss();
					}
				});
	}

	public void deleteConfirmationAlertAll() {

		DialogUtils.showAlertMessage(getActivity(),
				getString(R.string.delete_all_scores),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(final Dialog dialog) {
						try {
							dialog.dismiss();

							// Passes null instead of a row id, then clears the whole in-memory
							// list; if the call throws, the list is left as it was.
							getActivity().getDatabaseAccessor().deleteScore(
									null);
							// Clearing leaves the list empty, so manageList switches to child 0
							// and hides the remove-all button.
							scoreLists.clear();

							manageList();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}, new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(final Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
}
