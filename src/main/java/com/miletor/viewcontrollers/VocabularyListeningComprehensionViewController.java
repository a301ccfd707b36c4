/*
 * Runs a listening vocabulary quiz for one topic. loadData fetches up to ten random words, and for
 * each word showWords fills four answer tiles: one correct word and three distractors, in the
 * second language code, with the correct one in a random slot. The user must first play the prompt
 * audio, which is the correct word in the first language code; tapping a tile then marks it, shows
 * its picture and hands off to animate. A correct tap moves to the next word, or ends the session
 * with a score, and a wrong tap only unlocks the tiles again. The steps share currentIndex, items,
 * correctData, incorrectData, correctWordIndex, ids, isBusy and isListened, so they must run in
 * that order.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class VocabularyListeningComprehensionViewController extends AbstractViewController implements View.OnClickListener {
	/**
	 * Word id for each tile slot, where index 0 to 3 matches textView1 to textView4. showWords
	 * fills it, and playButtonClicked and onClick parse each entry as an int to build the audio
	 * file name.
	 */
	private String[] ids = new String[4];
	private Bundle args;
	private View mainView;

	/**
	 * The two counters are reset by loadData and incremented by animate on every tap, repeated
	 * wrong taps on the same word included; together they give the final score.
	 */
	private int correctPressed;
	private int inCorrectPressed;
	private Button topPlayButton = null;
	private TextView titleTextView = null;

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView indImgView1;
	private ImageView indImgView2;
	private ImageView indImgView3;
	private ImageView indImgView4;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayout4;

	/**
	 * Database rows used as [0] id, [1] display text and [2] image name, as showWords reads them.
	 * incorrectData holds the distractors for the current word and correctData holds the current
	 * word, both in languageCode2.
	 */
	private List<String[]> incorrectData;
	private String[] correctData;
	private String topicId;
	/**
	 * Tile slot, from 0 to incorrectData.size(), that holds the correct answer; with three
	 * distractors that is 0 to 3.
	 */
	private int correctWordIndex;
	/**
	 * True from the moment animate starts until showWords runs or a wrong-answer animation ends;
	 * onClick ignores all taps while it is set.
	 */
	private boolean isBusy;
	private View mainViewContainer;
	private View container4;
	private View container3;
	private View container2;
	private View container1;
	private String languageCode1;
	private String languageCode2;
	private Button soundToggleButton;
	/**
	 * Formats with a four-digit zero-padded id, so id 7 gives the language code followed by
	 * "vocab_0007.mp3". The target format is used for tile audio and the native format for the
	 * prompt audio.
	 */
	private String targetSoundFileFormat;
	private String nativeSoundFileFormat;
	/**
	 * True only when languageCode2 appears in Constants.VOCABULARY_AUDIOS; it is recomputed
	 * whenever the languages are switched.
	 */
	private boolean isAudioAvailable;
	/**
	 * Position in items of the word currently being asked.
	 */
	private int currentIndex;
	private Vector<ListItem> items = new Vector<ListItem>();

	private Typeface typeface1;
	private Typeface typeface2;
	/**
	 * isPlayingMode decides whether tapping a tile also plays that tile's audio. isListened
	 * becomes true only when the prompt playback completes, and showWords resets it for every new
	 * word.
	 */
	private boolean isPlayingMode;
	private boolean isListened;

	private float textSize2;
	private float textSize3;
	private float textSize4;
	private float textSize5;
	private float factorNative;
	private float factorLearning;

	public VocabularyListeningComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_listening_comrehension);

		try {

			// Base text sizes in pixels; the native and learning factors scale them, both here and
			// in onSharedPreferenceChanged.
			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			factorNative = getActivity().getNativeLangFontSizeFactor();
			factorLearning = getActivity().getLearningLangFontSizeFactor();
			this.args = args;
			// Topic id that limits every database query made by loadData and animate.
			topicId = this.args.getString("KEY_TOPICS_ID");
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);

			relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
			relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
			relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
			relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);

			container1 = findViewById(R.id.cont_inner_1);
			container2 = findViewById(R.id.cont_inner_2);
			container3 = findViewById(R.id.cont_inner_3);
			container4 = findViewById(R.id.cont_inner_4);

			imageView1 = (ImageView) findViewById(R.id.image_1);
			imageView2 = (ImageView) findViewById(R.id.image_2);
			imageView3 = (ImageView) findViewById(R.id.image_3);
			imageView4 = (ImageView) findViewById(R.id.image_4);

			indImgView1 = (ImageView) findViewById(R.id.ind_img_1);
			indImgView2 = (ImageView) findViewById(R.id.ind_img_2);
			indImgView3 = (ImageView) findViewById(R.id.ind_img_3);
			indImgView4 = (ImageView) findViewById(R.id.ind_img_4);

			textView1 = (TextView) findViewById(R.id.text_view_1);
			textView2 = (TextView) findViewById(R.id.text_view_2);
			textView3 = (TextView) findViewById(R.id.text_view_3);
			textView4 = (TextView) findViewById(R.id.text_view_4);

			soundToggleButton = (Button) findViewById(R.id.sound_button);
			topPlayButton = (Button) findViewById(R.id.top_image_button);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
			// The title is always scaled by the native factor, whichever way the languages are
			// switched.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize3));

			topPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playButtonClicked();
				}
			});

			relativeLayout1.setOnClickListener(this);
			relativeLayout2.setOnClickListener(this);
			relativeLayout3.setOnClickListener(this);
			relativeLayout4.setOnClickListener(this);

			String userNativeLanguageCode = Utils.getUserNativeLanguageCode();

			// Only these native language codes make the title use the typeface from
			// Utils.getTypeface().
			if ("KA".equals(userNativeLanguageCode) || "HI".equals(userNativeLanguageCode) || "AR".equals(userNativeLanguageCode) || "FA".equals(userNativeLanguageCode) || "UR".equals(userNativeLanguageCode)
			    || "HE".equals(userNativeLanguageCode) || "MR".equals(userNativeLanguageCode) || "TE".equals(userNativeLanguageCode) || "BN".equals(userNativeLanguageCode)
			    || "TH".equals(userNativeLanguageCode)) {
				titleTextView.setTypeface(Utils.getTypeface());
			}

			// languageCode1 is the prompt language and languageCode2 the tile language;
			// switchLanguage swaps the two.
			languageCode1 = Utils.getUserNativeLanguageCode();
			languageCode2 = Utils.getLearingLanguageCode();

			targetSoundFileFormat = languageCode2 + "vocab_%04d.mp3";
			nativeSoundFileFormat = languageCode1 + "vocab_%04d.mp3";

			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);

			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);

			final View switchButton = findViewById(R.id.button_switch);
			switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchLanguage();
				}
			});

			soundToggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}
			});

			// Sound starts switched on only when audio exists for the tile language. handleMode
			// must run before loadData so the icon matches that state.
			isPlayingMode = isAudioAvailable;
			isListened = false;
			handleMode();
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Weights are read again from integer resources resolved for the current
			// configuration. The casts require LinearLayout parents, and any exception is caught
			// and printed.
			LayoutParams layoutParams1 = (LayoutParams) mainViewContainer.getLayoutParams();
			layoutParams1.weight = getResources().getInteger(R.integer.vocab_comp_hori);
			mainViewContainer.setLayoutParams(layoutParams1);
			LayoutParams layoutParams2 = (LayoutParams) mainView.getLayoutParams();
			layoutParams2.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(layoutParams2);

			// The four tile containers share one weight and the four tile pictures share another.
			int vertiWeight = getResources().getInteger(R.integer.vocab_icon_verti);
			int horiWeight = getResources().getInteger(R.integer.vocab_icon_hori);
			LayoutParams layoutParams3 = (LayoutParams) container1.getLayoutParams();
			layoutParams3.weight = vertiWeight;
			container1.setLayoutParams(layoutParams3);

			LayoutParams layoutParams4 = (LayoutParams) container2.getLayoutParams();
			layoutParams4.weight = vertiWeight;
			container2.setLayoutParams(layoutParams4);

			LayoutParams layoutParams5 = (LayoutParams) container3.getLayoutParams();
			layoutParams5.weight = vertiWeight;
			container3.setLayoutParams(layoutParams5);

			LayoutParams layoutParams6 = (LayoutParams) container4.getLayoutParams();
			layoutParams6.weight = vertiWeight;
			container4.setLayoutParams(layoutParams6);

			LayoutParams layoutParams7 = (LayoutParams) imageView1.getLayoutParams();
			layoutParams7.weight = horiWeight;
			imageView1.setLayoutParams(layoutParams7);

			LayoutParams layoutParams8 = (LayoutParams) imageView2.getLayoutParams();
			layoutParams8.weight = horiWeight;
			imageView2.setLayoutParams(layoutParams8);

			LayoutParams layoutParams9 = (LayoutParams) imageView3.getLayoutParams();
			layoutParams9.weight = horiWeight;
			imageView3.setLayoutParams(layoutParams9);

			LayoutParams layoutParams10 = (LayoutParams) imageView4.getLayoutParams();
			layoutParams10.weight = horiWeight;
			imageView4.setLayoutParams(layoutParams10);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playButtonClicked() {
		try {
			// Plays the correct tile's word in languageCode1, and completing playback sets
			// isListened, which unlocks the tiles. Before data is loaded, ids[correctWordIndex] is
			// null, so parseInt throws and the exception is caught.
			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode1, String.format(Locale.ENGLISH, nativeSoundFileFormat, Integer.parseInt(ids[correctWordIndex]))),
			    getActivity(), new MediaPlayer.OnCompletionListener() {

				    @Override
				    public void onCompletion(MediaPlayer arg0) {
					    isListened = true;
				    }
			    });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchLanguage() {
		try {
			// Swaps the prompt and tile languages, and then typefaces, file formats and audio
			// availability are derived again from the new codes.
			String temp = languageCode1;
			languageCode1 = languageCode2;
			languageCode2 = temp;
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);

			targetSoundFileFormat = languageCode2 + "vocab_%04d.mp3";
			nativeSoundFileFormat = languageCode1 + "vocab_%04d.mp3";

			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);
			// Sound is only forced off here, never turned back on, when the new tile language
			// lacks audio.
			if (!isAudioAvailable) {
				isPlayingMode = false;
				handleMode();
			}
			// Reloading restarts the session: the counters and currentIndex are reset and a fresh
			// word set is fetched in the new languages.
			loadData();
			DialogUtils.showToast(getActivity(), StringUtils.getStringLanguageSwitched(), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleFontSize() {
		try {
			// When languageCode1 is still the user's native code, the tiles show the learning
			// language and take the learning factor; after a switch they take the native factor.
			// For example, a factor of 1.2 with textSize2 at 40 gives 48 px.
			if (languageCode1.equals(Utils.getUserNativeLanguageCode())) {
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorLearning * textSize2));
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorLearning * textSize2));
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorLearning * textSize2));
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorLearning * textSize2));
			} else {
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize2));
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize2));
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize2));
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		try {
			// onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
			// worker thread, so the UI is reset before the database queries and filled only after
			// them.
			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();

						// Resets the session so a language switch does not carry over the score or
						// position from the previous run.
						currentIndex = 0;
						correctPressed = 0;
						inCorrectPressed = 0;

						textView1.setText("");
						textView2.setText("");
						textView3.setText("");
						textView4.setText("");
						textView1.setTypeface(typeface2);
						textView2.setTypeface(typeface2);
						textView3.setTypeface(typeface2);
						textView4.setTypeface(typeface2);
						handleFontSize();
						items.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				@Override
				protected String doInBackground(String... uris) {
					try {
						// Asks for up to 10 random words of the topic in languageCode1; their ids
						// then drive the languageCode2 lookups.
						List<String[]> data = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode1, 10);

						for (int i = 0; i < data.size(); i++) {
							// Columns 2, 1 and 0 become the image file name, label and id of the
							// ListItem.
							items.add(new ListItem(data.get(i)[2], data.get(i)[1], data.get(i)[0]));
						}

						// With no words found, correctData and incorrectData keep their previous
						// values, and onPostExecute disables the tiles instead.
						if (items.size() > 0) {
							// Fetches three random distractors, passing the current word's id,
							// together with that word's own row in the tile language.
							incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, items.get(currentIndex).id, 3);
							correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, items.get(currentIndex).id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (items.size() > 0) {
							relativeLayout1.setEnabled(true);
							relativeLayout2.setEnabled(true);
							relativeLayout3.setEnabled(true);
							relativeLayout4.setEnabled(true);
							// the correct answer goes to a random one of the answer slots
							correctWordIndex = (int) (Math.random() * (incorrectData.size() + 1));
							showWords();
						}

						// The spinner is dismissed before the no-words alert so the alert is not
						// left under it.
						spinnerProgressDialog.dismiss();
						if (items.size() == 0) {
							relativeLayout1.setEnabled(false);
							relativeLayout2.setEnabled(false);
							relativeLayout3.setEnabled(false);
							relativeLayout4.setEnabled(false);
							DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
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

	private void showWords() {
		try {
			// Every tile goes back to gray, with no picture, a question icon and black text,
			// before the new words are placed.
			relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);

			imageView1.setImageBitmap(null);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);

			indImgView1.setImageResource(R.drawable.icon_question);
			indImgView2.setImageResource(R.drawable.icon_question);
			indImgView3.setImageResource(R.drawable.icon_question);
			indImgView4.setImageResource(R.drawable.icon_question);
			
			indImgView1.setVisibility(View.VISIBLE);
			indImgView2.setVisibility(View.VISIBLE);
			indImgView3.setVisibility(View.VISIBLE);
			indImgView4.setVisibility(View.VISIBLE);

			textView1.setTextColor(0xFF000000);
			textView2.setTextColor(0xFF000000);
			textView3.setTextColor(0xFF000000);
			textView4.setTextColor(0xFF000000);

			// Fills the default layout first, with the correct word in slot 0 and distractors 0 to
			// 2 in slots 1 to 3. This needs at least three distractor rows.
			textView1.setText(correctData[1]);
			textView2.setText(incorrectData.get(0)[1]);
			textView3.setText(incorrectData.get(1)[1]);
			textView4.setText(incorrectData.get(2)[1]);

			// Tags carry each word's image name, which animate uses to load the picture when the
			// tile is tapped.
			imageView1.setTag(correctData[2]);
			imageView2.setTag(incorrectData.get(0)[2]);
			imageView3.setTag(incorrectData.get(1)[2]);
			imageView4.setTag(incorrectData.get(2)[2]);

			ids[0] = correctData[0];
			ids[1] = incorrectData.get(0)[0];
			ids[2] = incorrectData.get(1)[0];
			ids[3] = incorrectData.get(2)[0];

			// For slot k from 1 to 3, the correct word moves into slot k and distractor k-1 moves
			// into slot 0. For example, k = 2 gives slots incorrect[1], incorrect[0], correct,
			// incorrect[2]; for k = 0 nothing is swapped.
			switch (correctWordIndex) {
			case 1:
				textView1.setText(incorrectData.get(0)[1]);
				textView2.setText(correctData[1]);

				imageView1.setTag(incorrectData.get(0)[2]);
				imageView2.setTag(correctData[2]);

				ids[0] = incorrectData.get(0)[0];
				ids[1] = correctData[0];
				break;
			case 2:
				textView1.setText(incorrectData.get(1)[1]);
				textView3.setText(correctData[1]);

				imageView1.setTag(incorrectData.get(1)[2]);
				imageView3.setTag(correctData[2]);

				ids[0] = incorrectData.get(1)[0];
				ids[2] = correctData[0];
				break;

			case 3:
				textView1.setText(incorrectData.get(2)[1]);
				textView4.setText(correctData[1]);

				imageView1.setTag(incorrectData.get(2)[2]);
				imageView4.setTag(correctData[2]);

				ids[0] = incorrectData.get(2)[0];
				ids[3] = correctData[0];
				break;
			}
			// Unlocks taps but makes the prompt audio a requirement again for the new word.
			isBusy = false;
			isListened = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMode() {
		try {
			// Only the button icon changes here; onClick reads isPlayingMode itself.
			if (isPlayingMode) {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			} else {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// A tap while busy is dropped silently, and a tap before the prompt has been heard
			// shows a toast instead.
			if (isBusy == false) {
				if (isListened) {
					// Tile playback does nothing on completion, so tapping a tile never changes
					// isListened.
					MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
						}
					};

					switch (v.getId()) {
					case R.id.relative_layout_1:
						// Plays the tapped tile's own word in languageCode2, whether or not it is
						// correct, and only when sound is on and available.
						if (isAudioAvailable && isPlayingMode) {
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[0]))), getActivity(),
							    listener);
						}

						boolean yes = (correctWordIndex == 0);
						if (yes) {
							indImgView1.setImageResource(R.drawable.icon_yes);
							relativeLayout1.setBackgroundResource(R.drawable.green_background);
						} else {
							indImgView1.setImageResource(R.drawable.icon_no);
							relativeLayout1.setBackgroundResource(R.drawable.red_background);
						}
						textView1.setTextColor(0xFFFFFFFF);
						// A correct tap waits about 3000 ms before the next word. A wrong tap asks
						// for 100 ms, but animate's fixed one-second pause makes it last about one
						// second.
						animate(imageView1, indImgView1, yes ? 3000 : 100, yes);
						break;
					case R.id.relative_layout_2:
						if (isAudioAvailable && isPlayingMode) {
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[1]))), getActivity(),
							    listener);
						}

						boolean yes2 = (correctWordIndex == 1);
						if (yes2) {
							indImgView2.setImageResource(R.drawable.icon_yes);
							relativeLayout2.setBackgroundResource(R.drawable.green_background);
						} else {
							indImgView2.setImageResource(R.drawable.icon_no);
							relativeLayout2.setBackgroundResource(R.drawable.red_background);
						}
						textView2.setTextColor(0xFFFFFFFF);
						animate(imageView2, indImgView2, yes2 ? 3000 : 100, yes2);
						break;
					case R.id.relative_layout_3:
						if (isAudioAvailable && isPlayingMode) {
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[2]))), getActivity(),
							    listener);
						}

						boolean yes3 = correctWordIndex == 2;
						if (yes3) {
							indImgView3.setImageResource(R.drawable.icon_yes);
							relativeLayout3.setBackgroundResource(R.drawable.green_background);
						} else {
							indImgView3.setImageResource(R.drawable.icon_no);
							relativeLayout3.setBackgroundResource(R.drawable.red_background);
						}
						textView3.setTextColor(0xFFFFFFFF);
						animate(imageView3, indImgView3, yes3 ? 3000 : 100, yes3);
						break;
					case R.id.relative_layout_4:
						if (isAudioAvailable && isPlayingMode) {
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[3]))), getActivity(),
							    listener);
						}

						boolean yes4 = correctWordIndex == 3;
						if (yes4) {
							indImgView4.setImageResource(R.drawable.icon_yes);
							relativeLayout4.setBackgroundResource(R.drawable.green_background);
						} else {
							indImgView4.setImageResource(R.drawable.icon_no);
							relativeLayout4.setBackgroundResource(R.drawable.red_background);
						}
						textView4.setTextColor(0xFFFFFFFF);
						animate(imageView4, indImgView4, yes4 ? 3000 : 100, yes4);
						break;
					}
				} else {
					DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the picture of the chosen answer, counts the answer and, after the delay,
	 * moves on to the next word or ends the session.
	 * 
	 * @param imView
	 * @param indImView
	 * @param delayTime
	 * @param isCorrect
	 * 
	 */
	private final void animate(final ImageView imView, final ImageView indImView, final int delayTime, final boolean isCorrect) {
		// Every tap is counted before any loading, so the score includes repeated wrong taps on
		// the same word.
		try {
			if (isCorrect) {
				correctPressed++;
			} else {
				inCorrectPressed++;
			}
			isBusy = true;
			// The picture is resized to a square of the view's smaller side; for example, a 300 by
			// 240 view gives 240 by 240.
			final int len = Math.min(imView.getWidth(), imView.getHeight());
			// The picture is read from the "VOCAB" folder as "vocab_" plus the tile's tag, and it
			// is decoded on the UI thread before the task starts.
			final Bitmap bitmap = Utils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + imView.getTag()).getAbsolutePath()), len, len);
			new AsyncTask<String, String, String>() {
				boolean hasMoreExercise;

				@Override
				protected void onPreExecute() {
					try {
						imView.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				@Override
				protected void onProgressUpdate(String... progress) {
					try {
						indImView.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... uris) {

					try {
						long startTime = System.currentTimeMillis();
						// After one second the indicator icon is hidden through publishProgress,
						// which runs onProgressUpdate on the UI thread.
						Thread.sleep(1000);
						publishProgress();
						if (isCorrect) {
							// With 10 items and currentIndex at 9, 9 < 9 is false, so the session
							// ends; otherwise the next word's rows are fetched here, off the UI
							// thread.
							hasMoreExercise = currentIndex < items.size() - 1;
							if (hasMoreExercise) {
								currentIndex++;
								incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, items.get(currentIndex).id, 3);
								correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, items.get(currentIndex).id);
							}
						}
						// Only the time left of the total delay is slept. For example, 3000 minus
						// 1200 ms already spent leaves 1800 ms; for a wrong tap, 100 minus about
						// 1000 is negative, so there is no extra sleep.
						long needToSleep = delayTime - (System.currentTimeMillis() - startTime);
						if (needToSleep > 0) {
							Thread.sleep(needToSleep);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (isCorrect) {
							if (hasMoreExercise) {
								// The slot for the next word is drawn the same way as in loadData.
								// showWords then clears isBusy.
								correctWordIndex = (int) (Math.random() * (incorrectData.size() + 1));
								showWords();
							} else {
								// Integer percentage, where 10 correct and 5 incorrect give 1000 /
								// 15 = 66, shown as "66 / 100". The sum is at least 1 because this
								// tap was already counted.
								showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), StringUtils.getStringYourScore(Integer.toString((correctPressed * 100 / (correctPressed + inCorrectPressed))) + " / 100"));
							}
						} else {
							// A wrong tap keeps the same word, with the tapped tile left red and
							// showing its picture, and allows further taps.
							isBusy = false;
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

	public void showAlertMessage(Context context, String title, String message) {
		DialogUtils.showAlertMessage(context, title, message, new DialogUtils.OnDialogButtonClickListener() {

			@Override
			public void onClick(Dialog dialog) {
				// Confirming the score dialog closes this controller through finish().
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// A change to the native factor resizes both the title and the tiles, while a change
			// to the learning factor resizes only the tiles; handleFontSize picks which factor the
			// tiles use.
			if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				factorNative = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNative * textSize3));
				handleFontSize();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				factorLearning = getActivity().getLearningLangFontSizeFactor();
				handleFontSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * One word fetched by loadData; only its id is read to look up the correct word and its
	 * distractors.
	 */
	class ListItem {
		String imageFileName;
		String lable;
		String id;
		
		public ListItem(String imageFileName, String lable, String id) {
			this.imageFileName = imageFileName;
			this.lable = lable;
			this.id = id;
		}
	}
}
