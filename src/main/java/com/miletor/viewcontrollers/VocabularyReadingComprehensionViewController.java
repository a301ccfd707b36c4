/*
 * Runs a four-choice vocabulary quiz: a prompt word in one language is shown and the user taps the
 * tile holding its translation in the other. loadData fetches up to ten prompt words and the first
 * word's options off the main thread. showWords fills the tiles with the correct option in a
 * random slot, onClick marks the tapped tile, and animate reveals its picture, scores the tap and,
 * after a correct pick, loads the next word or shows the score. isBusy, currentIndex, the score
 * counters and the option data are shared by these steps and their background tasks, and
 * switchLanguage swaps the languages and restarts the session.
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
import android.widget.LinearLayout;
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

/**
 * Handles taps on the four answer tiles itself through onClick; the switch and sound buttons get
 * their own listeners in the constructor.
 */
public class VocabularyReadingComprehensionViewController extends AbstractViewController implements View.OnClickListener {
    /**
     * Slot, 0 to 3, that holds the correct option for the current prompt; it is drawn in loadData
     * and animate, read by showWords to place the answer and read by onClick to judge a tap.
     */
    private int correctWordIndex;
    /**
     * Counts of correct and wrong taps in the current session, reset by loadData and used for the
     * final score; each wrong tap counts, so one word can add several misses.
     */
    private int correctPressed;
    private int inCorrectPressed;
    /**
     * True while a tapped tile is being revealed, and onClick ignores every tap while it is set;
     * animate sets it, and showWords clears it, or animate's task does after a wrong tap once its
     * delay ends.
     */
    private boolean isBusy;
    /**
     * Three wrong options for the current prompt, each row read as id at index 0, text at 1 and
     * image file name at 2, the same layout as correctData.
     */
    private List<String[]> incorrectData;
    private String[] correctData;
    /**
     * Prompt words for the session, filled on a background thread by loadData.
     */
    private Vector<ListItem> items = new Vector<ListItem>();
    private TextView titleTextView = null;
    /**
     * Index into items of the prompt on screen; only animate advances it, after a correct pick, so
     * a missed word stays until it is answered.
     */
    private int currentIndex;
    private TextView wordView = null;
    /**
     * Word id shown in each tile, slot by slot, used to build the audio file name for the tapped
     * tile.
     */
    private final String[] ids = new String[4];

    private String topicId;
    private Bundle args;

    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout3;
    private RelativeLayout relativeLayout4;

    private View container1;
    private View container2;
    private View container3;
    private View container4;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;

    private ImageView indImgView1;
    private ImageView indImgView2;
    private ImageView indImgView3;
    private ImageView indImgView4;

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    private float textSize2;
    private float textSize3;
    private float textSize4;
    private float textSize5;

    /**
     * Multipliers applied to the base text sizes, one for text in the user's native language and
     * one for the learning language.
     */
    private float factorNative;
    private float factorLearning;

    private Button soundToggleButton;

    private View mainView;
    private View mainViewContainer;

    private String languageCode1;
    private String languageCode2;
    private String soundFileFormat;

    /**
     * isAudioAvailable tells whether the current answer language is listed in
     * Constants.VOCABULARY_AUDIOS; isPlayingMode is the user's sound toggle, and audio plays only
     * when both are true.
     */
    private boolean isAudioAvailable;
    private boolean isPlayingMode;

    private Typeface typeface1;
    private Typeface typeface2;

    /**
     * Reads text sizes and font factors from the activity and the topic id and name from args,
     * binds all views and wires listeners, then sets the sound mode and starts loading. An
     * exception at any step is printed and the remaining steps are skipped.
     */
    public VocabularyReadingComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
        super(tabRootManager, R.layout.rd_vocabulary_reading_comrehension);

        try {
            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();
            textSize4 = getActivity().getTextSize4();
            textSize5 = getActivity().getTextSize5();

            getActivity().getOtherTextFontSizeFactor();
            factorNative = getActivity().getNativeLangFontSizeFactor();
            factorLearning = getActivity().getLearningLangFontSizeFactor();

            this.args = args;
            // args is expected to hold "KEY_TOPICS_ID" and "KEY_TOPICS_NAME"; the id scopes every
            // database query in this controller.
            topicId = this.args.getString("KEY_TOPICS_ID");
            relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
            relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
            relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
            relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);

            container1 = (View) findViewById(R.id.cont_inner_1);
            container2 = (View) findViewById(R.id.cont_inner_2);
            container3 = (View) findViewById(R.id.cont_inner_3);
            container4 = (View) findViewById(R.id.cont_inner_4);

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

            mainView = findViewById(R.id.main_view);
            mainViewContainer = findViewById(R.id.main_view_container);

            relativeLayout1.setOnClickListener(this);
            relativeLayout2.setOnClickListener(this);
            relativeLayout3.setOnClickListener(this);
            relativeLayout4.setOnClickListener(this);

            titleTextView = (TextView) findViewById(R.id.title_text_view);
            wordView = (TextView) findViewById(R.id.word_view);
            titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize3);

            String nativeLanguageCode = Utils.getUserNativeLanguageCode();
            // The title is sized with the native factor, and for these native-language codes it
            // also gets the typeface from Utils.getTypeface().
            if ("KA".equals(nativeLanguageCode) || "HI".equals(nativeLanguageCode)
                    || "AR".equals(nativeLanguageCode) || "FA".equals(nativeLanguageCode)
                    || "UR".equals(nativeLanguageCode) || "HE".equals(nativeLanguageCode)
                    || "MR".equals(nativeLanguageCode) || "TE".equals(nativeLanguageCode)
                    || "BN".equals(nativeLanguageCode) || "TH".equals(nativeLanguageCode)) {
                titleTextView.setTypeface(Utils.getTypeface());
            }

            // At the start languageCode1 is the native language, on the prompt side, and
            // languageCode2 the learning language, on the answer side; switchLanguage swaps them.
            languageCode1 = Utils.getUserNativeLanguageCode();
            languageCode2 = Utils.getLearingLanguageCode();
            // The file name is built from the answer-side code followed by a four-digit,
            // zero-padded word id; for code "DE" and id 12 it yields "DEvocab_0012.mp3".
            soundFileFormat = languageCode2 + "vocab_%04d.mp3";
            isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);
            typeface1 = Utils.getTypeface(getActivity(), languageCode1);
            typeface2 = Utils.getTypeface(getActivity(), languageCode2);

            findViewById(R.id.button_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switchLanguage();
                }
            });

            soundToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without audio for the answer language the toggle never turns on, and a
                    // notice is shown instead.
                    if (isAudioAvailable) {
                        isPlayingMode = !isPlayingMode;
                        handleMode();
                    } else {
                        DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
                    }
                }
            });

            // Sound starts on exactly when audio exists for the answer language; handleMode then
            // paints the button to match before the first load.
            isPlayingMode = isAudioAvailable;
            handleMode();
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies layout weights from integer resources, which resolve against the new
     * configuration, so orientation-specific values take effect without rebuilding the view. The
     * four tile containers all get the same vertical weight and the four picture views the same
     * horizontal weight. The casts rely on each view sitting in a LinearLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration arg0) {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
            layoutParams.weight = getResources().getInteger(R.integer.vocab_comp_hori);
            mainViewContainer.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            layoutParams.weight = getResources().getInteger(R.integer.list_verti);
            mainView.setLayoutParams(layoutParams);

            int vertWeight = getResources().getInteger(R.integer.vocab_icon_verti);
            int horiWeight = getResources().getInteger(R.integer.vocab_icon_hori);

            layoutParams = (LinearLayout.LayoutParams) container1.getLayoutParams();
            layoutParams.weight = vertWeight;
            container1.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) container2.getLayoutParams();
            layoutParams.weight = vertWeight;
            container2.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) container3.getLayoutParams();
            layoutParams.weight = vertWeight;
            container3.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) container4.getLayoutParams();
            layoutParams.weight = vertWeight;
            container4.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView1.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView2.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView3.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView4.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the prompt and answer languages, recomputes fonts, the audio file format and audio
     * availability, then reloads, which resets the position and both counters. Sound is forced off
     * when the new answer language has no audio, but it is not switched back on when audio becomes
     * available.
     */
    private void switchLanguage() {
        try {
            String code = languageCode1;

            languageCode1 = languageCode2;
            languageCode2 = code;

            typeface1 = Utils.getTypeface(getActivity(), languageCode1);
            typeface2 = Utils.getTypeface(getActivity(), languageCode2);
            soundFileFormat = languageCode2 + "vocab_%04d.mp3";
            isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);

            if (!isAudioAvailable) {
                isPlayingMode = false;
                handleMode();
            }

            loadData();
            DialogUtils.showToast(getActivity(), StringUtils.getStringLanguageSwitched(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes text by the language it shows: when languageCode1 is the native language, the prompt
     * uses the native factor and the tiles the learning factor, and after a switch the factors
     * trade places. The prompt always uses textSize4 as its base and the tiles textSize2.
     */
    private void handleFontSize() {
        try {
            if (languageCode1.equals(Utils.getUserNativeLanguageCode())) {
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize4);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
            } else {
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize4);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new session. onPreExecute runs on the UI thread and clears the views, applies fonts
     * and sizes and resets position and scores before the query runs; items is cleared there so
     * the refill in doInBackground does not add to the previous session's words.
     */
    private void loadData() {
        try {
            new AsyncTask<String, String, String>() {
                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected void onPreExecute() {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();

                    currentIndex = 0;
                    correctPressed = 0;
                    inCorrectPressed = 0;

                    wordView.setText("");
                    textView1.setText("");
                    textView2.setText("");
                    textView3.setText("");
                    textView4.setText("");

                    wordView.setTypeface(typeface1);
                    textView1.setTypeface(typeface2);
                    textView2.setTypeface(typeface2);
                    textView3.setTypeface(typeface2);
                    textView4.setTypeface(typeface2);
                    handleFontSize();

                    items.clear();
                }

                protected String doInBackground(String... params) {
                    try {
                        // Fetches up to ten random prompt words in languageCode1; each row's
                        // entries at index 2, 1 and 0 become the item's image file name, text and
                        // id.
                        List<String[]> wordsToReturn = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode1, 10);

                        for (int i = 0; i < wordsToReturn.size(); i++) {
                            items.add(new ListItem(wordsToReturn.get(i)[2], wordsToReturn.get(i)[1], wordsToReturn.get(i)[0]));
                        }

                        // Options are fetched only when a prompt word exists: three random rows in
                        // the answer language, queried with the current word's id, plus that
                        // word's own row.
                        if (items.size() > 0) {
                            incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, items.get(currentIndex).id, 3);
                            correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, items.get(currentIndex).id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(String result) {
                    try {
                        // The spinner is dismissed before either branch, so an empty topic does
                        // not leave it on screen.
                        spinnerProgressDialog.dismiss();

                        // An empty topic disables all four tiles and shows a notice, leaving
                        // nothing to answer.
                        if (items.size() == 0) {
                            relativeLayout1.setEnabled(false);
                            relativeLayout2.setEnabled(false);
                            relativeLayout3.setEnabled(false);
                            relativeLayout4.setEnabled(false);

                            DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
                            return;
                        }

                        relativeLayout1.setEnabled(true);
                        relativeLayout2.setEnabled(true);
                        relativeLayout3.setEnabled(true);
                        relativeLayout4.setEnabled(true);

                        wordView.setText(items.get(currentIndex).lable);
                        // Picks a slot from 0 to the number of wrong options; with three of them a
                        // random 0.6 gives (int)(4 × 0.6) = 2, so the answer goes to the third
                        // tile.
                        correctWordIndex = (int) ((1 + incorrectData.size()) * Math.random());
                        showWords();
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
     * Resets the four tiles to the unanswered look, fills them with the correct option in slot 0
     * and the wrong ones in slots 1 to 3, then swaps the correct one into correctWordIndex. It
     * reads three rows from incorrectData and clears isBusy at the end so taps are accepted again.
     */
    private void showWords() {
        try {
            relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
            relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
            relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
            relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);

            imageView1.setImageBitmap(null);
            imageView2.setImageBitmap(null);
            imageView3.setImageBitmap(null);
            imageView4.setImageBitmap(null);

            indImgView1.setVisibility(View.VISIBLE);
            indImgView2.setVisibility(View.VISIBLE);
            indImgView3.setVisibility(View.VISIBLE);
            indImgView4.setVisibility(View.VISIBLE);

            indImgView1.setImageResource(R.drawable.icon_question);
            indImgView2.setImageResource(R.drawable.icon_question);
            indImgView3.setImageResource(R.drawable.icon_question);
            indImgView4.setImageResource(R.drawable.icon_question);

            indImgView1.setVisibility(View.VISIBLE);
            indImgView2.setVisibility(View.VISIBLE);
            indImgView3.setVisibility(View.VISIBLE);
            indImgView4.setVisibility(View.VISIBLE);

            wordView.setTextColor(0xFFFF0000);
            textView1.setTextColor(0xFF000000);
            textView2.setTextColor(0xFF000000);
            textView3.setTextColor(0xFF000000);
            textView4.setTextColor(0xFF000000);

            // The text, image tag and id of each slot move together, since onClick, animate and
            // the audio lookup all read them by slot.
            textView1.setText(correctData[1]);
            textView2.setText(incorrectData.get(0)[1]);
            textView3.setText(incorrectData.get(1)[1]);
            textView4.setText(incorrectData.get(2)[1]);

            imageView1.setTag(correctData[2]);
            imageView2.setTag(incorrectData.get(0)[2]);
            imageView3.setTag(incorrectData.get(1)[2]);
            imageView4.setTag(incorrectData.get(2)[2]);

            ids[0] = correctData[0];
            ids[1] = incorrectData.get(0)[0];
            ids[2] = incorrectData.get(1)[0];
            ids[3] = incorrectData.get(2)[0];

            // Swap the correct answer from the first slot into the randomly chosen one
            switch (correctWordIndex) {
                case 0:
                    // Do nothing
                    break;
                // Each case trades slot 0 with the chosen slot k, so wrong option k - 1 lands in
                // the first tile and the answer in slot k, while the other two slots keep their
                // wrong options.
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

            isBusy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only repaints the sound button to match isPlayingMode; callers change the flag first.
     */
    private void handleMode() {
        try {
            if (isPlayingMode) {
                soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
            } else {
                soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Judges a tap on one of the four tiles against correctWordIndex, first playing that slot's
     * audio when sound is on and available. Either way the tile's text turns white and animate
     * reveals its picture, with a total delay of 3000 ms after a correct pick and 100 ms after a
     * wrong one.
     */
    @Override
    public void onClick(View view) {
        boolean correct = true;

        try {
            if (!isBusy) {
                switch (view.getId()) {
                    case R.id.relative_layout_1:
                        if (isAudioAvailable && isPlayingMode) {
                            // The id parsed from ids[0] fills the file format; a non-numeric id
                            // throws here, and the catch below drops the tap before it is judged.
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(ids[0]))), getActivity(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Do nothing
                                }
                            });
                        }

                        correct = 0 == correctWordIndex;

                        if (correct) {
                            // Only a correct pick turns the prompt green; a wrong one leaves it
                            // red, and the user can try another tile.
                            wordView.setTextColor(0xFF009900);
                            indImgView1.setImageResource(R.drawable.icon_yes);
                            relativeLayout1.setBackgroundResource(R.drawable.green_background);
                        } else {
                            indImgView1.setImageResource(R.drawable.icon_no);
                            relativeLayout1.setBackgroundResource(R.drawable.red_background);
                        }

                        textView1.setTextColor(0xFFFFFFFF);
                        animate(imageView1, indImgView1, correct ? 3000 : 100, correct);
                        break;
                    case R.id.relative_layout_2:
                        if (isAudioAvailable && isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(ids[1]))), getActivity(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Do nothing
                                }
                            });
                        }

                        correct = 1 == correctWordIndex;

                        if (correct) {
                            wordView.setTextColor(0xFF009900);
                            indImgView2.setImageResource(R.drawable.icon_yes);
                            relativeLayout2.setBackgroundResource(R.drawable.green_background);
                        } else {
                            indImgView2.setImageResource(R.drawable.icon_no);
                            relativeLayout2.setBackgroundResource(R.drawable.red_background);
                        }

                        textView2.setTextColor(0xFFFFFFFF);
                        animate(imageView2, indImgView2, correct ? 3000 : 100, correct);
                        break;
                    case R.id.relative_layout_3:
                        if (isAudioAvailable && isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(ids[2]))), getActivity(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Do nothing
                                }
                            });
                        }

                        correct = 2 == correctWordIndex;

                        if (correct) {
                            wordView.setTextColor(0xFF009900);
                            indImgView3.setImageResource(R.drawable.icon_yes);
                            relativeLayout3.setBackgroundResource(R.drawable.green_background);
                        } else {
                            indImgView3.setImageResource(R.drawable.icon_no);
                            relativeLayout3.setBackgroundResource(R.drawable.red_background);
                        }

                        textView3.setTextColor(0xFFFFFFFF);
                        animate(imageView3, indImgView3, correct ? 3000 : 100, correct);
                        break;
                    case R.id.relative_layout_4:
                        if (isAudioAvailable && isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(ids[3]))), getActivity(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Do nothing
                                }
                            });
                        }

                        correct = 3 == correctWordIndex;

                        if (correct) {
                            wordView.setTextColor(0xFF009900);
                            indImgView4.setImageResource(R.drawable.icon_yes);
                            relativeLayout4.setBackgroundResource(R.drawable.green_background);
                        } else {
                            indImgView4.setImageResource(R.drawable.icon_no);
                            relativeLayout4.setBackgroundResource(R.drawable.red_background);
                        }

                        textView4.setTextColor(0xFFFFFFFF);
                        animate(imageView4, indImgView4, correct ? 3000 : 100, correct);
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the answer, blocks further taps and shows the tapped option's picture, decoded on the
     * UI thread and scaled to the smaller side of the picture view. A background task then waits,
     * hides the indicator icon after one second and, after a correct pick, fetches the next word's
     * options before the rest of delayTime runs out.
     */
    private final void animate(ImageView image, ImageView indicator, int delayTime, boolean isCorrect) {
        try {
            if (isCorrect) {
                correctPressed++;
            } else {
                inCorrectPressed++;
            }

            isBusy = true;
            int len = Math.min(image.getWidth(), image.getHeight());
            // The picture file is "vocab_" followed by the image tag that showWords set, looked up
            // through FileUtils.getFiftyLangFile under "VOCAB".
            Bitmap bitmap = Utils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + image.getTag()).getAbsolutePath()), len, len);

            new AsyncTask<String, String, String>() {
                // Set on the background thread and read in onPostExecute; it stays false after a
                // wrong pick.
                boolean hasMoreExercise;

                @Override
                protected void onPreExecute() {
                    try {
                        image.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onProgressUpdate(String... progress) {
                    try {
                        indicator.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        long time = System.currentTimeMillis();
                        Thread.sleep(1000L);
                        // publishProgress with no values just triggers onProgressUpdate on the UI
                        // thread, which hides the indicator one second after the tap.
                        publishProgress();

                        if (isCorrect) {
                            // True while another word follows the current one; with ten items, a
                            // correct pick on index 9 ends the session.
                            hasMoreExercise = currentIndex < items.size() - 1;

                            if (hasMoreExercise) {
                                currentIndex++;
                                incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, items.get(currentIndex).id, 3);
                                correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, items.get(currentIndex).id);
                            }
                        }

                        // Sleeps only what is left of delayTime after the fixed second and the
                        // queries; 3000 ms with 1200 ms already spent leaves 1800 ms, while a
                        // wrong pick's 100 ms is already passed, so there is no second sleep.
                        time = delayTime - (System.currentTimeMillis() - time);

                        if (time > 0) {
                            Thread.sleep(time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(String result) {
                    try {
                        // After the last correct pick isBusy stays set, so the tiles stay locked
                        // while the score dialog is open.
                        if (isCorrect) {
                            if (hasMoreExercise) {
                                wordView.setText(items.get(currentIndex).lable);
                                correctWordIndex = (int) ((1 + incorrectData.size()) * Math.random());
                                showWords();
                            } else {
                                // The score is the integer percentage of correct taps over all
                                // taps; 10 correct and 5 wrong give 1000 / 15 = 66. The sum is at
                                // least one here because this pick was just counted.
                                showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), StringUtils.getStringYourScore(Integer.toString((correctPressed * 100) / (correctPressed + inCorrectPressed)) + " / 100"));
                            }
                        } else {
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

    /**
     * Shows the session-end dialog; its button dismisses the dialog and closes this controller.
     */
    public void showAlertMessage(Context ctx, String title, String message) {
        DialogUtils.showAlertMessage(ctx, title, message, new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                VocabularyReadingComprehensionViewController.this.finish();

            }
        });
    }

    /**
     * Reacts only to the two font-factor keys. The native factor also resizes the title, which
     * always uses it, and both keys re-run handleFontSize so the prompt and tiles follow the
     * current language direction.
     */
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
                factorNative = getActivity().getNativeLangFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize3);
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
     * One prompt word with its image file name, display text and id; the id is used to fetch that
     * word's answer options.
     */
    class ListItem {
        String imageFileName;
        String lable;
        String id;

        public ListItem(String name, String txt, String id) {
            imageFileName = name;
            lable = txt;
            this.id = id;
        }
    }

}
