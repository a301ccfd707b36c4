/*
 * Builds a menu of lesson sets from the lesson files stored for the learning language and opens
 * PlayLessonsViewController for the set a user taps. The constructor sizes the title and starts a
 * background task. The task shows a spinner, lists files whose names start with "LESSONS_", and
 * groups them by their 12-character prefix into the items vector. It then either attaches the
 * adapter or shows an alert that closes the screen. The adapter reads the shared items vector and
 * the size field, so a font-factor change only needs to recompute size and notify the adapter.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LessonMenuViewController extends AbstractViewController
{
	
	public static final String TYPE_ALL = "-100";

	private EfficientAdapter adap;

	private ListView listView;

	private View v;

	/**
	 * Each entry holds three strings: the 12-character lesson prefix handed on when the row is
	 * tapped, the label shown in the row, and the name used to find the row's raw image and
	 * typeface. It stays null until the scan finds files.
	 */
	private Vector<String[]> items;

	private TextView titleTextView;
	
	private float textSize3;
	private float textSize5;
	/**
	 * Row label size in pixels, textSize5 times the font factor; getView applies it on every call,
	 * so changing it and notifying the adapter resizes visible rows.
	 */
	private float size;

	public LessonMenuViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.rd_lessons_menu);

		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			// The file scan runs off the UI thread; items is filled in doInBackground and only
			// read once onPostExecute attaches the adapter.
			new AsyncTask<String, String, String>()
			{
				
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				private String[] lessonFiles;

				@Override
				protected void onPreExecute()
				{
					try
					{
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						String learningLanCode = Utils.getLearingLanguageCode();
						lessonFiles = FileUtils.getFileList(learningLanCode, new FilenameFilter() {
							
							@Override
							public boolean accept(File dir, String filename) 
							{
						        return filename.startsWith("LESSONS_");
						    }
						});

						if (lessonFiles != null && lessonFiles.length > 0)
						{
							List<String> menuItems = new ArrayList<String>();
							items = new Vector<String[]>();

							// prefix plus the two two-letter language codes
							int len = "LESSONS_".length() + 4;

							// Several files share one prefix, so each 12-character prefix is kept
							// once, in the order first seen.
							for (int i=0; i<lessonFiles.length; i++)
							{
								String lanCode = lessonFiles[i].substring(0, len);

								if (!menuItems.contains(lanCode))
								{
									menuItems.add(lanCode);
								}
							}

							len = "LESSONS_".length();

							for (int i=0; i<menuItems.size(); i++)
							{
								// For a prefix LESSONS_xxyy, item becomes xxyy, imageName becomes
								// yy and the label becomes xx > yy.
								String item = menuItems.get(i).substring(len);
								String imageName = item.substring(2);
								item = item.substring(0, 2) + " > " + imageName;

								items.add(new String[]{menuItems.get(i), item, imageName});
							}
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
						// With no lesson files, no adapter is set and the alert finishes this
						// controller when dismissed.
						if (lessonFiles != null && lessonFiles.length > 0)
						{
							adap = new EfficientAdapter(getActivity());
							listView.setAdapter(adap);
						}
						else
						{
							showNoSoundfileDownloadedAlert();
						}
						
						spinnerProgressDialog.dismiss();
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
			// Setting a new adapter makes the list drop its recycled rows and inflate them again
			// under the new configuration.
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
		try
		{
			Bundle bundle = new Bundle();
			// Only the prefix, field 0, is passed on to the next screen.
			bundle.putString("KEY_LESSON_PREFIX", items.get(position)[0]);
			
			PlayLessonsViewController playLessonsViewController = new PlayLessonsViewController(getTabRootManager(), bundle);
			this.pushViewController(playLessonsViewController);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showNoSoundfileDownloadedAlert()
	{
		try
		{
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLessonsNotDownloaded(), new DialogUtils.OnDialogButtonClickListener()
			{
				@Override
				public void onClick(Dialog dialog)
				{
					dialog.dismiss();
					finish();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The raw resource is looked up by the lowercased third field in the activity's
			// package; getIdentifier returns 0 when there is none, and the image is then not set.
			final String filename = items.get(position)[2].toLowerCase();
			final int id = context.getResources().getIdentifier(filename, "raw", getActivity().getClass().getPackage().getName());
			if (id != 0)
			{
				holder.imageView.setImageResource(id);
			}
			holder.listLable.setTypeface(Utils.getTypeface(context, items.get(position)[2]));
			holder.listLable.setText(items.get(position)[1]);
			
			// A listener is bound on every call so the captured position matches the row's current
			// content after recycling; taps go through clickableView, and the row's own listener
			// is cleared.
			final View.OnClickListener onClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LessonMenuViewController.this.onListItemClick(position);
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
			return (items != null) ? items.get(position)[1] : null;
		}

		class ViewHolder
		{
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Only the other-text font factor key is handled; title and row sizes are recomputed
			// from the stored base sizes, and notifyDataSetChanged makes getView apply the new row
			// size.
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
