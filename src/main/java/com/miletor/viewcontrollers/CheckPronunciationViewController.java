/*
 * Builds a screen where the user records their own voice and compares it with a lesson audio clip.
 * The constructor finds the views, scales their text by per-category font factors from the
 * activity and prepares a recorder that writes to one fixed file. The buttons unlock in order:
 * record, then stop, then replay. Replay plays the recording and, when it ends, the lesson clip
 * named by the bundle's index, downloading that clip first if needed. Font preference changes
 * rescale only the views tied to the changed factor.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.AudioRecorder;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;

public class CheckPronunciationViewController extends AbstractViewController {

    /**
     * The recording always goes to this file name inside this folder, resolved through
     * FileUtils.getFiftyLangFile, so each new recording overwrites the last.
     */
    public static final String RECORED_FILE_NAME = "output.mp3";

    public static final String RECORED_FOLDER_NAME = "REC";

    /**
     * Base text sizes read once in the constructor; every resize multiplies these bases by the
     * current factor, so changing a factor never compounds an earlier one.
     */
    private float textSize3;

    private float textSize4;

    private float textSizeButtonDefault;

    private Bundle args;

    private View v;

    private View mainViewContainer;

    private View mainView;

    private TextView titleTextView;

    private File outputFile;

    private AudioRecorder audioRecorder;

    /**
     * Kept as a string and only parsed with Integer.parseInt when replay runs; a non-numeric value
     * throws there, which is caught and printed, so no lesson clip plays.
     */
    private String soundFileIndex;

    private TextView topTextView;

    private TextView botomTextView;

    private Button startButton;

    private Button stopButton;

    private Button replayButtom;

    public CheckPronunciationViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
        super(tabRootManager, R.layout.rd_check_pronunciation);

        // An exception at any step ends setup there and is only printed, so views and listeners
        // after that step are left unset.
        try {

            this.textSize3 = getActivity().getTextSize3();

            this.textSize4 = getActivity().getTextSize4();

            this.textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

            float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

            float nativeLangFontSizeFactor = getActivity().getNativeLangFontSizeFactor();

            float learningLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();

            this.args = bundle;

            this.v = getView();

            this.mainViewContainer = this.v.findViewById(R.id.main_view_container);

            this.mainView = this.v.findViewById(R.id.main_view);

            this.titleTextView = (TextView) this.v.findViewById(R.id.title_text_view);

            // Sizes are applied as raw pixels; for example, a base of 40 and a factor of 1.5 give
            // 60 px.
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize3 * otherTextFontSizeFactor);

            this.outputFile = FileUtils.getFiftyLangFile(getActivity(), RECORED_FOLDER_NAME, RECORED_FILE_NAME);

            // Removes any recording left from an earlier visit, so the file only ever holds what
            // is recorded on this screen.
            if (this.outputFile.exists()) {
                this.outputFile.delete();
            }

            // The recorder and processPlayback use the same outputFile, which is how replay finds
            // the user's recording.
            this.audioRecorder = new AudioRecorder(this.outputFile.getAbsolutePath());

            this.soundFileIndex = this.args.getString("KEY_SOUND_FILE_INDEX");

            this.topTextView = (TextView) this.v.findViewById(R.id.top_text_view);

            // The top line uses the learning-language typeface and factor, while the bottom line
            // below uses the native-language ones, matching the keys handled in
            // onSharedPreferenceChanged.
            this.topTextView.setTypeface(Utils.getTypeface(getActivity(),
                    Utils.getLearingLanguageCode()));

            this.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize4 * learningLangFontSizeFactor);

            this.topTextView.setText(this.args.getString("TOP_TEXT"));

            this.botomTextView = (TextView) this.v.findViewById(R.id.text_view_1);

            this.botomTextView.setTypeface(Utils.getTypeface(getActivity(),
                    Utils.getUserNativeLanguageCode()));

            this.botomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize4 * nativeLangFontSizeFactor);

            this.botomTextView.setText(this.args.getString("BOTTOM_TEXT"));

            this.startButton = (Button) this.v.findViewById(R.id.start_button);

            this.stopButton = (Button) this.v.findViewById(R.id.stop_button);

            this.replayButtom = (Button) this.v.findViewById(R.id.replay_button);

            this.startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                    * otherTextFontSizeFactor);

            this.stopButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                    * otherTextFontSizeFactor);

            this.replayButtom.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                    * otherTextFontSizeFactor);

            // Icons are square and three times the default button text dimension; for example, 16
            // px gives 48 × 48 px.
            final int BUTTON_SIZE = getActivity().getResources().getDimensionPixelSize(
                    R.dimen.text_size_button_default) * 3;

            // The resized bitmap goes in the top slot, so each icon is drawn above its button's
            // label.
            this.startButton.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(
                    ImageUtils.getResizeImage(
                            BitmapFactory.decodeResource(getActivity().getResources(),
                                    R.drawable.icon_record), BUTTON_SIZE, BUTTON_SIZE)), null, null);

            this.stopButton.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(
                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity()
                            .getResources(),
                            R.drawable.icon_stop), BUTTON_SIZE, BUTTON_SIZE)), null, null);

            this.replayButtom.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(
                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity()
                            .getResources(),
                            R.drawable.icon_play), BUTTON_SIZE, BUTTON_SIZE)), null, null);

            // Only the record button starts enabled; stop and replay unlock in order as each
            // earlier step succeeds.
            this.stopButton.setEnabled(false);

            this.replayButtom.setEnabled(false);

            this.startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Disabled before starting so a second tap cannot start the recorder
                        // twice; if start throws, it is enabled again and stop stays disabled.
                        startButton.setEnabled(false);

                        audioRecorder.start();

                        stopButton.setEnabled(true);
                    } catch (Exception e) {
                        startButton.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            });

            this.stopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // Replay is enabled only after stop returns normally, so it never opens
                        // while a recording is still in progress.
                        stopButton.setEnabled(false);

                        audioRecorder.stop();

                        replayButtom.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            this.replayButtom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Stop is disabled again so it cannot be pressed during playback.
                        stopButton.setEnabled(false);
                        processPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the two layout weights from integer resources, which can differ by configuration
     * qualifier, so the container and main view take the proportions defined for the new
     * orientation. Both casts assume a LinearLayout parent; any failure is caught and printed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {

            LinearLayout.LayoutParams linearLayoutParamsTemp = (LinearLayout.LayoutParams)
                    this.mainViewContainer.getLayoutParams();

            linearLayoutParamsTemp.weight = getResources().getInteger(R.integer.flash_card_hori);

            this.mainViewContainer.setLayoutParams(linearLayoutParamsTemp);

            linearLayoutParamsTemp = (LinearLayout.LayoutParams)
                    this.mainView.getLayoutParams();

            linearLayoutParamsTemp.weight = getResources().getInteger(R.integer.flash_card_verti);

            this.mainView.setLayoutParams(linearLayoutParamsTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the user's recording first and, from its completion callback, the lesson clip, so the
     * two are heard back to back. Replay is enabled again only when the lesson clip finishes
     * playing.
     */
    private void processPlayback() {

        try {

            Utils.playFile(outputFile, getActivity(), new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    try {
                        // One listener is shared by the local and downloaded paths, so both
                        // re-enable replay the same way when the lesson clip ends.
                        final MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // Replay is re-enabled only when the player passed in is non-null.
                                if (mp != null) {
                                    try {
                                        replayButtom.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        final int fIndex = Integer.parseInt(soundFileIndex);

                        final File file = FileUtils.getLocalFile(getActivity(), fIndex);

                        // A missing file, or an empty one such as a zero-byte file left by a
                        // failed download, is treated as absent and fetched again.
                        if (!file.exists() || (file.exists() && (file.length() <= 0))) {
                            // When the device is offline, only a message is shown, nothing plays
                            // and replay stays as it is.
                            if (Utils.isDeviceOnline(getActivity())) {

                                DialogUtils.showToast(getActivity(),
                                        String.format(getString(R.string.downloading),
                                                getString(R.string.audio_file)),
                                        Toast.LENGTH_SHORT);

                                // The download URL and the local file are both derived from the
                                // same index, so a successful download lands where the next replay
                                // checks first.
                                final String url = FileUtils.getLessonFileURL(fIndex);

                                final DownloadCompleteListener dcl = new DownloadCompleteListener() {

                                    @Override
                                    public void exception(Exception exception) {
                                        // On a failed download only a toast is shown; the
                                        // completion listener never runs, so replay is not
                                        // re-enabled along this path.
                                        DialogUtils.showToast(getActivity(), StringUtils
                                                .getStringServerDown(), Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void success() {

                                        // After a successful download, the file is played with the
                                        // same completion listener as the local case.
                                        Utils.playFile(file, getActivity(), ocl);
                                    }
                                };

                                FileUtils.downloadFile(getActivity(), file, dcl, url);
                            } else {

                                DialogUtils.showToast(getActivity(),
                                        getString(R.string.message_go_online), Toast.LENGTH_LONG);
                            }
                        } else {

                            Utils.playFile(file, getActivity(), ocl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the changed key against the three font-factor keys, reads only that factor again and
     * reapplies it to its views; any other key is ignored. For example, moving the native factor
     * from 1.2 back to 1.0 returns the bottom text to textSize4 exactly.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {

            // Button labels and the title share the "others" factor, so all four are updated
            // together.
            if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

                final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

                this.startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                        * otherTextFontSizeFactor);

                this.stopButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                        * otherTextFontSizeFactor);

                this.replayButtom.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                        * otherTextFontSizeFactor);

                this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize3 * otherTextFontSizeFactor);
            } else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {

                final float nativeLangFontSizeFactor = getActivity().getNativeLangFontSizeFactor();

                this.botomTextView
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize4 * nativeLangFontSizeFactor);
            } else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {

                final float learningLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();

                this.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize4 * learningLangFontSizeFactor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
