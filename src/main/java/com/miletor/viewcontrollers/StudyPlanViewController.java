/*
 * Shows the study plan for the current learning and native language pair as a list, loaded from
 * the activity's database accessor on a background task, and lets each row be deleted or its audio
 * played. The rows live in studyPlanLists, which the loader, the delete dialogs and
 * EfficientAdapter all share. After every change to that list, manageList refreshes the adapter
 * and switches the ViewAnimator between its empty child 0 and its list child 1. Font sizes are
 * cached as pixel values in the constructor and recomputed on shared-preference changes, and
 * getView reapplies them to each bound row. Playing a row maps its id to a file index, then plays
 * the local file or downloads it first.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.Vector;

public class StudyPlanViewController extends AbstractViewController implements View.OnClickListener
{
	/**
	 * Each entry is one row: [0] is shown on top with the learning language's typeface, [1] is the
	 * id used for deletion and for the audio index, and [2] is shown below with the native
	 * language's typeface.
	 */
	private Vector<String[]> studyPlanLists = new Vector<String[]>();

	private Button removeAllButton = null;

	private TextView titleTextView;

	private TextView message1TextView;
	private TextView message2TextView;
	private TextView message3TextView;
	private TextView message4TextView;

	private ListView listView;
	private EfficientAdapter adap;

	private ViewAnimator mainViewAnimator;
	private View mainViewContainer;

	/**
	 * Base sizes are read once from the activity. The font-factor preferences only multiply them,
	 * so the bases themselves are never changed here.
	 */
	private float textSize1;
	private float textSize3;
	private float textSize4;
	private float textSize5;

	/**
	 * Pixel sizes for the two row labels, each being textSize5 times its language's factor.
	 * getView applies them to every row it binds.
	 */
	private float sizeNative;
	private float sizeLearning;

	public StudyPlanViewController(AbstractTabRootManager tabRootManager)
	{

		super(tabRootManager, R.layout.rd_studyplan);

		// A failure while wiring views is only printed, so any field after the failing step stays
		// null.
		try
		{
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = (getActivity().getNativeLangFontSizeFactor() * textSize5);
			sizeLearning = (getActivity().getLearningLangFontSizeFactor() * textSize5);

			mainViewAnimator = (ViewAnimator) this.findViewById(R.id.main_view_flipper);
			mainViewContainer = this.findViewById(R.id.main_view_container);

			listView = (ListView) this.findViewById(R.id.list_view);

			removeAllButton = (Button) this.findViewById(R.id.remove_all_button);
			removeAllButton.setOnClickListener(this);
			// Sizes are in raw pixels (COMPLEX_UNIT_PX), scaled by the other-text factor.
			// onSharedPreferenceChanged repeats the same products when that factor changes.
			removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);

			titleTextView = (TextView) this.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			message1TextView = (TextView) this.findViewById(R.id.message1_text_view);
			message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

			message2TextView = (TextView) this.findViewById(R.id.message2_text_view);
			message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

			message3TextView = (TextView) this.findViewById(R.id.message3_text_view);
			message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

			message4TextView = (TextView) this.findViewById(R.id.message4_text_view);
			message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

			// The adapter must be set before loadData runs, because manageList calls
			// notifyDataSetChanged on it.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

			loadData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			// Both weights come from integer resources, which are looked up for the configuration
			// now in effect, so the split between container and animator can differ between
			// orientations.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();

			layoutParams.weight = StudyPlanViewController.this.getResources().getInteger(
					R.integer.list_hori);

			mainViewContainer.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();

			layoutParams.weight = StudyPlanViewController.this.getResources().getInteger(
					R.integer.list_verti);

			mainViewAnimator.setLayoutParams(layoutParams);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences SharedPreferences, String key)
	{
		float factor;

		try
		{
			// Any of these keys means the stored plan or the language pair changed, so the whole
			// list is reloaded from the database.
			if ("STUDY_PLAN_DATA_CHANGED_TIME".equals(key)
					|| "LEARNING_LANGUAGE_CODE".equals(key)
					|| "SELECTED_LANGUAGE_CODE".equals(key))
			{
				loadData();
			}
			else if ("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				// Only the non-list texts use the other-text factor; row labels have their own
				// factors below.
				factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

				removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);

				message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
				message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
				message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
				message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
			}
			else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key))
			{
				// Only the cached size changes here. notifyDataSetChanged makes getView rebind the
				// visible rows, which reapplies sizeNative and sizeLearning.
				factor = getActivity().getNativeLangFontSizeFactor();
				sizeNative = (textSize5 * factor);
				adap.notifyDataSetChanged();
			}
			else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key))
			{
				factor = getActivity().getLearningLangFontSizeFactor();
				sizeLearning = (textSize5 * factor);
				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void manageList()
	{
		try
		{
			// Child 1 of the animator shows the list and child 0 the empty state.
			if (studyPlanLists != null && studyPlanLists.size() > 0)
			{
				adap.notifyDataSetChanged();

				mainViewAnimator.setDisplayedChild(1);

				// Remove-all appears only with two or more rows; a single row is removed with its
				// own delete button.
				if (studyPlanLists.size() > 1)
					removeAllButton.setVisibility(View.VISIBLE);
				else
					removeAllButton.setVisibility(View.GONE);
			}
			else
			{
				mainViewAnimator.setDisplayedChild(0);
				removeAllButton.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadData()
	{
		// Loads on a background thread and applies the result on the UI thread, with a spinner
		// shown from onPreExecute until onPostExecute has updated the view.
		new AsyncTask<String, String, String>()
		{
			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			private Vector<String[]> loadedLists;

			@Override
			protected void onPreExecute()
			{
				// Child 1 is shown while loading; manageList switches to child 0 afterwards if the
				// list is still empty.
				StudyPlanViewController.this.mainViewAnimator.setDisplayedChild(1);

				spinnerProgressDialog = DialogUtils
						.getProgressDialog(StudyPlanViewController.this.getActivity());

				spinnerProgressDialog.show();
			}

			@Override
			protected String doInBackground(String... args)
			{
				try
				{
					// With no learning language the query is skipped and loadedLists stays null.
					if (Utils.getLearingLanguageCode() != null)
					{
						loadedLists = StudyPlanViewController.this
								.getActivity()
								.getDatabaseAccessor()
								.getStudyPlan(Utils.getLearingLanguageCode(),
										Utils.getUserNativeLanguageCode());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(String result)
			{
				try
				{
					// A null result, from a missing language or a failed query, keeps the previous
					// list. A successful one replaces the Vector, which the adapter reads
					// directly.
					if (loadedLists != null)
						studyPlanLists = loadedLists;
					manageList();
					spinnerProgressDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.execute();

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.remove_all_button:
			deleteConfirmationAlertAll();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then deletes the row by its id infos[1] both from the database and
	 * from the in-memory list.
	 */
	public void deleteConfirmationAlertSingle(final String[] infos)
	{
		DialogUtils.showAlertMessage(getActivity(),
				getString(R.string.delete_single_lesson_from_study_plan),

				new DialogUtils.OnDialogButtonClickListener()
				{

					public void onClick(Dialog dialog)
					{
						try
						{
							dialog.dismiss();

							StudyPlanViewController.this
									.getActivity()
									.getDatabaseAccessor()
									.deleteFromStudyPlan(Utils.getLearingLanguageCode(),
											Utils.getUserNativeLanguageCode(), infos[1]);

							// Vector.remove(Object) matches by equals, which for arrays is
							// reference identity. The array passed in is the one taken from
							// studyPlanLists in getView, so exactly that row is removed.
							studyPlanLists.remove(infos);

							manageList();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				},
				new DialogUtils.OnDialogButtonClickListener()
				{
					public void onClick(Dialog dialog)
					{
						dialog.dismiss();
					}
				});

	}

	public void deleteConfirmationAlertAll()
	{
		DialogUtils.showAlertMessage(getActivity(),
				getString(R.string.delete_all_lessons_from_study_plan),

				new DialogUtils.OnDialogButtonClickListener()
				{

					public void onClick(Dialog dialog)
					{
						try
						{
							dialog.dismiss();

							// A null id is passed here instead of a row id; the local list is then
							// cleared to match before manageList shows the empty state.
							StudyPlanViewController.this
									.getActivity()
									.getDatabaseAccessor()
									.deleteFromStudyPlan(Utils.getLearingLanguageCode(),
											Utils.getUserNativeLanguageCode(), null);

							studyPlanLists.clear();

							manageList();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				},
				new DialogUtils.OnDialogButtonClickListener()
				{
					public void onClick(Dialog dialog)
					{
						dialog.dismiss();
					}
				});

	}

	/**
	 * Handles both row buttons. Type 0 asks to delete the row and type 1 plays its audio; infos is
	 * the row array from studyPlanLists. The Context argument is not stored.
	 */
	public class ClickListener implements View.OnClickListener
	{

		private String[] infos;
		private int type;

		public ClickListener(Context context, int t, String[] i)
		{
			infos = i;
			type = t;
		}

		public void onClick(final View v)
		{
			if (type == 0)
			{
				deleteConfirmationAlertSingle(infos);
			}
			else if (type == 1)
			{

				// Map the lesson id to the index of its audio file
				int i = Integer.parseInt(this.infos[1]) - 1;
				
				// The id minus one is split by fixed block sizes 11400 (equal to 200*57), 20*57
				// and 20, then recombined with strides 200 and 20.
				int _i = 0;
				int _l = 0;
				int _m = 0;

				// Example: id "11461" gives i=11460, _i=1 and a remainder of 60, so _l=0, _m=0 and
				// the index is 200.
				_i = i / 11400;
				i -= (_i * 200 * 57);

				_l = i / (20 * 57);

				// Taking % 20 of the remainder within a 1140 block keeps _m in 0..19. Example: id
				// "2300" gives i=2299, _i=0, _l=2, remainder 19, so the index is 0+40+19=59.
				i = (i - _l * 20 * 57) % 20;

				_m = i;

				i = _i * 200 + _l * 20 + _m;

				
				try
				{
					// Any current playback is stopped. The button stays disabled until the
					// completion listener or a failure path enables it again.
					Utils.stopPlaying();
					v.setEnabled(false);

					MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener()
					{
						public void onCompletion(MediaPlayer mp)
						{
							try
							{
								v.setEnabled(true);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					};
					
					final int fIndex = i;
					
					final File file = FileUtils.getLocalFile(StudyPlanViewController.this.getActivity(),
							fIndex);

					// An empty local file counts as missing and is downloaded again.
					if (file.exists() && file.length() > 0)
					{
						Utils.playFile(file, StudyPlanViewController.this.getActivity(), ocl);
					}
					else
					{
						if (Utils.isDeviceOnline(StudyPlanViewController.this.getActivity()))
						{

							DialogUtils.showToast(StudyPlanViewController.this.getActivity(),
									String.format(
											StudyPlanViewController.this
													.getString(R.string.downloading),
											StudyPlanViewController.this
													.getString(R.string.audio_file)),
									Toast.LENGTH_SHORT);

							// The download writes into the same file object that success() then
							// plays.
							final String url = FileUtils.getLessonFileURL(fIndex);

							DownloadCompleteListener dcl = new DownloadCompleteListener()
							{
								public void success()
								{
									Utils.playFile(file,
											StudyPlanViewController.this.getActivity(), ocl);
								}
								// On download failure the button is re-enabled and the server-down
								// message is shown. On success it is re-enabled only after
								// playback completes.
								public void exception(Exception e)
								{
									v.setEnabled(true);
									DialogUtils.showToast(
											StudyPlanViewController.this.getActivity(),
											StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
								}
							};
							FileUtils.downloadFile(StudyPlanViewController.this.getActivity(),
									file, dcl, url);
						}
						else
						{
							v.setEnabled(true);
							DialogUtils.showToast(StudyPlanViewController.this.getActivity(),
									getString(R.string.message_go_online),
									Toast.LENGTH_LONG);
						}
					}
				}
				catch (Exception e)
				{
					// Failures during lookup, playback start or download setup re-enable the
					// button and show the exception's message.
					v.setEnabled(true);
					DialogUtils.showToast(StudyPlanViewController.this.getActivity(),
							e.getMessage(), Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Reads the outer studyPlanLists on every call, so after notifyDataSetChanged it reflects
	 * whichever Vector the field currently holds.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable
	{
		private Context context;
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			if (convertView == null)
			{
				// A view is inflated and its children looked up only when no recycled row is
				// offered; reused rows get their holder back from the tag.
				convertView = mInflater.inflate(R.layout.study_plan_list_content, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.delButton = (Button) convertView.findViewById(R.id.del_button);
				holder.playButton = (Button) convertView.findViewById(R.id.play_button);
				holder.topLesson = (TextView) convertView.findViewById(R.id.top_lesson);
				holder.bottomLesson = (TextView) convertView.findViewById(R.id.bottom_lesson);

				convertView.setClickable(false);

				convertView.setTag(holder);
			}
			else
			{
				// convertView is not null so we can just get the ViewHolder and
				// let if figure out what to do with it from there.
				holder = (ViewHolder) convertView.getTag();
			}

			// Typeface and gravity are set on every bind, not only on inflate, so recycled rows
			// follow the current language pair.
			holder.topLesson.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
			holder.topLesson.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));

			holder.bottomLesson.setTypeface(Utils.getTypeface(context, Utils
					.getUserNativeLanguageCode()));
			holder.bottomLesson.setGravity(Utils.getGravity(context, Utils
					.getUserNativeLanguageCode()));

			holder.topLesson.setText(studyPlanLists.get(position)[0]);
			holder.bottomLesson.setText(studyPlanLists.get(position)[2]);

			// New listeners are created on each bind because a recycled row may now show a
			// different entry.
			holder.delButton.setOnClickListener(new ClickListener(context, 0,
					studyPlanLists.get(position)));
			holder.playButton.setOnClickListener(new ClickListener(context, 1,
					studyPlanLists.get(position)));

			// The background depends on the position and the total count, so it is recomputed on
			// every bind.
			Utils.initListItemBackground(convertView, position, studyPlanLists.size(), true);

			holder.topLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.bottomLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);

			return convertView;
		}

		class ViewHolder
		{

			Button delButton;
			Button playButton;
			TextView topLesson;
			TextView bottomLesson;
		}

		public Filter getFilter()
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public int getCount()
		{
			return studyPlanLists.size();
		}

		public Object getItem(int position)
		{
			// Returns the row's top text rather than the whole row array.
			return studyPlanLists.get(position)[0];
		}
	}
}
