/*
 * Shows the option rows for one lesson: word list, flash card and take test, plus a did-you-know
 * row when the user's native language supports it. Each row carries a progress value from the
 * database, shown in a rating bar. The constructor builds the rows and the adapter in a background
 * task and attaches the adapter afterwards. onResume rereads the progress values and rebuilds the
 * rows in the same order. A tap picks the next controller by the row's drawable id and pushes it
 * with the shared args bundle. The did-you-know tap also builds a web address and records a value
 * in the database.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

public class LessonOptionsViewController extends AbstractViewController
{

	private EfficientAdapter adap;
	/**
	 * Rows in display order. The constructor fills them off the UI thread, and onResume rebuilds
	 * them on the UI thread. The adapter and onListItemClick both read them.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	private ListView listView;

	private View v;

	private String learningLanguageCode;

	/**
	 * The caller's bundle. The same object is handed to every pushed controller, so keys written
	 * for the did-you-know row are also present in later pushes.
	 */
	private Bundle args;

	private TextView titleTextView;
	private float textSize3;
	private float textSize5;
	private float size;

	/**
	 * Set once in the constructor's background task, from whether the native language code appears
	 * in Constants.DID_YOU_KONOW_LANGUAGES. It decides whether both list builds add a fourth row.
	 */
	private boolean isDidYouKnowEnabled;

	public LessonOptionsViewController(AbstractTabRootManager tabRootManager, Bundle bundle)
	{
		super(tabRootManager, R.layout.rd_lesson_options);

		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			args = bundle;

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			titleTextView.setTypeface(Utils.getTypeface());
			titleTextView.setText(bundle.getString("KEY_CATEGORY_NAME"));

			learningLanguageCode = Utils.getLearingLanguageCode();

			// Database access and row building happen in doInBackground; the adapter is attached
			// to the ListView only in onPostExecute, on the UI thread.
			new AsyncTask<String, String, String>()
			{
				
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						adap = new EfficientAdapter(getActivity());
						isDidYouKnowEnabled = Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(Utils.getUserNativeLanguageCode());
						
						// The array is indexed 0 for word list, 1 for flash card, 2 for take test
						// and 3 for did you know. Index 3 is read only when that row is added.
						int[] progressValues = getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode, args.getString("SORT_NO"));
						
						items.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValues[0]));
						items.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValues[1]));
						items.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValues[2]));
						if (isDidYouKnowEnabled)
						{
							items.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValues[3]));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						listView.setAdapter(adap);
					}
					catch (Exception e)
					{
						// A failure to attach the adapter is shown to the user as a long toast
						// with the exception message.
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// Progress is reread on every resume, so values changed on pushed screens appear when
			// returning here.
			new AsyncTask<String, String, int[]>()
			{
				@Override
				protected int[] doInBackground(String... params)
				{
					try
					{
						return getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode, args.getString("SORT_NO"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(int[] progressValues)
				{
					try
					{
						// The rows are cleared and refilled on the UI thread, in the same order
						// and with the same did-you-know condition as the constructor, so
						// positions stay consistent with what the adapter shows.
						items.clear();
						items.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValues[0]));
						items.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValues[1]));
						items.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValues[2]));
						
						if (isDidYouKnowEnabled)
						{
							items.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValues[3]));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						// Kept in its own try, so the list is still refreshed if rebuilding the
						// rows threw.
						adap.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute();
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
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position)
	{
		// Rows are matched by drawable id rather than position, because the did-you-know row may
		// be absent.
		switch (items.get(position).imageId)
		{
			case R.drawable.flash_card:
				FlashCardViewController flashCardViewController = new FlashCardViewController(getTabRootManager(), args);
				this.pushViewController(flashCardViewController);
				break;
			case R.drawable.word_list:
				WordListViewController wordListViewController = new WordListViewController(getTabRootManager(), args);
				this.pushViewController(wordListViewController);
				break;
			case R.drawable.take_test:
				TestListViewController testListViewController = new TestListViewController(getTabRootManager(), args);
				this.pushViewController(testListViewController);
				break;
			case R.drawable.did_you_know:
				{
					args.putInt("WEB_VIEW_TYPE", 3);
					// Serial number from the lesson and list indices: with LESSON_INDEX 2 and
					// LIST_INDEX 4 it is 2*10+4+1 = 25. When both keys are missing it is 1.
					int srNo = args.getInt("LESSON_INDEX", 0)*10 + args.getInt("LIST_INDEX", 0) + 1;
					// Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale;
					// %03d pads 25 to 025 after the native language code.
					String targetUrl = String.format(Locale.ENGLISH, "http://www.phrasebook.example/did_you_know/%s%03d.HTM", Utils.getUserNativeLanguageCode(), srNo);
					args.putString("KEY_TARGET_URL", targetUrl);
					args.putString("KEY_TITLE ", getString(R.string.did_you_know));
					
					ShowWebViewController showWebViewController = new ShowWebViewController(getTabRootManager(), args);
					this.pushViewController(showWebViewController);
					
					// After the web view is pushed, the did-you-know value for this lesson is
					// stored as 20 in the background; the next onResume reads it back as that
					// row's progress.
					new AsyncTask<String, String, String>()
					{
						@Override
						protected String doInBackground(String... params)
						{
							try
							{
								getActivity().getDatabaseAccessor().setDidYouKnowValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							
							return null;
						}
					}.execute();
				}
				break;
			default:
				break;
		}
	}

	public class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(final Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.rd_lesson_options_content, null);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The bitmap is decoded from the row's drawable id on each getView call.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			// The stored progress value is passed to the rating bar as its raw progress, without
			// scaling.
			holder.ratingBar.setProgress(items.get(position).progressValue);
			holder.listLable.setText(items.get(position).lable);
			// A listener is bound on every call so the captured position matches the recycled
			// row's content; taps go through clickableView, and the row's own listener is cleared.
			final View.OnClickListener onClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LessonOptionsViewController.this.onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			convertView.setOnClickListener(null);
			return convertView;
		}

		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		public int getCount()
		{
			return (items != null) ? items.size() : 0;
		}

		public Object getItem(int position)
		{
			return (items != null) ? items.get(position).lable : null;
		}

		class ViewHolder
		{
			ImageView imageView;
			RatingBar ratingBar;
			TextView listLable;
			View clickableView;
		}

	}

	class ListItem
	{
		public ListItem(int imageId, String lable, int progressValue)
		{
			this.imageId = imageId;
			this.lable = lable;
			this.progressValue = progressValue;
		}

		int imageId;
		String lable;
		int progressValue;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Only the other-text font factor key is handled; title and row sizes are recomputed
			// from the stored base sizes, and the adapter redraws rows with the new size.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
