/*
 * Shows a list of number words, each row pairing a word in the learning language with its
 * native-language translation, and plays an audio clip for a row when it is tapped. The
 * constructor reads font sizes and the pause preference, wires an options popup, and loads the
 * rows on a background task before attaching the adapter. Playback goes through playfile, which
 * uses a cached local file or downloads it first. In play-all mode each completed clip schedules
 * the next row on the shared handler after a delay, until row 99 or until stopped.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.Vector;

public class LearnNumberViewController extends AbstractViewController {

	private View v;
	private Bundle args;
	
	private float textSize3;
	private float textSize5;
	private float textSizeButtonDefault;
	private float sizeLearning,sizeNative;
	
	private TextView titleTextView;
	private ListView listView;
	
	/**
	 * Each row holds three values: index 0 is the numeric clip index parsed by PlayClickListener,
	 * index 1 the learning-language word, and index 2 the native word. The list starts empty, so
	 * the adapter shows no rows until the background query replaces it.
	 */
	private Vector<String[]> wordlists = new Vector<String[]>();
	
	private EfficientAdapter adap;
	
	/**
	 * True while the play-all sequence runs; the completion callback and the delayed runnable both
	 * read it, so stopping takes effect between clips.
	 */
	private boolean isAllPlaying;
	private Drawable playAllDrawable, stopPlayingDrawable;
	/**
	 * Milliseconds added to the fixed 800 ms gap between clips in play-all mode.
	 */
	private long pauseDuratio;
	/**
	 * Holds the pending next-clip runnables; playfile and onDestroy clear it so queued clips never
	 * start late.
	 */
	private final Handler handler = new Handler();
	
	public LearnNumberViewController(AbstractTabRootManager abstractTabRootManager, Bundle mainState) {
		super(abstractTabRootManager, R.layout.rd_learn_numbers);
		
		try {
			
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();			
			
			final float factor = getActivity().getOtherTextFontSizeFactor();
			// Row text sizes scale one base size by a per-language factor;
			// onSharedPreferenceChanged recomputes them when a factor changes.
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			
			// The preference is stored in seconds and truncated to whole milliseconds, so the
			// default 0.5 gives 500 and 1.25 gives 1250.
			pauseDuratio = (long)(getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 0.5F)*1000);
			
			args = mainState;
			v = getView();

			listView = (ListView)v.findViewById(R.id.list_view);
			
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			
			// Created now but only attached in onPostExecute, once the rows have loaded.
			adap = new EfficientAdapter(getActivity());
			
			findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					
					// A fresh full-screen, transparent dialog is built on each tap so the popup
					// can be placed under the menu button while taps around it still reach
					// mainContainer.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					final View view = LayoutInflater.from(getActivity()).inflate(R.layout.rd_number_option_menu, null);
					
					dialog.setContentView(view);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					
					final View mainContainer = dialog.findViewById(R.id.main_container);
					final View visibleContainer = dialog.findViewById(R.id.visible_container);
					final Button lessonButtonRef = (Button)dialog.findViewById(R.id.button_ref);
					
					final Button playStopButton = (Button)dialog.findViewById(R.id.button_play_all);
					playStopButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog closes first, then the play state toggles in either
							// direction.
							dialog.dismiss();
							startStopPlayAll();
						}
					});
	
					playStopButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
					// The label and icon reflect the play state at the moment the menu opens.
					if(isAllPlaying)
					{
						playStopButton.setText(getString(R.string.stop));
					}
					else
					{
						playStopButton.setText(getString(R.string.play_all));
					}
					
					// Both icons are decoded and rescaled on every open to twice the default
					// button text dimension.
					int buttonDimen = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default)*2;
					playAllDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_playall), buttonDimen, buttonDimen));
					stopPlayingDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop), buttonDimen, buttonDimen));
					
					if(isAllPlaying)
					{
						playStopButton.setCompoundDrawablesWithIntrinsicBounds(stopPlayingDrawable, null, null, null);
					}
					else
					{
						playStopButton.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);
					}
					
					// The reference button always gets the play-all icon, whatever the current
					// state.
					lessonButtonRef.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);
					
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					
					((LinearLayout.LayoutParams)dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin =
						(v.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size))/2;
					
					// Taps on the full-screen area around the popup close it.
					mainContainer.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});			
			
			// The spinner is shown on the UI thread, the query runs off it, and the adapter is
			// attached and the spinner dismissed back on the UI thread.
			AsyncTask<String, String, String> asyTask = new AsyncTask<String, String, String> () {
	
				private SpinnerProgressDialog spinnerProgressDialog; 
				
				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}
				
				@Override
				protected String doInBackground(String... params) {
					try {
						// If the query throws, the exception is only printed and wordlists keeps
						// its earlier, empty value, so the list shows no rows.
						wordlists=getActivity().getDatabaseAccessor().getNumberLessonData(args.getString("SELECTED_LANGUAGE_ID"), 
								getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getUserNativeLanguageCode(),
								Utils.getLearingLanguageCode());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
	
				@Override
				protected void onPostExecute(String result) {
					try {
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			};
			asyTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// Pending runnables are removed before audio stops so a delayed playfile cannot start a
		// clip after the controller is destroyed.
		handler.removeCallbacksAndMessages(null);
		Utils.stopPlaying();
		super.onDestroy();
	}
	
	private void startStopPlayAll()
	{
		// Stopping resets selection and scroll to the top; any runnable still waiting sees the
		// cleared flag and does not play.
		if(isAllPlaying)
		{
			isAllPlaying = false;
			adap.setSelectedIndex(0);
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		}
		else
		{
			isAllPlaying = true;
			adap.setSelectedIndex(0);
			adap.notifyDataSetChanged();
			// Play-all always starts at row 0.
			playfile(0);
		}
	}
	
	private void playfile(final int ind)
	{		
		try {
			
			// Cancelling the queued step and the current audio keeps a manual tap from overlapping
			// clips. If play-all is active, it then continues from the tapped row.
			handler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();
			listView.setSelection(ind);			
			
			final MediaPlayer.OnCompletionListener ocl = new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						if(isAllPlaying)
						{
							// Below 99 the next clip is queued after 800 ms plus the pause, for
							// example 1300 ms with the default. At 99 the sequence ends and resets
							// to the top.
							if(ind < 99)
							{
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The flag is checked again when the delay ends because
										// the user may have stopped playback meanwhile.
										if(isAllPlaying)
										{
											playfile(ind+1);
										}
										else
										{
											listView.setSelection(0);
											adap.notifyDataSetChanged();
										}
									}
								}, 800 + pauseDuratio);
							}
							else
							{
								isAllPlaying = false;
								adap.setSelectedIndex(0);
								listView.setSelection(0);
								adap.notifyDataSetChanged();
							}
						}
						else
						{
							adap.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// The same number selects both the local file and the download URL. For example, clip
			// index 3 becomes 60.
			int fileIndex = ind*20;
			
			final File file = FileUtils.getLocalFile(getActivity(), fileIndex);			
			// An empty file counts as absent and is downloaded again.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(), ocl);				
			} 
			else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(getActivity(), 
							String.format(getString(R.string.downloading), getString(R.string.audio_file)),
							Toast.LENGTH_LONG);
					
					String url = FileUtils.getLessonFileURL(fileIndex);
					DownloadCompleteListener dcl = new DownloadCompleteListener() {
						
						@Override
						public void success() {
							// The downloaded file plays with the same completion listener, so a
							// running play-all continues after the download.
							Utils.playFile(file, getActivity(), ocl);
						}
						
						@Override
						public void exception(Exception e) {
						    // On failure no clip plays and no completion callback runs, so no next
						    // clip is scheduled.
						    DialogUtils.showToast(getActivity(), 
						    		StringUtils.getStringServerDown(), 
									Toast.LENGTH_LONG);
						}
					};
				   
					FileUtils.downloadFile(getActivity(), file,dcl, url);
				} 
				else {
					// With no file and no connection nothing plays and only a prompt to go online
					// appears.
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online), Toast.LENGTH_LONG);
				}
			}
					
		} catch (Exception e) {
			// Any exception from lookup or playback is reported as a toast with its message.
			DialogUtils.showToast(getActivity(),
					e.getMessage(), Toast.LENGTH_LONG);
		}
	}
	
	public class PlayClickListener implements View.OnClickListener {
		
		private int fIndex;
		
		public PlayClickListener(String index) {
			// The row's first column must be an integer string. A parse failure throws inside
			// getView and is caught there.
			fIndex = Integer.parseInt(index);
		}
		
		@Override
		public void onClick(View v) {
			// The stored clip index is passed, not the list position, and playfile multiplies it
			// by 20.
			playfile(fIndex);
		}
	}
	
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;
		private Context context;
		
		private int selectedIndex;
		
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			selectedIndex = 0;
		}
				
		public void setSelectedIndex(int index)
		{
			selectedIndex = index;		
		}		
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			try {
				ViewHolder holder;
				
				// Rows are inflated once and reused through the tagged holder, which avoids
				// repeated view lookups.
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.rd_learn_numbers_content, null);
	
					holder=new ViewHolder();
					holder.buttonsLayout = (LinearLayout)convertView.findViewById(R.id.buttons_layout);
	
					holder.playSoundButton = (Button)convertView.findViewById(R.id.play_sound_button);
					
					holder.topWord = (TextView)convertView.findViewById(R.id.top_word_text);
					holder.bottomWord = (TextView)convertView.findViewById(R.id.bottom_word_text);
	
					convertView.setTag(holder);
	
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				holder.topWord.setText(wordlists.get(position)[1]);
				holder.topWord.setTypeface(Utils.getTypeface(context,Utils.getLearingLanguageCode()));
				holder.topWord.setGravity(Utils.getGravity(context,Utils.getLearingLanguageCode()));
				
				holder.bottomWord.setText(wordlists.get(position)[2]);
				holder.bottomWord.setTypeface(Utils.getTypeface(context,Utils.getUserNativeLanguageCode()));
				holder.bottomWord.setGravity(Utils.getGravity(context,Utils.getUserNativeLanguageCode()));
				
				// The row and its play button share one listener, so either one plays the same
				// clip.
				final PlayClickListener pListener = new PlayClickListener(wordlists.get(position)[0]);
				convertView.setOnClickListener(pListener);
				holder.playSoundButton.setOnClickListener(pListener);
				
				// Sizes are reapplied on every bind, so a notifyDataSetChanged after a preference
				// change resizes visible rows.
				holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView bottomWord, topWord;
			Button playSoundButton;
			LinearLayout buttonsLayout;
		}
	
		@Override
		public long getItemId(int position) { 
			return 0;
		}
	
		@Override
		public int getCount() {
			// The count follows the current list, so it becomes nonzero only after the background
			// load replaces it.
			return wordlists.size();
		}
	
		@Override
		public Object getItem(int position) {
			return wordlists.get(position)[1];
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter rebinds every row after a configuration change.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Each font key updates only its own size. The title changes at once, and row sizes
			// change on the next bind triggered by the notify call.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				final float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			}
			else if("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key))
			{
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
			else if("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key))
			{
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
}
