/*
 * Runs a four-choice quiz. Test rows load from the database in the background. Each round shows
 * one row's prompt with its answer hidden among three other rows. A click is scored and answered
 * with audio, then the quiz advances, ends with a name prompt, or lets the user retry. The isBusy
 * flag blocks clicks from construction until a round is shown, and from each click until its
 * outcome is handled. Each post-click step runs through one completion listener built in
 * processNext, fired by the end of audio playback or called directly when audio is unavailable.
 * While open the screen hides the tab bar and locks portrait, and onDestroy undoes both.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadingComprehensionViewController extends AbstractViewController {
	private TextView topTextView;
	private TextView bottomTextView;
	private TextView titleTextView;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	
	/**
	 * Position 0 to 3 of the current answer among the four options, picked anew by each showData.
	 */
	private int correctIndex;
	private int successCount;
	private int errorCount;
	/**
	 * Zero-based row of the current question in testData; the quiz has testData.size()/4
	 * questions.
	 */
	private int count;
	/**
	 * Becomes nonzero once audio could not be fetched while offline, after which rounds skip audio
	 * and complete at once.
	 */
	private int messageShowCount;
	/**
	 * True while clicks must be ignored: during loading and between a click and the handling of
	 * its outcome.
	 */
	private boolean isBusy;
	private final Handler handler = new Handler();
	private Bundle args;
	
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;
	
	/**
	 * Rows where column 0 is parsed as an audio number, column 1 is option and answer text, and
	 * column 2 is the prompt shown on top.
	 */
	private List<String[]> testData;
	private float textSize4;
	private float textSize5;
	private float textSize3;
	private View mainViewContainer;
	private View mainView;
	
	public ReadingComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle b) {
		super(tabRootManager, R.layout.rd_reading_comprehension);
		
		try{
		getActivity().hideTabWidget();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		textSize3 = getActivity().getTextSize3();
		textSize4 = getActivity().getTextSize4();
		textSize5 = getActivity().getTextSize5();
		
		float factor = getActivity().getOtherTextFontSizeFactor();
		float factorLearningLang = getActivity().getLearningLangFontSizeFactor();
		args = b;
		titleTextView = (TextView) findViewById(R.id.title_text_view);
		topTextView =(TextView)findViewById(R.id.top_text_view);
		bottomTextView = (TextView)findViewById(R.id.bottom_text_view);
		mainView = findViewById(R.id.main_view);
		mainViewContainer = findViewById(R.id.main_view_container);
		
		successCountVirew = (TextView)findViewById(R.id.success_count);
		errorCountVirew = (TextView)findViewById(R.id.error_count);
		
		option1 = (TextView)findViewById(R.id.text_view1);
		option2 = (TextView)findViewById(R.id.text_view2);
		option3 = (TextView)findViewById(R.id.text_view3);
		option4 = (TextView)findViewById(R.id.text_view4);
		
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
		successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
		errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
		
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5*factorLearningLang);
		option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factorLearningLang);
		option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factorLearningLang);
		option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factorLearningLang);
		option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factorLearningLang);
		Typeface tf = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
		option1.setTypeface(tf);
		option2.setTypeface(tf);
		option3.setTypeface(tf);
		option4.setTypeface(tf);
		topTextView.setTypeface(tf);
		bottomTextView.setTypeface(tf);
		
		option1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionClicked(0, v);
			}
		});
		option2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionClicked(1, v);
			}
		});
		option3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionClicked(2, v);
			}
		});
		option4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionClicked(3, v);
			}
		});
		
		count = 0;
		errorCount = 0;
		successCount = 0;
		messageShowCount = 0;
		// Clicks stay blocked until showData runs after the load.
		isBusy = true;
		
		new AsyncTask<String, String, String>() {
			private SpinnerProgressDialog spinnerProgressDialog;
			
			protected void onPreExecute() {
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
			};
			
			@Override
			protected String doInBackground(String... params) {
				try {
					// On failure testData stays null, so showData fails inside its own catch and
					// isBusy stays true.
					testData = getActivity().getDatabaseAccessor().getNumberTestData(getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()),
							Utils.getLearingLanguageCode());
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(String result) {
				try{
				showData();
				spinnerProgressDialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reapplies layout weights from resources, which may differ per configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		try{
		LayoutParams lp = (LayoutParams)mainViewContainer.getLayoutParams();
		lp.weight = getResources().getInteger(R.integer.list_hori);
		mainViewContainer.setLayoutParams(lp);
		lp = (LayoutParams)mainView.getLayoutParams();
		lp.weight = getResources().getInteger(R.integer.list_verti);
		mainView.setLayoutParams(lp);
		}catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	@Override
	public void onDestroy() {
		try{
			// Drops any pending delayed completion so it cannot run after teardown.
			handler.removeCallbacksAndMessages(null);
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void fillBottomFields(int index) throws Exception {
		// Shows column 1 of the current row, which is the correct answer's text.
		bottomTextView.setText(testData.get(count)[1]);
	}

	private void clearBottomFields() throws Exception {
		bottomTextView.setText("");
	}
	
	private void optionClicked(int index, View clickedView){
		try{
			if(!isBusy){
				isBusy = true;
				boolean isCorrect = correctIndex == index;
				if(isCorrect){
					successCount++;
					successCountVirew.setText(Integer.toString(successCount));
					clickedView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
				}else {
					errorCount++;
					errorCountVirew.setText(Integer.toString(errorCount));
					clickedView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
				}
				processNext(correctIndex == index, index, clickedView);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void processNext(final boolean isCorrect, final int index, final View view){
		try{
		if(isCorrect)
			fillBottomFields(index);
		
		// Click time, from which the completion listener measures the minimum display time.
		final long time = SystemClock.uptimeMillis();
		final MediaPlayer.OnCompletionListener ocl = new OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				try{
				// Keeps the result on screen at least 3000 ms after a correct click or 1000 ms
				// after a wrong one. For example, if audio ends 1200 ms after a correct click,
				// timeOut is 1800 and the listener reposts itself for that delay, rerunning this
				// check.
				long timeOut = (isCorrect ? 3000 : 1000) + time - SystemClock.uptimeMillis(); 
				if(timeOut > 0){
					final MediaPlayer.OnCompletionListener listener = this;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listener.onCompletion(mp);
						}
					}, timeOut);
					return;
				}
				boolean showData = false;
				// Advances only while another question remains: with 40 rows there are 10
				// questions, so count 9 is the last and a correct answer there ends the quiz.
				if(isCorrect && count < (testData.size()/4 - 1)){
					count++;
					showData = true;
				}
				
				clearBottomFields();

				if(isCorrect){
					if((showData)){
						showData();
					}else {
						// Quiz finished. The first listener requires a nonempty name, saves the
						// score, closes this screen and switches to tab 2; the second closes
						// without saving.
						DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {
							@Override
							public void onClick(Dialog dialog, String text) {
								if(text != null && text.length() > 0){
									dialog.dismiss();
									saveData(text);
									finish();
									getActivity().setCurrentTabIndex(2);
								} else {
									DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
								}
							}
						}, new OnNameInputButtonClickListener() {
							@Override
							public void onClick(Dialog dialog, String text) {
								dialog.dismiss();
								finish();
							}
						});
					}
				} else {
					// Wrong answer: resets the clicked option and reopens clicks so the same
					// question can be tried again.
					view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
					isBusy = false;
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Plays audio for the clicked option's row. Once audio was found unavailable offline,
		// rounds skip straight to completion.
		if(messageShowCount == 0){
			// getCurrentData rebuilds the same list as on screen, because count and correctIndex
			// do not change until the listener runs.
			int mp3Index = Integer.parseInt(getCurrentData().get(index)[0]);
			playNumberFile(mp3Index, ocl);
		}else {
			ocl.onCompletion(null);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Three distractors at offsets 10, 20 and 30, with the current answer inserted at correctIndex
	private List<String[]> getCurrentData(){
		List<String[]> ret = new ArrayList<String[]>();
		ret.add(testData.get(count+10));
		ret.add(testData.get(count+20));
		ret.add(testData.get(count+30));
		// Inserting at correctIndex shifts later rows right; with correctIndex 1 the order becomes
		// count+10, count, count+20, count+30.
		ret.add(correctIndex, testData.get(count));
		return ret;
	}
	
	private void showData() {
		try{
			
		// Random slot 0 to 3 for the answer.
		correctIndex = (int)(Math.random()*4);
		final List<String[]> data = getCurrentData();
		
		// Title shows progress as current/total, e.g. 3/10.
		titleTextView.setText((count + 1) + "/" + (testData.size()/4));
		option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		option1.setText(data.get(0)[1]);
		option2.setText(data.get(1)[1]);
		option3.setText(data.get(2)[1]);
		option4.setText(data.get(3)[1]);
		
		// The prompt is column 2 of the answer row, since data.get(correctIndex) is
		// testData.get(count).
		topTextView.setText(data.get(correctIndex)[2]);
		// Clicks are accepted only after the round is fully shown.
		isBusy = false;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void playNumberFile(int pageNo, final MediaPlayer.OnCompletionListener ocl){
		// Stops any playback still running before starting the new one.
		Utils.stopPlaying();
		
		// The file number is the row value times 20; e.g. 7 maps to 140 for both the local file
		// and the download URL.
		pageNo = pageNo * 20;
		final File file = FileUtils.getLocalFile(getActivity(), pageNo);
		// A zero-length file counts as missing, so it is downloaded again.
		if(file.exists() && file.length() > 0){
			Utils.playFile(file, getActivity(), ocl);
		}else if(Utils.isDeviceOnline(getActivity())){
			DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
			String url = FileUtils.getLessonFileURL(pageNo);
			DownloadCompleteListener dcl = new DownloadCompleteListener() {
				public void success() {
					Utils.playFile(file, getActivity(), ocl);
				};
				public void exception(Exception e) {
					// A failed download still completes the round so the quiz does not stall.
					ocl.onCompletion(null);
					DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(),
							Toast.LENGTH_LONG);
				}
			};
			FileUtils.downloadFile(getActivity(), file, dcl, url);
		}else {
			ocl.onCompletion(null);
			// Offline: marks audio as unavailable so later rounds skip it.
			messageShowCount++;
			DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
		}
	}
	
	private void saveData(String name){
		// Score is an integer percent: 10 correct and 3 wrong gives 1000/13 = 76, saved as 76 %.
		// This only runs after a correct final answer, so the divisor is at least 1. The lesson
		// index defaults to 0 when args lack it.
		getActivity().getDatabaseAccessor().saveScore(name, Integer.toString(Math.round((successCount*100/(successCount + errorCount)))) + " %", Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}
}
