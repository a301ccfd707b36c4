/*
 * Drives the catch-the-word settings screen. It hands its layout id to the base class, looks up
 * the widgets from getView(), seeds two spinners, a checkbox and a seek bar from shared
 * preferences, and writes user changes back under the public keys declared here. Spinner and
 * checkbox changes are stored at once, while the round count shown beside the seek bar is stored
 * only when the save button is pressed. Text sizes come from the hosting activity, scaled by a
 * font factor, and are applied again when that factor's preference changes. On destroy, the game
 * controller passed in is reset.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.zh.R;

/**
 * Relies on getActivity() returning an activity that offers the text size and font factor getters
 * used below.
 */
public class CatchTheWordPreferencesViewController extends AbstractViewController {

    /**
     * Preference key for the top view spinner index, which is one of SHOW_BOTH_IMAGE_AND_TEXT,
     * SHOW_ONLY_IMAGE or SHOW_ONLY_TEXT, in the same order as the options array built in the
     * constructor.
     */
    public static final String KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS = "KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS";

    public static final String KEY_CATCH_THE_WORD_SOUND_OPTION = "KEY_CATCH_THE_WORD_SOUND_OPTION";

    /**
     * Preference key for the language spinner index, THE_LANGUAGE_I_LEARN or THE_LANGUAGE_I_SPEAK,
     * matching the order of the languageOptions array.
     */
    public static final String KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS = "KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS";

    public static final int SHOW_BOTH_IMAGE_AND_TEXT = 0;

    public static final int SHOW_ONLY_IMAGE = 1;

    public static final int SHOW_ONLY_TEXT = 2;

    public static final int THE_LANGUAGE_I_LEARN = 0;

    public static final int THE_LANGUAGE_I_SPEAK = 1;

    public static final int DEFAULT_THE_WORD_TOP_VIEW_OPTION = 0;

    public static final int DEFAULT_LANGUAGE = 0;

    public static final boolean DEFAULT_CATCH_THE_WORD_SOUND_OPTION = true;

    /**
     * Preference key for the round count, written only by the save button.
     */
    public static final String NUMBER_OF_ROUNDS_KEY = "KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY";

    public static final int DEFAULT_NUMBER_OF_ROUNDS = 3;

    /**
     * The stored round count is clamped to MINIMUM..MAXIMUM, and the seek bar spans (5 - 2) * 10 =
     * 30 progress units across this range.
     */
    public static final int MINIMUM_NUMBER_OF_ROUNDS = 2;

    public static final int MAXIMUM_NUMBER_OF_ROUNDS = 5;

    public static final int DEFAULT_NUMBER_OF_OPTIONS = 3;

    public static final int MINIMUM_NUMBER_OF_OPTIONS = 2;

    public static final int MAXIMUM_NUMBER_OF_OPTIONS = 4;

    private View rootView;

    private TextView titleTextView;

    private TextView showingOptionTitle;

    private TextView languageOptionTitle;

    private TextView tvEnableSound;

    private Spinner spinnerShowingOption;

    /**
     * Last stored top view index, compared against each selection so an unchanged index is not
     * written again.
     */
    private int currentOption;

    private Spinner spinnerLanguageOption;

    private int currentLanguage;

    private CheckBox checkboxEnableSound;

    /**
     * Read once to seed the checkbox; the change listener writes the preference directly and does
     * not update this field.
     */
    private boolean isSoundEnable;

    /**
     * Base pixel sizes are read once from the activity and multiplied by the current font factor
     * each time they are applied, so repeated factor changes never compound.
     */
    private float textSize2;

    private float textSize3;

    private float textSize6;

    private float textSizeButtonDefault;

    private float textSizeTextViewDefault;

    private TextView numberOfRoundTitle;

    private SeekBar seekBarNumberOfRounds;

    private TextView currentValueNumberOfRounds;

    private TextView minValueNumberOfRounds;

    private TextView maxValueNumberOfRounds;

    /**
     * Clamped stored round count, used only to seed the seek bar and its label.
     */
    private int numberOfRounds;

    private Button buttonNumberOfRounds;

    /**
     * Game controller reset in onDestroy.
     */
    private CatchTheWordViewController ctwvc;

    /**
     * Rounds per snap position; each position spans numberOfRoundsStepSize * 10 seek bar units.
     */
    private int numberOfRoundsStepSize = 1;

    public CatchTheWordPreferencesViewController(AbstractTabRootManager tabRootManager,
            CatchTheWordViewController ctwvc) {
        // The layout id given here is what getView() below is expected to hold.
        super(tabRootManager, R.layout.rd_catch_the_word_settings);

        // All setup runs in one try, so an exception is printed and every later step is skipped,
        // leaving later fields null and their widgets without listeners.
        try {

            this.ctwvc = ctwvc;

            this.textSize3 = getActivity().getTextSize3();

            this.textSize2 = getActivity().getTextSize2();

            this.textSize6 = getActivity().getTextSize6();

            this.textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

            this.textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();

            float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

            this.rootView = getView();

            this.titleTextView = (TextView) this.rootView.findViewById(R.id.title_text_view);

            this.showingOptionTitle = (TextView) this.rootView.findViewById(R.id.tv_falling_view_option);

            this.languageOptionTitle = (TextView) this.rootView.findViewById(R.id.tv_language_option);

            this.numberOfRoundTitle = (TextView) this.rootView.findViewById(R.id.label_number_of_rounds);

            this.tvEnableSound = (TextView) this.rootView.findViewById(R.id.tv_enable_sound);

            /* Showing option */
            this.spinnerShowingOption = (Spinner) this.rootView.findViewById(R.id.spinner_falling_view_option);

            // The stored index is used directly as the spinner position, so it has to stay within
            // 0..2 of the options array.
            this.currentOption = this.getSharedPreferences().getInt(KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS,
                    DEFAULT_THE_WORD_TOP_VIEW_OPTION);

            String options[] = { getString(R.string.show_image_and_text), getString(R.string.show_only_image),
                    getString(R.string.show_only_text) };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, options);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.spinnerShowingOption.setAdapter(adapter);

            this.spinnerShowingOption.setSelection(this.currentOption);

            this.spinnerShowingOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    try {
                        // A spinner also reports the selection it starts with; comparing against
                        // currentOption keeps that callback, and reselecting the same item, from
                        // writing anything.
                        if (arg2 != currentOption) {

                            currentOption = arg2;

                            // SharedPreferences commit writes synchronously and returns a success
                            // flag, which is ignored here.
                            getSharedPreferences().edit().putInt(KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS, arg2).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /* Language option */
            this.spinnerLanguageOption = (Spinner) this.rootView.findViewById(R.id.spinner_language_option);

            this.currentLanguage = this.getSharedPreferences().getInt(KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS,
                    DEFAULT_LANGUAGE);

            String languageOptions[] = { getString(R.string.the_language_i_learn),
                    getString(R.string.the_language_i_speak) };

            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, languageOptions);

            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.spinnerLanguageOption.setAdapter(languageAdapter);

            this.spinnerLanguageOption.setSelection(this.currentLanguage);

            this.spinnerLanguageOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    try {
                        // Same guard as the top view spinner: only a selection that differs from
                        // the stored language index is written.
                        if (arg2 != currentLanguage) {

                            currentLanguage = arg2;

                            getSharedPreferences().edit().putInt(KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS, arg2).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Enable sound
            this.checkboxEnableSound = (CheckBox) this.rootView.findViewById(R.id.checkbox_enable_sound);

            this.isSoundEnable = this.getSharedPreferences().getBoolean(KEY_CATCH_THE_WORD_SOUND_OPTION,
                    DEFAULT_CATCH_THE_WORD_SOUND_OPTION);

            // The checked state is set before the listener is attached, so seeding the checkbox
            // from preferences does not trigger a write.
            this.checkboxEnableSound.setChecked(this.isSoundEnable);

            this.checkboxEnableSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle is stored immediately, with no comparison against the loaded
                    // value.
                    getSharedPreferences().edit().putBoolean(KEY_CATCH_THE_WORD_SOUND_OPTION, isChecked).commit();
                }
            });

            this.seekBarNumberOfRounds = (SeekBar) this.rootView.findViewById(R.id.seek_bar_number_of_rounds);

            this.currentValueNumberOfRounds = (TextView) this.rootView.findViewById(R.id.current_value_number_of_rounds);

            this.minValueNumberOfRounds = (TextView) this.rootView.findViewById(R.id.min_value_number_of_rounds);

            this.maxValueNumberOfRounds = (TextView) this.rootView.findViewById(R.id.max_value_number_of_rounds);

            this.numberOfRounds = this.getSharedPreferences().getInt(NUMBER_OF_ROUNDS_KEY, DEFAULT_NUMBER_OF_ROUNDS);

            // Clamps into range: a stored 7 becomes 5 and a stored 0 becomes 2.
            this.numberOfRounds = Math.max(MINIMUM_NUMBER_OF_ROUNDS, this.numberOfRounds);

            this.numberOfRounds = Math.min(MAXIMUM_NUMBER_OF_ROUNDS, this.numberOfRounds);

            this.minValueNumberOfRounds.setText(Integer.toString(MINIMUM_NUMBER_OF_ROUNDS));

            this.maxValueNumberOfRounds.setText(Integer.toString(MAXIMUM_NUMBER_OF_ROUNDS));

            this.currentValueNumberOfRounds.setText(Integer.toString(this.numberOfRounds));

            // Ten progress units per round lets the thumb move smoothly before it snaps to a whole
            // round on release.
            this.seekBarNumberOfRounds.setMax(30);

            // Maps rounds to progress, for example 3 rounds gives (3 - 2) * 10 = 10.
            this.seekBarNumberOfRounds.setProgress((this.numberOfRounds - MINIMUM_NUMBER_OF_ROUNDS) * 10);

            this.seekBarNumberOfRounds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seek) {

                    // Snaps the thumb on release: progress 17 gives 1.7, rounded to 2, so progress
                    // becomes 20 while the label already shows 4.
                    int temp = Math.round(seek.getProgress()
                            / (numberOfRoundsStepSize * 10f)) * numberOfRoundsStepSize;

                    // This setProgress fires onProgressChanged again with the snapped value, which
                    // yields the same label.
                    seek.setProgress((temp * 10));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

                    // Converts raw progress into rounds above the minimum: progress 14 gives 1 and
                    // label 3, and progress 15 gives Math.round(1.5f) = 2 and label 4. Dragging
                    // only updates the label; nothing is stored.
                    int temp = Math.round(progress
                            / (numberOfRoundsStepSize * 10f)) * numberOfRoundsStepSize;

                    currentValueNumberOfRounds.setText(Integer.toString(temp +
                            MINIMUM_NUMBER_OF_ROUNDS));
                }
            });

            this.buttonNumberOfRounds = (Button) this.rootView.findViewById(R.id.button_save_number_of_rounds);

            this.buttonNumberOfRounds.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The value stored is parsed back from the label text rather than taken from
                    // the seek bar. The label only ever shows the clamped start value or a value
                    // derived from progress 0..30, so it stays within 2..5.
                    getSharedPreferences()
                            .edit()
                            .putInt(
                                    NUMBER_OF_ROUNDS_KEY,
                                    Integer.parseInt(currentValueNumberOfRounds.getText().toString()))
                            .commit();
                }
            });

            // Sizes are raw pixels of base size times factor: textSize3 for the title, textSize2
            // for section labels, textSize6 for the current round value, and the default sizes for
            // the min and max labels and the button.
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize3 * otherTextFontSizeFactor);

            this.showingOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2 * otherTextFontSizeFactor);

            this.languageOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2 * otherTextFontSizeFactor);

            this.tvEnableSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2 * otherTextFontSizeFactor);

            this.numberOfRoundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2 * otherTextFontSizeFactor);

            this.currentValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize6
                    * otherTextFontSizeFactor);

            this.minValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeTextViewDefault
                    * otherTextFontSizeFactor);

            this.maxValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeTextViewDefault
                    * otherTextFontSizeFactor);

            this.buttonNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                    * otherTextFontSizeFactor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Resets the game controller after the base teardown; any exception is printed so
            // destruction still completes.
            this.ctwvc.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Reacts only to the font factor key, read again from the activity, and reapplies the
            // same size pairings as the constructor; keys written by this screen are ignored here.
            if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

                final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

                this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize3
                        * otherTextFontSizeFactor);

                this.showingOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2
                        * otherTextFontSizeFactor);

                this.tvEnableSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2
                        * otherTextFontSizeFactor);

                this.languageOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2
                        * otherTextFontSizeFactor);

                this.numberOfRoundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2
                        * otherTextFontSizeFactor);

                this.currentValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize6
                        * otherTextFontSizeFactor);

                this.minValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeTextViewDefault
                        * otherTextFontSizeFactor);

                this.maxValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeTextViewDefault
                        * otherTextFontSizeFactor);

                this.buttonNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeButtonDefault
                        * otherTextFontSizeFactor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
