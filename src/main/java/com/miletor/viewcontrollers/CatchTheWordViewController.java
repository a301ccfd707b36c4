/*
 * Runs a landscape word-sorting game. Each round fetches four random topics and five words in the
 * background, fades in four topic containers one after another, then drops each word down the
 * screen along a sine-shaped path while the player taps the container whose topic matches it. A
 * correct tap glides the word into that container and scores a success. A wrong tap, or a word
 * reaching the bottom, costs a life and plays an explosion with a random sound. After each word,
 * manageFile picks the next word, the next round (which reloads data) or the end, where a name
 * dialog leads to a percentage score being saved. A separate example screen replays the same
 * sequence on its own views and data, answering each word by itself once a quarter of its fall has
 * passed; control moves between all steps through animation listeners and delayed posts on the
 * view animator.
 */
package com.miletor.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Game and example screens keep separate views, lists and scores. They share isAnswerGiven,
 * currentWordIndex, animationIndex, the margin fields, newTopMargin, cycleHeight and the single
 * mediaPlayer, so the code relies on only one of the two flows running at a time.
 */
@SuppressLint("NewApi")
public class CatchTheWordViewController extends AbstractViewController {

    /**
     * Duration in ms of one sweep of the cloud. The animation reverses and repeats without end, so
     * a full trip across and back takes twice this.
     */
    public static final int CLOUD_TIME = 40000;
    /**
     * Duration in ms of the glide that carries a correctly placed word into its container.
     */
    public static final int LINEAR_TIME = 200;
    /**
     * Pause in ms between a miss (wrong tap or word reaching the bottom) and the start of the
     * explosion; during it the correct container stays highlighted green.
     */
    public static final int DELAY_BEFORE_EXPLOTION_TIME = 1000;
    /**
     * Duration in ms of the explosion, during which the image is squeezed toward its centre by
     * growing margins.
     */
    public static final int EXPLOTION_TIME = 500;
    /**
     * After a successful glide this delay is applied twice, once in linearAnimation's end listener
     * and once in handleNext, so the next word follows about 1000 ms after the glide ends. After
     * an explosion it is applied once, in handleNext.
     */
    public static final int TEXT_DISPLAYING_TIME = 500;
    /**
     * Starting value of life. The failure counter shows MAXIMUM_LIFE minus life, and saveData
     * counts failures by the same difference.
     */
    public static final int MAXIMUM_LIFE = 10000;
    public static final int NUMBER_OF_WAVE = 2;
    /**
     * Words per round as used by saveData to size the maximum score; loadData asks the database
     * for the same count, 5.
     */
    public static final int NUMBER_OF_TEST_IN_A_ROUND = 5;
    /**
     * Flight time in ms of a falling word in round 0. showWord shortens it linearly toward
     * LAST_ROUND_ANIMATION_TIME as round grows.
     */
    private final int FIRST_ROUND_ANIMATION_TIME = 15000;
    private final int LAST_ROUND_ANIMATION_TIME = 3000;

    private View view;
    /**
     * Pixel text sizes read from the activity: textSize2 for labels and counters, textSize4 for
     * the falling word, each later multiplied by a font factor.
     */
    private float textSize2;
    private float textSize4;
    /**
     * Pixel size read from resources. It is used as the explosion's margin scale and the text-only
     * lift distance, and imWidth is 11/20 of it as the square size bitmaps are resized to.
     */
    private int slidingImageDimen;
    private int imWidth;
    /**
     * Half of the longer and half of the shorter side of the tab content. Taking max and min makes
     * centerX half of the longer side whichever way the content was measured.
     */
    private int centerX, centerY;

    /**
     * Switches between four screens: child 0 while loadData works, child 1 once data is ready,
     * child 2 for the game (startGame) and child 3 for the example (startExample).
     */
    private ViewAnimator mainViewAnimator;

    private TextView messageTitleTextView;
    private TextView messageBodyTextView;

    /**
     * Counters on the game screen: successes and failures, the latter written only by displayLife
     * and reset.
     */
    private TextView tvSuccessCount;
    private TextView tvFailoureCount;

    private TextView tvSuccessCountExample;
    private TextView tvFailoureCountExample;

    private Button settingsButton;

    private Button exampleButton;

    private View cloud;
    private RelativeLayout.LayoutParams cloudLayoutParam;
    /**
     * Fixed top margin of the cloud, a quarter of centerY. cloudRange is the largest left margin
     * at which the cloud's right edge meets 2*centerX, and it is recomputed every frame as the
     * cloud's width changes.
     */
    private int couldMarginTop;
    private int cloudRange;

    private ImageView ivWord;
    private View ivWordContainer;
    private ImageView ivWordExample;
    private View ivWordContainerExample;

    private View containers;
    private View layoutWord;

    private View containersExample;
    private View layoutWordExample;

    /**
     * Layout params of the moving word layouts, edited in place. The animations write their
     * margins each frame and set them back on the view, so the margins themselves are the word's
     * position rather than the Transformation.
     */
    private RelativeLayout.LayoutParams slidingViewParams;
    /**
     * Params of ivWord whose four margins explotionAnimation grows; they are reset to 0 at the
     * explosion's start and end so the next word's image fills its box again.
     */
    private RelativeLayout.LayoutParams explodingViewParams;

    private RelativeLayout.LayoutParams slidingViewParamsExample;

    private TextView tvWord;
    private TextView tvContainer1;
    private TextView tvContainer2;
    private TextView tvContainer3;
    private TextView tvContainer4;
    private TextView tvContainerRef;

    private TextView tvWordExample;
    private TextView tvContainer1Example;
    private TextView tvContainer2Example;
    private TextView tvContainer3Example;
    private TextView tvContainer4Example;
    private TextView tvContainerExampleRef;

    private View container1;
    private View container2;
    private View container3;
    private View container4;

    private View container1Example;
    private View container2Example;
    private View container3Example;
    private View container4Example;

    private Animation flyingAnimation;
    private Animation linearAnimation;
    private Animation cloudAnimation;
    private Animation explotionAnimation;
    private Animation animationFadeIn;

    private Animation flyingAnimationExample;
    private Animation linearAnimationExample;
    private Animation animationFadeInExample;

    /**
     * Sound resource ids. A random entry plays when a topic container fades in (topicSoundIds) or
     * when an explosion starts (wrongSoundIds).
     */
    private int[] topicSoundIds = {R.raw.topic1, R.raw.topic2, R.raw.topic3, R.raw.topic4};
    private int[] wrongSoundIds = {R.raw.wrong01, R.raw.wrong02, R.raw.wrong03, R.raw.wrong04, R.raw.wrong05, R.raw.wrong06, R.raw.wrong07, R.raw.wrong08, R.raw.wrong09, R.raw.wrong10, R.raw.wrong11, R.raw.wrong12, R.raw.wrong13, R.raw.wrong14, R.raw.wrong15, R.raw.wrong16, R.raw.wrong17, R.raw.wrong18, R.raw.wrong19, R.raw.wrong20, R.raw.wrong21, R.raw.wrong22, R.raw.wrong23, R.raw.wrong24};

    /**
     * At most one player is held: every start site stops and releases the previous one first, and
     * end listeners release it and set it back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Margins where a glide starts, copied from lastMarginTop and lastMarginLeft when an answer is
     * accepted; targetMarginLeft is the left margin where the glide ends.
     */
    private int savedMarginTop;
    private int savedMarginLeft;
    private int targetMarginLeft;
    /**
     * Position of the falling word in its last frame, written every frame of the flight and seeded
     * by showWord.
     */
    private int lastMarginTop;
    private int lastMarginLeft;
    /**
     * Top edge of the container row, which the bottom of a falling word aims for. A value of 0
     * means not yet measured, which startGame and startExample check before measuring once after
     * layout.
     */
    private int newTopMargin = 0;
    /**
     * Vertical distance of one full sideways sway, set to half the word's travel, so each fall
     * sways through two full sine cycles.
     */
    private int cycleHeight;
    /**
     * Rounds per game, clamped to 2..5 by loadSettings with 3 as the default.
     */
    private int totalNumbeOfRound = 3;
    /**
     * Zero-based round index; loadData shows it to the player as round + 1.
     */
    private int round;
    private int successCount;
    private int successCountExample;
    private int life;

    private int lifeExample;

    /**
     * Set once the current word has been answered by a tap or by the example's auto-answer. It
     * freezes the flight's position updates and tells the flight's end listener whether to count a
     * miss.
     */
    private boolean isAnswerGiven;
    private boolean isDestroyed;
    /**
     * Topic rows hold [0] an id and [1] a label. Word rows hold [0] a topic id, [1] the text shown
     * and [2] the image file suffix; a word belongs to the topic whose [0] equals its [0].
     */
    private List<String[]> topiocs;
    private List<String[]> words;
    /**
     * Four distinct random numbers from 0 to 70, refilled by each loadData.
     */
    private List<Integer> imageIndexs = new ArrayList<Integer>();

    private List<String[]> topiocsExample;
    private List<String[]> wordsExample;
    private List<Integer> imageIndexsExample = new ArrayList<Integer>();

    /**
     * Index into words or wordsExample, whichever flow is running; both showWord and
     * showWordExample overwrite it.
     */
    private int currentWordIndex;
    /**
     * 0 shows text and image, 1 image only, 2 text only; any value other than 1 or 2 behaves as 0.
     */
    private int slidingViewShowingOption;
    private String languageCode;
    private boolean isSoundEnable;

    /**
     * Step of the fade-in chain. Values 0 to 3 name the container whose fade just ended; 4 means
     * the chain is done and the word has been launched.
     */
    private int animationIndex;

    public CatchTheWordViewController(
            AbstractTabRootManager tabRootManager, Bundle data) {
        super(tabRootManager, R.layout.rd_catch_the_word);
        try {
            // Hides the tab bar and locks landscape for the game; onDestroy restores both.
            getActivity().hideTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = getView();
            textSize2 = getActivity().getTextSize2();
            textSize4 = getActivity().getTextSize4();

            slidingImageDimen = getActivity().getResources().getDimensionPixelSize(R.dimen.sliding_image_width_catch_the_word);
            // Example: a 200 px dimension gives 200*11/20 = 110 px bitmaps.
            imWidth = (slidingImageDimen * 11) / 20;

            // This factor scales only the fixed labels, counters and buttons; loadSettings picks a
            // language-specific factor for topic and word text.
            float factor = getActivity().getOtherTextFontSizeFactor();

            int w = getActivity().getTabContentWidth() / 2;
            int h = getActivity().getTabContentHeight() / 2;
            // Example: 800 x 480 content gives w=400 and h=240, so centerX=400 and centerY=240.
            centerX = Math.max(w, h);
            centerY = Math.min(w, h);

            mainViewAnimator = (ViewAnimator) view.findViewById(R.id.main_view_flipper);

            messageTitleTextView = (TextView) view.findViewById(R.id.info_title_text_view);
            messageBodyTextView = (TextView) view.findViewById(R.id.message_text_view);

            tvSuccessCount = (TextView) view.findViewById(R.id.tv_success_count);
            tvFailoureCount = (TextView) view.findViewById(R.id.tv_failour_count);

            tvSuccessCountExample = (TextView) view.findViewById(R.id.tv_success_count_example);
            tvFailoureCountExample = (TextView) view.findViewById(R.id.tv_failour_count_example);

            settingsButton = (Button) view.findViewById(R.id.button_settings);

            exampleButton = (Button) view.findViewById(R.id.button_example);

            cloud = view.findViewById(R.id.cloud);
            cloudLayoutParam = (RelativeLayout.LayoutParams) cloud.getLayoutParams();
            // With centerX=400 and centerY=240 the cloud starts 60 px from the top, 300 px wide
            // and 170 px high (300*260/458 in integer math), and may slide to a left margin of 500
            // px.
            couldMarginTop = centerY / 4;
            int cloudWidth = 3 * centerX / 4;
            cloudRange = 2 * centerX - cloudWidth;

            cloudLayoutParam.setMargins(0, couldMarginTop, 0, 0);
            cloudLayoutParam.width = cloudWidth;
            cloudLayoutParam.height = cloudWidth * 260 / 458;
            cloud.setLayoutParams(cloudLayoutParam);

            ivWord = (ImageView) view.findViewById(R.id.iv_word);
            ivWordContainer = view.findViewById(R.id.iv_word_container);

            ivWordExample = (ImageView) view.findViewById(R.id.iv_word_example);
            ivWordContainerExample = view.findViewById(R.id.iv_word_container_example);

            containers = view.findViewById(R.id.containers);
            layoutWord = view.findViewById(R.id.layout_word);

            containersExample = view.findViewById(R.id.containers_example);
            layoutWordExample = view
                    .findViewById(R.id.layout_word_example);

            // These params objects are kept and changed in place by the animations, so the view's
            // current margins always match these fields.
            slidingViewParams = (RelativeLayout.LayoutParams) layoutWord
                    .getLayoutParams();

            explodingViewParams = (RelativeLayout.LayoutParams) ivWord
                    .getLayoutParams();

            slidingViewParamsExample = (RelativeLayout.LayoutParams) layoutWordExample
                    .getLayoutParams();

            tvWord = (TextView) view.findViewById(R.id.tv_word);
            tvContainer1 = (TextView) view.findViewById(R.id.tv_container_1);
            tvContainer2 = (TextView) view.findViewById(R.id.tv_container_2);
            tvContainer3 = (TextView) view.findViewById(R.id.tv_container_3);
            tvContainer4 = (TextView) view.findViewById(R.id.tv_container_4);
            tvContainerRef = (TextView) view.findViewById(R.id.tv_container_ref);

            tvWordExample = (TextView) view.findViewById(R.id.tv_word_example);
            tvContainer1Example = (TextView) view
                    .findViewById(R.id.tv_container_1_example);
            tvContainer2Example = (TextView) view
                    .findViewById(R.id.tv_container_2_example);
            tvContainer3Example = (TextView) view
                    .findViewById(R.id.tv_container_3_example);
            tvContainer4Example = (TextView) view
                    .findViewById(R.id.tv_container_4_example);
            tvContainerExampleRef = (TextView) view
                    .findViewById(R.id.tv_container_ref_example);

            container1 = view.findViewById(R.id.container_1);
            container2 = view.findViewById(R.id.container_2);
            container3 = view.findViewById(R.id.container_3);
            container4 = view.findViewById(R.id.container_4);

            container1Example = view
                    .findViewById(R.id.container_1_example);
            container2Example = view
                    .findViewById(R.id.container_2_example);
            container3Example = view
                    .findViewById(R.id.container_3_example);
            container4Example = view
                    .findViewById(R.id.container_4_example);

            // Each container passes its zero-based position, which is the index into topiocs that
            // containerClicked compares against.
            container1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    containerClicked(0);
                }
            });
            container2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    containerClicked(1);
                }
            });
            container3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    containerClicked(2);
                }
            });
            container4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    containerClicked(3);
                }
            });

            // tv_start begins the current round's words on the game screen.
            view.findViewById(R.id.tv_start).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGame();
                        }
                    });

            // Opens the preferences screen and hands it this controller.
            settingsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushViewController(new CatchTheWordPreferencesViewController(getTabRootManager(), CatchTheWordViewController.this));
                }
            });

            // Opens the example screen, which plays the example data loaded by loadData.
            exampleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExample();
                }
            });

            messageTitleTextView
                    .setText(getString(R.string.catch_the_word_instrunction_title));
            messageBodyTextView
                    .setText(getString(R.string.catch_the_word_instrunction_text));

            messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvSuccessCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvFailoureCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);

            tvSuccessCountExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvFailoureCountExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);

            settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);

            exampleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);

            // Animations must exist before loadData, since its onPreExecute cancels cloudAnimation
            // and its onPostExecute starts it.
            initAnimations();
            initAnimationsExample();

            round = 0;
            successCount = 0;

            successCountExample = 0;

            // Life starts full and the success counters at zero; the displays are drawn right
            // after.
            life = MAXIMUM_LIFE;

            lifeExample = MAXIMUM_LIFE;

            isDestroyed = false;

            tvSuccessCount.setText(Integer.toString(successCount));
            displayLife();

            tvSuccessCountExample.setText(Integer.toString(successCountExample));
            displayLifeExample();

            // loadSettings must run before loadData so languageCode is set for the database
            // queries. The repeated displayLife calls redraw the counters after settings load.
            loadSettings();
            displayLife();
            displayLifeExample();
            loadData(true);

        } catch (Exception e) {
            // A setup failure is printed and shown as a long toast with its message; the
            // controller stays open.
            e.printStackTrace();
            DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Marks the controller as gone, restores the tab bar and free orientation, and stops
            // the endlessly repeating cloud. Errors are printed, so super.onDestroy still runs.
            isDestroyed = true;

            getActivity().showTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            cloud.clearAnimation();
            cloudAnimation.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void initAnimations() throws Exception {

        // Falling-word animation. Each frame moves layoutWord down from top margin 0 to
        // newTopMargin minus its height, and sways it sideways on a sine whose phase follows the
        // distance fallen.
        flyingAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // After an answer the frames stop moving the view, leaving it where the answer
                // caught it.
                if (!isAnswerGiven) {

                    // cycleHeight must be nonzero here, because integer modulo by zero throws;
                    // startGame sets it before the first flight. Example with 300 px travel and
                    // cycleHeight 150: at dy=37 the angle is about 1.55 rad and sin is about 1, so
                    // the left margin is 1.5 times the centred margin; at dy=75 the angle is π and
                    // the word is back at centre.
                    int dy = (int) ((newTopMargin - layoutWord.getHeight()) * interpolatedTime);
                    double angle = 6.2831853 * (dy % cycleHeight)
                            / cycleHeight;

                    slidingViewParams.topMargin = dy;
                    // leftMarginFixed centres the word over the row. The sway amplitude is half of
                    // it, so the left margin stays between half and one and a half times that
                    // value and the word stays within the row's width.
                    int leftMarginFixed = (containers.getWidth() - layoutWord
                            .getWidth()) / 2;
                    slidingViewParams.leftMargin = (int) (((leftMarginFixed / 2) * Math
                            .sin(angle)))
                            + leftMarginFixed;
                    layoutWord.setLayoutParams(slidingViewParams);
                }
                // Recorded even after an answer, so containerClicked can start the glide from the
                // last drawn position.
                lastMarginTop = slidingViewParams.topMargin;
                lastMarginLeft = slidingViewParams.leftMargin;
            }
        };

        flyingAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Still unanswered at the end means the word reached the bottom, which costs a
                // life and ends the same way as a wrong tap.
                if (!isAnswerGiven) {
                    life--;
                    try {
                        displayLife();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layoutWord.clearAnimation();
                    tvWord.setTextColor(Color.RED);

                    // Highlights the container whose topic id matches the word's; if none of the
                    // four matches, nothing is highlighted.
                    if (words.get(currentWordIndex)[0].equals(topiocs.get(0)[0])) {
                        container1.setBackgroundResource(R.drawable.green_background);
                        tvContainer1.setTextColor(Color.BLACK);
                    } else if (words.get(currentWordIndex)[0].equals(topiocs
                            .get(1)[0])) {
                        container2.setBackgroundResource(R.drawable.green_background);
                        tvContainer2.setTextColor(Color.BLACK);
                    } else if (words.get(currentWordIndex)[0].equals(topiocs
                            .get(2)[0])) {
                        container3.setBackgroundResource(R.drawable.green_background);
                        tvContainer3.setTextColor(Color.BLACK);
                    } else if (words.get(currentWordIndex)[0].equals(topiocs
                            .get(3)[0])) {
                        container4.setBackgroundResource(R.drawable.green_background);
                        tvContainer4.setTextColor(Color.BLACK);
                    }

                    // After DELAY_BEFORE_EXPLOTION_TIME the image explodes, and
                    // explotionAnimation's end listener moves on through handleNext.
                    ivWord.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // In text-only mode the image container is hidden, so it is shown
                                // for the explosion and the layout is lifted by slidingImageDimen
                                // as the image appears.
                                if (slidingViewShowingOption == 2) {
                                    ivWordContainer.setVisibility(View.VISIBLE);
                                    slidingViewParams.topMargin = (slidingViewParams.topMargin - slidingImageDimen);
                                    layoutWord.setLayoutParams(slidingViewParams);
                                }

                                ivWord.startAnimation(explotionAnimation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, DELAY_BEFORE_EXPLOTION_TIME);
                }
            }
        });

        // Glide after a correct answer. It interpolates the left margin from savedMarginLeft to
        // targetMarginLeft and the top margin from savedMarginTop to the end point of the fall,
        // over LINEAR_TIME.
        linearAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                slidingViewParams.leftMargin = (int) (savedMarginLeft + (targetMarginLeft - savedMarginLeft)
                        * interpolatedTime);

                slidingViewParams.topMargin = (int) (savedMarginTop + ((newTopMargin
                        - layoutWord.getHeight() - savedMarginTop) * interpolatedTime));

                layoutWord.setLayoutParams(slidingViewParams);
            }
        };

        linearAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Holds the word in its container for TEXT_DISPLAYING_TIME before handleNext adds
                // its own equal delay.
                mainViewAnimator.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            handleNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, TEXT_DISPLAYING_TIME);
            }
        });

        linearAnimation.setDuration(LINEAR_TIME);

        // Cloud drift. Over one pass the width shrinks from 3/4 of centerX to 2/3 of that, and the
        // left margin goes from 0 to cloudRange, so the right edge ends at 2*centerX. Example with
        // centerX=400: width 300 at left 0 becomes width 200 at left 600.
        cloudAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {

                int cloudWidth = (int) ((1 - interpolatedTime / 3)
                        * 3 * centerX / 4);
                cloudRange = 2 * centerX - cloudWidth;
                cloudLayoutParam.width = cloudWidth;
                cloudLayoutParam.height = cloudWidth * 260 / 458;

                cloudLayoutParam.setMargins((int) (cloudRange * interpolatedTime), couldMarginTop, 0, 0);

                cloud.setLayoutParams(cloudLayoutParam);
            }
        };
        // REVERSE with INFINITE repeats sends the cloud back and forth until onDestroy or loadData
        // cancels it.
        cloudAnimation.setRepeatMode(Animation.REVERSE);

        cloudAnimation.setRepeatCount(Animation.INFINITE);
        cloudAnimation.setDuration(CLOUD_TIME);

        // Explosion. All four margins of ivWord grow from 0 to half of slidingImageDimen,
        // squeezing the picture toward its centre; with 200 px the margins are 50 px per side
        // halfway through.
        explotionAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                try {
                    int xy = (int) (slidingImageDimen * interpolatedTime / 2);
                    explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = xy;
                    ivWord.setLayoutParams(explodingViewParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        explotionAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                try {
                    // Swaps in the explosion image, resets the margins, hides the word text and
                    // forces the image container visible whatever the display option.
                    ivWord.setImageResource(R.drawable.explosion);
                    explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = 0;
                    ivWord.setLayoutParams(explodingViewParams);

                    tvWord.setVisibility(View.GONE);
                    ivWordContainer.setVisibility(View.VISIBLE);

                    // Releases any earlier sound before picking a random wrong sound.
                    // Math.random() is below 1, so the index runs from 0 to length-1.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (isSoundEnable) {
                        mediaPlayer = MediaPlayer.create(getActivity(), wrongSoundIds[(int) (Math.random() * wrongSoundIds.length)]);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                try {
                    // Hides the word and resets the margins so the next word's image starts at
                    // full size.
                    ivWord.clearAnimation();
                    layoutWord.clearAnimation();
                    layoutWord.setVisibility(View.INVISIBLE);
                    explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = 0;
                    ivWord.setLayoutParams(explodingViewParams);

                    // handleNext only posts a delayed task, so the sound is stopped right after,
                    // before the next word appears.
                    handleNext();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        explotionAnimation.setDuration(EXPLOTION_TIME);

        // animations fade in
        animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        // One fade-in object is reused for all four containers. Its end listener starts the next
        // container 500 ms later and, after the fourth, launches the falling word; animationIndex
        // tracks which step just finished.
        animationFadeIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // Each container fade plays one random topic sound, first stopping any sound still
                // held.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (isSoundEnable) {
                        mediaPlayer = MediaPlayer.create(getActivity(), topicSoundIds[(int) (Math.random() * topicSoundIds.length)]);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                try {
                    // The topic sound is cut off when the fade ends, before the next container
                    // starts.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    // Steps 0 to 2 clear the finished container's animation and fade in the next
                    // container after 500 ms.
                    if (animationIndex == 0) {
                        animationIndex = 1;
                        container1.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container2.startAnimation(animationFadeIn);
                                    container2.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 1) {
                        animationIndex = 2;
                        container2.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container3.startAnimation(animationFadeIn);
                                    container3.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 2) {
                        animationIndex = 3;
                        container3.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container4.startAnimation(animationFadeIn);
                                    container4.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 3) {
                        // Step 3 makes the word visible and launches flyingAnimation after 500 ms.
                        // A value of 4 matches no branch.
                        animationIndex = 4;
                        container4.clearAnimation();
                        layoutWord.setVisibility(View.VISIBLE);

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    layoutWord.startAnimation(flyingAnimation);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initAnimationsExample() throws Exception {

        // Same fall and sway as flyingAnimation, on the example views, but it answers itself: once
        // a quarter of the flight time has passed, it takes the correct topic and glides there.
        flyingAnimationExample = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (!isAnswerGiven) {

                    int dy = (int) ((newTopMargin - layoutWordExample.getHeight()) * interpolatedTime);
                    double angle = 6.2831853 * (dy % cycleHeight)
                            / cycleHeight;

                    slidingViewParamsExample.topMargin = dy;
                    int leftMarginFixed = (containersExample.getWidth() - layoutWordExample
                            .getWidth()) / 2;
                    slidingViewParamsExample.leftMargin = (int) (((leftMarginFixed / 2) * Math
                            .sin(angle)))
                            + leftMarginFixed;
                    layoutWordExample.setLayoutParams(slidingViewParamsExample);
                }
                lastMarginTop = slidingViewParamsExample.topMargin;
                lastMarginLeft = slidingViewParamsExample.leftMargin;

                // Stops the flight, finds the word's topic index (0 if none matches), adds a
                // success and computes the glide target, mirroring a correct tap in
                // containerClicked.
                if (interpolatedTime >= 0.25) {
                    isAnswerGiven = true;
                    layoutWordExample.clearAnimation();

                    int index = 0;
                    for (int i = 0; i < topiocsExample.size(); i++) {
                        if (wordsExample.get(currentWordIndex)[0]
                                .equals(topiocsExample.get(i)[0])) {
                            index = i;
                            break;
                        }
                    }

                    successCountExample++;
                    tvSuccessCountExample.setText(Integer
                            .toString(successCountExample));


                    savedMarginTop = lastMarginTop;
                    savedMarginLeft = lastMarginLeft;

                    // Example: an 800 px row, index 2 and a 100 px word give 400 + 100 - 50 = 450,
                    // which centres the word over the third quarter of the row (400 to 600).
                    targetMarginLeft = ((containersExample.getWidth() * index) / 4 + (containersExample
                            .getWidth() / 8)) - (layoutWordExample.getWidth() / 2);

                    tvWordExample.setTextColor(Color.rgb(0, 153, 0));

                    if (index == 0) {
                        container1Example.setBackgroundResource(R.drawable.green_background);
                        tvContainer1Example.setTextColor(Color.BLACK);
                    } else if (index == 1) {
                        container2Example.setBackgroundResource(R.drawable.green_background);
                        tvContainer2Example.setTextColor(Color.BLACK);
                    } else if (index == 2) {
                        container3Example.setBackgroundResource(R.drawable.green_background);
                        tvContainer3Example.setTextColor(Color.BLACK);
                    } else if (index == 3) {
                        container4Example.setBackgroundResource(R.drawable.green_background);
                        tvContainer4Example.setTextColor(Color.BLACK);
                    }

                    // The glide starts 500 ms after the auto-answer, leaving the green highlight
                    // visible first.
                    mainViewAnimator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                layoutWordExample
                                        .startAnimation(linearAnimationExample);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                }
            }
        };
        // Same glide as linearAnimation on the example layout; its end leads to handleNextExample
        // instead of handleNext.
        linearAnimationExample = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                slidingViewParamsExample.leftMargin = (int) (savedMarginLeft + (targetMarginLeft - savedMarginLeft)
                        * interpolatedTime);

                slidingViewParamsExample.topMargin = (int) (savedMarginTop + ((newTopMargin
                        - layoutWordExample.getHeight() - savedMarginTop) * interpolatedTime));

                layoutWordExample.setLayoutParams(slidingViewParamsExample);
            }
        };

        linearAnimationExample.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainViewAnimator.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            handleNextExample();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, TEXT_DISPLAYING_TIME);
            }
        });

        linearAnimationExample.setDuration(LINEAR_TIME);

        animationFadeInExample = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        // Same four-step fade-in chain as animationFadeIn, driving the example containers and
        // ending with flyingAnimationExample; it shares animationIndex and mediaPlayer with the
        // game.
        animationFadeInExample.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (isSoundEnable) {
                        mediaPlayer = MediaPlayer.create(getActivity(), topicSoundIds[(int) (Math.random() * topicSoundIds.length)]);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    if (animationIndex == 0) {
                        animationIndex = 1;
                        container1Example.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container2Example.startAnimation(animationFadeInExample);
                                    container2Example.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 1) {
                        animationIndex = 2;
                        container2Example.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container3Example.startAnimation(animationFadeInExample);
                                    container3Example.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 2) {
                        animationIndex = 3;
                        container3Example.clearAnimation();

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    container4Example.startAnimation(animationFadeInExample);
                                    container4Example.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else if (animationIndex == 3) {
                        animationIndex = 4;
                        container4Example.clearAnimation();
                        layoutWordExample.setVisibility(View.VISIBLE);

                        mainViewAnimator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    layoutWordExample.startAnimation(flyingAnimationExample);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches a new set of topics and words for both game and example in the background, then
     * labels the containers and shows the ready screen.
     */
    private void loadData(final boolean isFirstTime) {
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                try {
                    // While loading, child 0 is shown and the cloud stops; onPostExecute restarts
                    // it.
                    mainViewAnimator.setDisplayedChild(0);

                    cloud.clearAnimation();
                    cloudAnimation.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    // Four random topics in languageCode; their ids are joined with commas (ids 3,
                    // 8, 12 and 20 give "3,8,12,20") to ask for five random words from those
                    // topics.
                    topiocs = getActivity().getDatabaseAccessor().getRandomTopics(
                            languageCode, 4);
                    String ids = null;
                    // With an empty topic list ids stays null and is passed on as it is.
                    int len = topiocs.size();
                    for (int i = 0; i < len; i++) {
                        if (ids == null) {
                            ids = topiocs.get(i)[0];
                        } else {
                            ids += "," + topiocs.get(i)[0];
                        }
                    }

                    words = getActivity().getDatabaseAccessor().getRandomWords(
                            ids, languageCode, 5);
                    // Draws numbers from 0 to 70 and retries duplicates until four distinct ones
                    // are held.
                    imageIndexs.clear();
                    while (imageIndexs.size() < 4) {
                        int val = (int) (Math.random() * 71);
                        if (!imageIndexs.contains(val)) {
                            imageIndexs.add(val);
                        }
                    }

                    // The example gets its own independent draw of topics, words and numbers.
                    topiocsExample = getActivity().getDatabaseAccessor().getRandomTopics(
                            languageCode, 4);
                    String ids1 = null;
                    int len1 = topiocsExample.size();
                    for (int i = 0; i < len1; i++) {
                        if (ids1 == null) {
                            ids1 = topiocsExample.get(i)[0];
                        } else {
                            ids1 += "," + topiocsExample.get(i)[0];
                        }
                    }

                    wordsExample = getActivity().getDatabaseAccessor().getRandomWords(
                            ids1, languageCode, 5);
                    imageIndexsExample.clear();
                    while (imageIndexsExample.size() < 4) {
                        int val = (int) (Math.random() * 71);
                        if (!imageIndexsExample.contains(val)) {
                            imageIndexsExample.add(val);
                        }
                    }

                } catch (Exception e) {
                    // A failure is only printed. onPostExecute then works with whatever lists were
                    // set, and its own catch stops at the first error.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Topic i goes to container i+1, the order containerClicked and the flight's
                    // end listener rely on; the ref view also gets topic 0's label.
                    tvContainer1.setText(topiocs.get(0)[1]);
                    tvContainer2.setText(topiocs.get(1)[1]);
                    tvContainer3.setText(topiocs.get(2)[1]);
                    tvContainer4.setText(topiocs.get(3)[1]);
                    tvContainerRef.setText(topiocs.get(0)[1]);

                    // Round 0 shows the instructions. Later rounds show only a numbered title, so
                    // round index 1 reads as round 2.
                    if (round == 0) {
                        messageTitleTextView.setText(getString(R.string.catch_the_word_instrunction_title));
                        messageTitleTextView.setVisibility(View.VISIBLE);
                        messageBodyTextView.setVisibility(View.VISIBLE);
                    } else {
                        messageTitleTextView.setText(String.format(getString(R.string.round_number), (round + 1)));
                        messageTitleTextView.setVisibility(View.VISIBLE);
                        messageBodyTextView.setVisibility(View.INVISIBLE);
                    }

                    // Containers start hidden so the fade-in chain in showWord reveals them one at
                    // a time.
                    container1.setVisibility(View.INVISIBLE);
                    container2.setVisibility(View.INVISIBLE);
                    container3.setVisibility(View.INVISIBLE);
                    container4.setVisibility(View.INVISIBLE);
                    tvContainer1Example.setText(topiocsExample.get(0)[1]);
                    tvContainer2Example.setText(topiocsExample.get(1)[1]);
                    tvContainer3Example.setText(topiocsExample.get(2)[1]);
                    tvContainer4Example.setText(topiocsExample.get(3)[1]);
                    tvContainerExampleRef.setText(topiocsExample.get(0)[1]);

                    container1Example.setVisibility(View.INVISIBLE);
                    container2Example.setVisibility(View.INVISIBLE);
                    container3Example.setVisibility(View.INVISIBLE);
                    container4Example.setVisibility(View.INVISIBLE);

                    // Shows the ready screen, where the game waits until the start control or the
                    // example button is tapped.
                    mainViewAnimator.setDisplayedChild(1);
                    cloud.startAnimation(cloudAnimation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        asyncTask.execute();

    }

    private void startGame() {
        try {
            mainViewAnimator.setDisplayedChild(2);
            // 0 means not yet measured. The post runs after layout, so real heights are read:
            // newTopMargin is the animator height minus the container row height, and cycleHeight
            // is half the word's travel. Example: 480 - 120 gives 360, and with a 100 px word
            // cycleHeight is 130.
            if (newTopMargin == 0) {
                containers.post(new Runnable() {
                    @Override
                    public void run() {
                        newTopMargin = mainViewAnimator.getHeight() - containers.getHeight();
                        cycleHeight = (newTopMargin - layoutWord.getHeight()) / 2;
                        showWord(0);
                    }
                });
            } else {
                showWord(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startExample() {
        try {
            mainViewAnimator.setDisplayedChild(3);
            // newTopMargin and cycleHeight are shared with the game, so whichever screen starts
            // first measures them, using its own container row and word layout.
            if (newTopMargin == 0) {
                containersExample.post(new Runnable() {
                    @Override
                    public void run() {
                        newTopMargin = mainViewAnimator.getHeight() - containersExample.getHeight();
                        cycleHeight = (newTopMargin - layoutWordExample.getHeight()) / 2;
                        showWordExample(0);
                    }
                });
            } else {
                showWordExample(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares word index for its fall. It resets the position to top centre, loads the image and
     * text, applies the display option and clears highlights, then starts the fade-in chain for
     * index 0 or the flight 500 ms later otherwise.
     */
    private void showWord(int index) {
        try {
            slidingViewParams.topMargin = 0;
            // Centred horizontally, the same value that the flight's sway is built around.
            slidingViewParams.leftMargin = (containers.getWidth() - layoutWord.getWidth()) / 2;

            currentWordIndex = index;

            tvWord.setTextColor(Color.BLACK);
            // The image file is named "vocab_" plus the word's field [2], and is decoded and
            // resized to an imWidth square.
            ivWord.setImageBitmap(ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(
                    getActivity(), "VOCAB", "vocab_" + words.get(currentWordIndex)[2])
                    .getAbsolutePath()), imWidth, imWidth));
            tvWord.setText(words.get(currentWordIndex)[1]);

            // Seeds the last margins so a tap before the first frame glides from the top centre.
            lastMarginTop = slidingViewParams.topMargin;
            lastMarginLeft = slidingViewParams.leftMargin;
            layoutWord.setVisibility(View.VISIBLE);

            // Option 1 shows only the image, option 2 only the text, and anything else shows both.
            if (slidingViewShowingOption == 1) {
                tvWord.setVisibility(View.GONE);
                ivWordContainer.setVisibility(View.VISIBLE);
            } else if (slidingViewShowingOption == 2) {
                tvWord.setVisibility(View.VISIBLE);
                ivWordContainer.setVisibility(View.GONE);
            } else {
                tvWord.setVisibility(View.VISIBLE);
                ivWordContainer.setVisibility(View.VISIBLE);
            }

            // Clears the green highlight and black text left from the previous word.
            container1.setBackgroundColor(Color.TRANSPARENT);
            container2.setBackgroundColor(Color.TRANSPARENT);
            container3.setBackgroundColor(Color.TRANSPARENT);
            container4.setBackgroundColor(Color.TRANSPARENT);

            tvContainer1.setTextColor(Color.WHITE);
            tvContainer2.setTextColor(Color.WHITE);
            tvContainer3.setTextColor(Color.WHITE);
            tvContainer4.setTextColor(Color.WHITE);

            // Flight time falls linearly with round in integer math. With 3 rounds it is 15000,
            // 11000 and 7000 ms (12000*round/3 subtracted); round never reaches totalNumbeOfRound,
            // so the flight never gets as short as 3000 ms.
            flyingAnimation
                    .setDuration(FIRST_ROUND_ANIMATION_TIME - (FIRST_ROUND_ANIMATION_TIME - LAST_ROUND_ANIMATION_TIME) * round / totalNumbeOfRound);
            // Cleared before the fade-in chain starts, so taps count from this point on, including
            // taps on containers already faded in.
            isAnswerGiven = false;

            // The first word of a round fades in the containers first and stays hidden until the
            // chain launches it; later words start falling after 500 ms.
            if (index == 0) {
                animationIndex = 0;
                layoutWord.clearAnimation();
                layoutWord.setVisibility(View.INVISIBLE);
                container1.startAnimation(animationFadeIn);
                container1.setVisibility(View.VISIBLE);
            } else {
                mainViewAnimator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            layoutWord.startAnimation(flyingAnimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showWord on the example views, writing the shared currentWordIndex and
     * isAnswerGiven.
     */
    private void showWordExample(int index) {
        try {
            slidingViewParamsExample.topMargin = 0;
            slidingViewParamsExample.leftMargin = (containersExample.getWidth() - layoutWordExample.getWidth()) / 2;

            currentWordIndex = index;

            tvWordExample.setTextColor(Color.BLACK);
            ivWordExample.setImageBitmap(ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(
                    getActivity(), "VOCAB", "vocab_" + wordsExample.get(currentWordIndex)[2])
                    .getAbsolutePath()), imWidth, imWidth));
            tvWordExample.setText(wordsExample.get(currentWordIndex)[1]);

            lastMarginTop = slidingViewParamsExample.topMargin;
            lastMarginLeft = slidingViewParamsExample.leftMargin;
            layoutWordExample.setVisibility(View.VISIBLE);

            if (slidingViewShowingOption == 1) {
                tvWordExample.setVisibility(View.GONE);
                ivWordContainerExample.setVisibility(View.VISIBLE);
            } else if (slidingViewShowingOption == 2) {
                tvWordExample.setVisibility(View.VISIBLE);
                ivWordContainerExample.setVisibility(View.GONE);
            } else {
                tvWordExample.setVisibility(View.VISIBLE);
                ivWordContainerExample.setVisibility(View.VISIBLE);
            }

            container1Example.setBackgroundColor(Color.TRANSPARENT);
            container2Example.setBackgroundColor(Color.TRANSPARENT);
            container3Example.setBackgroundColor(Color.TRANSPARENT);
            container4Example.setBackgroundColor(Color.TRANSPARENT);
            tvContainer1Example.setTextColor(Color.WHITE);
            tvContainer2Example.setTextColor(Color.WHITE);
            tvContainer3Example.setTextColor(Color.WHITE);
            tvContainer4Example.setTextColor(Color.WHITE);

            // Uses the game's round, so the example falls at the current round's speed.
            flyingAnimationExample
                    .setDuration(FIRST_ROUND_ANIMATION_TIME - (FIRST_ROUND_ANIMATION_TIME - LAST_ROUND_ANIMATION_TIME) * round / totalNumbeOfRound);
            isAnswerGiven = false;

            if (index == 0) {
                animationIndex = 0;
                layoutWordExample.clearAnimation();
                layoutWordExample.setVisibility(View.INVISIBLE);
                container1Example.startAnimation(animationFadeInExample);
                container1Example.setVisibility(View.VISIBLE);
            } else {
                mainViewAnimator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            layoutWordExample.startAnimation(flyingAnimationExample);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows failures, not remaining life: with life at 9997 it reads 3.
     */
    private void displayLife() throws Exception {
        tvFailoureCount.setText(Integer.toString(MAXIMUM_LIFE - life));
    }

    private void displayLifeExample() throws Exception {
        tvFailoureCountExample.setText(Integer.toString(MAXIMUM_LIFE - lifeExample));
    }

    /**
     * Handles a tap on container index 0..3. Only the first tap per word counts, the correct
     * container is always highlighted, and the word either glides into the tapped container or
     * explodes.
     */
    private void containerClicked(int index) {
        try {
            if (!isAnswerGiven) {
                isAnswerGiven = true;
                // isAnswerGiven is set before the flight is cleared, so if the flight's end
                // listener runs it does not count a second miss.
                layoutWord.clearAnimation();

                // Same topic-id matching as the flight's end listener.
                if (words.get(currentWordIndex)[0].equals(topiocs.get(0)[0])) {
                    container1.setBackgroundResource(R.drawable.green_background);

                    tvContainer1.setTextColor(Color.BLACK);
                } else if (words.get(currentWordIndex)[0].equals(topiocs
                        .get(1)[0])) {
                    container2.setBackgroundResource(R.drawable.green_background);

                    tvContainer2.setTextColor(Color.BLACK);
                } else if (words.get(currentWordIndex)[0].equals(topiocs
                        .get(2)[0])) {
                    container3.setBackgroundResource(R.drawable.green_background);

                    tvContainer3.setTextColor(Color.BLACK);
                } else if (words.get(currentWordIndex)[0].equals(topiocs
                        .get(3)[0])) {
                    container4.setBackgroundResource(R.drawable.green_background);

                    tvContainer4.setTextColor(Color.BLACK);
                }

                // The answer is correct when the word's topic id equals the tapped container's
                // topic id.
                if (words.get(currentWordIndex)[0].equals(topiocs.get(index)[0])) {

                    successCount++;
                    tvSuccessCount.setText(Integer.toString(successCount));

                    // The glide starts where the flight last drew the word.
                    savedMarginTop = lastMarginTop;
                    savedMarginLeft = lastMarginLeft;

                    // Centres the word over the tapped quarter of the row: an 800 px row, index 0
                    // and a 100 px word give 0 + 100 - 50 = 50.
                    targetMarginLeft = ((containers.getWidth() * index) / 4 + (containers
                            .getWidth() / 8)) - (layoutWord.getWidth() / 2);

                    tvWord.setTextColor(Color.rgb(0, 153, 0));

                    // The glide starts 500 ms after the tap, leaving the green highlight visible
                    // first.
                    mainViewAnimator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                layoutWord
                                        .startAnimation(linearAnimation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                } else {
                    // A wrong tap costs one life and, after DELAY_BEFORE_EXPLOTION_TIME, gets the
                    // same explosion as a word reaching the bottom.
                    life--;
                    displayLife();

                    tvWord.setTextColor(Color.RED);

                    ivWord.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // In text-only mode the hidden image container is shown and the
                                // layout is lifted by slidingImageDimen before the explosion.
                                if (slidingViewShowingOption == 2) {
                                    ivWordContainer.setVisibility(View.VISIBLE);

                                    slidingViewParams.topMargin = (slidingViewParams.topMargin - slidingImageDimen);
                                    layoutWord.setLayoutParams(slidingViewParams);
                                }

                                ivWord.startAnimation(explotionAnimation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, DELAY_BEFORE_EXPLOTION_TIME);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits TEXT_DISPLAYING_TIME before manageFile decides what comes next; errors are printed.
     */
    private void handleNext() {
        mainViewAnimator.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    manageFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, TEXT_DISPLAYING_TIME);
    }

    private void handleNextExample() {
        // Same delay as handleNext, leading to manageFileExample.
        mainViewAnimator.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    manageFileExample();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, TEXT_DISPLAYING_TIME);
    }

    /**
     * With life left it shows the next word in the round, else starts the next round through
     * loadData (back to the ready screen), else ends the game; with no life left the game ends at
     * once. Example with 3 rounds of 5 words: after word index 4 of round index 2, gameFinished
     * runs.
     */
    private void manageFile() throws Exception {
        if (life > 0) {
            if (currentWordIndex < words.size() - 1) {
                showWord(++currentWordIndex);
            } else if (round < totalNumbeOfRound - 1) {
                // round is advanced before loadData, so onPostExecute titles the screen with the
                // new number.
                round++;

                loadData(false);
            } else {
                gameFinished();
            }
        } else {
            gameFinished();
        }
    }

    /**
     * After the last example word it hides the containers, clears the example score and returns to
     * the ready screen; example misses never end it.
     */
    private void manageFileExample() throws Exception {
        if (currentWordIndex < wordsExample.size() - 1) {
            showWordExample(++currentWordIndex);
        } else {
            container1Example.setVisibility(View.INVISIBLE);
            container2Example.setVisibility(View.INVISIBLE);
            container3Example.setVisibility(View.INVISIBLE);
            container4Example.setVisibility(View.INVISIBLE);

            successCountExample = 0;
            tvSuccessCountExample.setText(Integer
                    .toString(successCountExample));

            mainViewAnimator.setDisplayedChild(1);
        }
    }

    private void gameFinished() {
        try {
            // Asks for a name. The first listener saves the score and leaves; the second leaves
            // without saving.
            DialogUtils.popForName(getActivity(), new DialogUtils.OnNameInputButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, String text) {
                    // An empty or null name keeps the dialog open and shows a reminder toast.
                    if (text == null || text.length() <= 0) {
                        DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
                    } else {
                        dialog.dismiss();
                        saveData(text);
                        // After saving, the controller closes and tab 2 is selected.
                        finish();
                        getActivity().setCurrentTabIndex(2);
                    }
                }
            }, new DialogUtils.OnNameInputButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, String text) {
                    // Leaves without storing a score.
                    dialog.dismiss();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveData(String name) {
        try {
            // scoreForPerTest is the weight of one spared life: words per round times rounds,
            // divided by 10, for example 1.5 with 3 rounds.
            float scoreForPerTest = NUMBER_OF_TEST_IN_A_ROUND * totalNumbeOfRound / 10f;
            // ten lives weigh as much as all the words; each failure takes one of them
            float maxScore = NUMBER_OF_TEST_IN_A_ROUND * totalNumbeOfRound + scoreForPerTest * 10;
            // Example with 3 rounds: the maximum is 15 + 15 = 30, and 12 successes with 3 failures
            // give 12 + 1.5*7 = 22.5, which is 75 %. Ten or more failures add nothing from lives.
            int score = Math.round(((successCount + scoreForPerTest * Math.max(0, 10 - (MAXIMUM_LIFE - life))) * 100) / maxScore);
            String sc = Integer.toString(score) + " %";
            // Stored with the learning language code whatever languageCode the game used, plus the
            // literal "0".
            getActivity().getDatabaseAccessor().saveScore(name, sc, Utils.getLearingLanguageCode(), "0");
            // Records the save time in milliseconds under SCORE_DATA_CHANGED_TIME.
            Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load settings from shared preference.
     */
    private void loadSettings() {
        // Out-of-range stored counts are clamped, so 1 becomes 2 and 7 becomes 5.
        try {
            totalNumbeOfRound = Math.min(Math.max(2, getSharedPreferences()
                    .getInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", 3)), 5);

            // With no stored value, option 0 shows both text and image.
            slidingViewShowingOption = getSharedPreferences().getInt("KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS", 0);

            isSoundEnable = getSharedPreferences().getBoolean(
                    "KEY_CATCH_THE_WORD_SOUND_OPTION", true);

            // 0 selects the learning language and its font factor for topics and words; any other
            // value selects the user's native language and its factor.
            int language = getSharedPreferences().getInt("KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS", 0);
            float factor;
            if (language == 0) {
                languageCode = Utils.getLearingLanguageCode();
                factor = getActivity().getLearningLangFontSizeFactor();
            } else {
                languageCode = Utils.getUserNativeLanguageCode();
                factor = getActivity().getNativeLangFontSizeFactor();
            }
            // One typeface for languageCode is applied to every topic and word view, so labels and
            // words render in the chosen language's font.
            Typeface typeface = Utils.getTypeface(getActivity(), languageCode);


            tvWord.setTypeface(typeface);
            tvContainer1.setTypeface(typeface);
            tvContainer2.setTypeface(typeface);
            tvContainer3.setTypeface(typeface);
            tvContainer4.setTypeface(typeface);
            tvContainerRef.setTypeface(typeface);

            // Labels use textSize2 and the word uses textSize4, each multiplied by the chosen
            // language's factor; the example views get the same values.
            tvContainer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainerRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

            tvWordExample.setTypeface(typeface);
            tvContainer1Example.setTypeface(typeface);
            tvContainer2Example.setTypeface(typeface);
            tvContainer3Example.setTypeface(typeface);
            tvContainer4Example.setTypeface(typeface);
            tvContainerExampleRef.setTypeface(typeface);

            tvContainer1Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer2Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer3Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainer4Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvContainerExampleRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factor);
            tvWordExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

        // Only a change of the learning-language font factor is handled. It resizes topic and word
        // text on both screens with that factor, whichever language option is active.
        try {
            if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
                float factorLearningLang = getActivity().getLearningLangFontSizeFactor();
                tvContainer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainerRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factorLearningLang);

                tvContainer1Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer2Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer3Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainer4Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvContainerExampleRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * factorLearningLang);
                tvWordExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factorLearningLang);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset game (quite like when new instance of CatchTheWordViewController is created).
     */
    public void reset() {
        try {
            // Example counters are left as they are; only the game's round, score and life start
            // over.
            round = 0;
            successCount = 0;
            life = MAXIMUM_LIFE;
            isDestroyed = false;
            tvSuccessCount.setText(Integer.toString(successCount));
            tvFailoureCount.setText(Integer.toString(MAXIMUM_LIFE - life));

            // loadSettings runs before loadData, so changed options such as rounds, language or
            // sound apply to the fetched data and the next game.
            loadSettings();

            displayLife();

            loadData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
