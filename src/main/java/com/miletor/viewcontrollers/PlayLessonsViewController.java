/*
 * Lists downloaded lesson audio files whose names begin with the prefix passed in the bundle, and
 * lets the user play, pause, resume or delete each one. The constructor loads file names on a
 * background AsyncTask, then builds the adapter on the UI thread, or shows an alert that closes
 * the screen when none are found. The languages vector holds one ListItem per file and its status
 * drives each row's play or pause icon. Each row's ClickListener either toggles playback or asks
 * to delete, and before setting any status it clears every item through resetListItems, so at most
 * one row shows as playing or paused. mediaPlayer and playingFile hold the current playback shared
 * by these paths.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Vector;

public class PlayLessonsViewController extends AbstractViewController {

	/**
	 * Indices here match adapter positions and the positions captured by each ClickListener.
	 */
	private Vector<ListItem> languages;
	private MediaPlayer mediaPlayer;
	/**
	 * Raw name of the file last started, or null; deleteFile compares against it.
	 */
	private String playingFile;
	private EfficientAdapter adap;
	private Bundle args;
	private View v;
	private String lessonPrefix;
	private ListView listView;
	private TextView titleTextView;
	private float textSize5;
	private float textSize3;
	/**
	 * Pixel text size for list rows, recomputed when the font factor preference changes.
	 */
	private float size;

	public PlayLessonsViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_play_lessons);
		try {
			textSize3 = this.getActivity().getTextSize3();
			textSize5 = this.getActivity().getTextSize5();
			float factor = this.getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			this.args = bundle;
			v = this.getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			languages = new Vector<ListItem>();

			lessonPrefix = args.getString("KEY_LESSON_PREFIX");

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				private String[] fileNames;
				@Override
				protected void onPreExecute() {
					try {
						this.spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						this.spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						// Runs off the UI thread; languages is filled here before onPostExecute
						// attaches the adapter.
						this.fileNames = FileUtils.getFileList(Utils.getLearingLanguageCode(), new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.startsWith(lessonPrefix);
							}
						});

						for (int i = 0; i < this.fileNames.length; i++) {
							// The first eight characters are dropped whatever lessonPrefix is;
							// e.g. "LESSONS_0102Intro" becomes "0102Intro" and then "01 > 02
							// Intro". A remainder shorter than four characters throws and stops
							// the listing, keeping items already added.
							String fileName = this.fileNames[i].substring("LESSONS_".length());
							fileName = fileName.substring(0,2) +" > "+ fileName.substring(2,4) + "  " + fileName.substring(4);
							languages.add(new ListItem(ListItem.STATUS_NOT_PLAYING, new String[] { this.fileNames[i], fileName }));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String msg) {
					try {
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
						// With no files, the alert's button dismisses it and closes this
						// controller.
						if (languages == null || languages.size() == 0) {
							showNoSoundfileDownloadedAlert();
						}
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
			// A fresh adapter re-inflates the rows so they pick up resources for the new
			// configuration.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNoSoundfileDownloadedAlert() {
		try {
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLessonsNotDownloaded(), new DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Playback is stopped on leaving the screen, before the base teardown runs.
			Utils.stopPlaying();
		} catch(Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * status holds one of the three constants below; data[0] is the raw file name used for playing
	 * and deleting, data[1] the formatted label shown in the row.
	 */
	class ListItem {
		private int status;
		private String[] data;

		public static final int STATUS_NOT_PLAYING = 0;
		public static final int STATUS_PLAYING = 1;
		public static final int STATUS_PAUSED = 2;

		public ListItem(int status, String[] values) {
			super();
			this.status = status;
			this.data = values;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.rd_play_lessons_list_content, null);
				holder = new ViewHolder();

				holder.delButton = (Button) convertView.findViewById(R.id.del_button);
				holder.playButton = (Button) convertView.findViewById(R.id.play_button);
				holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
				convertView.setTag(holder);
				convertView.setClickable(true);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The same listener goes on the row and its play button, so tapping anywhere on the
			// row toggles playback.
			View.OnClickListener ocl = new ClickListener(0, postion);
			holder.fileName.setText(languages.get(postion).data[1]);
			holder.delButton.setOnClickListener(new ClickListener(1, postion));
			holder.playButton.setOnClickListener(ocl);
			if (languages.get(postion).status == ListItem.STATUS_PLAYING) {
				holder.playButton.setBackgroundResource(R.drawable.button_bg_pause);
			}
			else if (languages.get(postion).status == ListItem.STATUS_PAUSED) {
				holder.playButton.setBackgroundResource(R.drawable.button_bg_play);
			}
			else {
				holder.playButton.setBackgroundResource(R.drawable.button_bg_play);
			}
			convertView.setOnClickListener(ocl);
			// Re-applied on each bind so a font factor change takes effect after
			// notifyDataSetChanged.
			holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		class ViewHolder {
			TextView fileName;
			Button delButton;
			Button playButton;
		}

	}

	/**
	 * type 0 toggles playback and type 1 asks to delete; pos is the adapter position at bind time.
	 */
	public class ClickListener implements View.OnClickListener {
		private int pos;
		private int type;

		public ClickListener(int type, int pos) {
			this.pos = pos;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (this.type == 0) {
				try {
					// Pauses only when this row is the one marked as playing.
					if (mediaPlayer != null && languages.get(this.pos).status == ListItem.STATUS_PLAYING) {
						mediaPlayer.pause();
						resetListItems();
						languages.get(this.pos).status = ListItem.STATUS_PAUSED;
						adap.notifyDataSetChanged();
					} else if (mediaPlayer != null && languages.get(this.pos).status == ListItem.STATUS_PAUSED) {
						mediaPlayer.start();
						resetListItems();
						languages.get(this.pos).status = ListItem.STATUS_PLAYING;
						adap.notifyDataSetChanged();
					} else {
						// Any other case, such as no player yet or a different row, starts this
						// row's file through Utils.playFile with a completion callback.
						mediaPlayer = Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), Utils.getLearingLanguageCode(), languages.get(this.pos).data[0]), getActivity(), new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									playingFile = null;
									// Uses the position captured by this listener; the list
									// refresh is posted to the UI thread with runOnUiThread.
									languages.get(pos).status = ListItem.STATUS_NOT_PLAYING;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											adap.notifyDataSetChanged();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						resetListItems();
						languages.get(this.pos).status = ListItem.STATUS_PLAYING;
						
						// Remembered so deleteFile can stop playback if this file is deleted.
						playingFile = languages.get(this.pos).data[0];
						adap.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (this.type == 1) {
				buildAlertMessageDelete(this.pos);
			}
		}
	}

	private void buildAlertMessageDelete(final int i) {
		// The confirm button clears every status and deletes the file; the other button only
		// dismisses.
		DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringDeleteSingleFileConfirmation(languages.get(i).data[1]), new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetListItems();
						deleteFile(i);
					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}

	private void deleteFile(int i) {
		try {
			// Playback is stopped first when the file being deleted is the one currently playing.
			if (playingFile != null && playingFile.equals(languages.get(i).data[0])) {
				Utils.stopPlaying();
				playingFile = null;
			}
			// The path is relative: language code, separator, then raw file name.
			FileUtils.deleteFile(Utils.getLearingLanguageCode() + File.separator + languages.get(i).data[0]);
			// Removal shifts later items down one place; notifyDataSetChanged rebinds the rows so
			// their listeners get the new positions.
			languages.remove(i);
			adap.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetListItems() {
		try {
			for (int i = 0; i < languages.size(); i++) {
				languages.get(i).status = ListItem.STATUS_NOT_PLAYING;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		try {
			// Only the font factor key is handled: the title is resized at once and the rows take
			// the new size when they rebind.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = this.getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
