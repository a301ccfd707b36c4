/*
 * Shows a four-row word matching exercise as a layout of generated buttons: words from column 0 of
 * each data row sit fixed on the left, and their partners from column 1 are shuffled on the right,
 * to be dragged onto the left half and checked against the row they land in. setData or
 * showExample must be called first; each builds one round of four consecutive rows, counted by
 * roundCount, inside a posted runnable once the view has a size. onTouch moves a bitmap copy of
 * the pressed button and scores the drop. When one button is left, onTouch hands it to
 * moveAnimating, whose completion builds the next round or reports the end to
 * OnStateChangeListener. showExample uses the same layout and moveAnimating to place every
 * right-hand button in turn without touch input.
 */
package com.miletor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the touch listener of the right-column buttons it creates in play mode; the example
 * mode never attaches it, so nothing can be dragged there.
 */
public class MappingView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Drag state kept in status: ACTION_DOWN sets START_DRAGGING and UP or CANCEL sets
     * STOP_DRAGGING; ACTION_MOVE only moves the drag copy while the state is START_DRAGGING.
     */
    private static final int START_DRAGGING = 0;
    private static final int STOP_DRAGGING = 1;

    /**
     * Text of the button being dragged; used as the key into nativeDataMapping and compared with
     * the expected right word on drop.
     */
    private String currentText;
    private Map<String, String> answeredMapping = new HashMap<String, String>();
    /**
     * Left word to its correct right word for the current round, filled from columns 0 and 1; a
     * repeated left word within a round keeps only its last partner.
     */
    private Map<String, String> originalMapping = new HashMap<String, String>();
    /**
     * Right word to the strings in columns 2 and 3 of its row; they feed the "a < b" text passed
     * to onAnimationStarted and the two-line hidden labels.
     */
    private Map<String, String[]> nativeDataMapping = new HashMap<String, String[]>();
    private SparseArray<Integer> mapping = new SparseArray<Integer>();

    /**
     * Right-column buttons not yet placed; a correct drop or the automatic move removes a button,
     * and a size of one triggers the automatic move of the last button.
     */
    private List<View> activeViews = new ArrayList<View>();
    /**
     * Two-line labels built in play mode, kept invisible until an automatic move reaches its final
     * step.
     */
    private List<View> hiddenViews = new ArrayList<View>();
    /**
     * Starting position (left margin, top margin) of each right-column button, the point
     * moveAnimating starts from.
     */
    private Map<View, Point> viewMapping = new HashMap<View, Point>();

    /**
     * Offsets from the raw touch point to the dragged button's margins, taken on ACTION_DOWN;
     * subtracting them from later raw coordinates gives where the button's top-left corner should
     * follow the finger.
     */
    private float initialX;
    private float initialY;
    /**
     * Drag copy: a single ImageView shown in place of the pressed button while it moves,
     * positioned through its padding because it is laid out at the top-left with WRAP_CONTENT.
     */
    private ImageView image;
    private int status;
    /**
     * Size of the pressed button, used to clamp the drag copy so it stays inside this view.
     */
    private int itemWidth, itemHeight;
    private LayoutParams params;
    private boolean isEnabled;
    private List<String[]> allData;
    private List<String> lData;
    private List<String> rData;
    /**
     * Number of rounds built so far; the next round reads rows roundCount * 4 to roundCount * 4 +
     * 3 of allData.
     */
    private int roundCount;
    /**
     * errorCount counts drops on the left half onto a wrong row; successCount counts correct drops
     * plus each button finished by moveAnimating.
     */
    private int errorCount, successCount;
    private OnStateChangeListener onStateChangeListener;
    private Typeface targetTypeface, nativeTypeface;
    private float fontSize;

    /**
     * Left margins of the three columns in fiftieths of the width: dw1 for the fixed left words,
     * dw2 where matched right words are placed, dw3 the starting right column; set each time a
     * round is laid out.
     */
    private float dw1;
    private float dw2;
    private float dw3;
    /**
     * Row height remembered for the example mode, whose completion listener runs outside the
     * runnable where the row height is computed.
     */
    private float cellHeight;

    public MappingView(Context context) {
        super(context);
        inti();
    }

    public MappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inti();
    }

    public MappingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inti();
    }

    /**
     * Builds the drag copy and its layout params once; the copy is not attached here but added as
     * the last child each time a round is laid out.
     */
    private void inti() {
        try {
            image = new ImageView(getContext());
            image.setVisibility(View.GONE);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new game: resets the round and both counters, keeps the typefaces and pixel font
     * size, and builds the first round from rows 0 to 3. The list is kept by reference and read
     * again for every later round.
     */
    public void setData(List<String[]> allData, Typeface targetTypeface,
            Typeface nativeTypeface, float fontSize) {
        try {
            this.allData = allData;
            roundCount = 0;
            successCount = 0;
            errorCount = 0;
            this.fontSize = fontSize;
            this.targetTypeface = targetTypeface;
            this.nativeTypeface = nativeTypeface;
            lData = new ArrayList<String>();
            rData = new ArrayList<String>();
            showData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one round of play. All per-round maps and lists are cleared, four rows are read,
     * roundCount advances and the two word lists are shuffled independently so rows no longer line
     * up. If allData has too few rows, get throws inside the loop; the exception is caught and
     * printed, and since that happens before removeAllViews the previous child views stay.
     */
    private void showData() {
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            mapping.clear();
            nativeDataMapping.clear();
            for (int i = roundCount * 4, len = (roundCount + 1) * 4; i < len; i++) {
                lData.add(allData.get(i)[0]);
                rData.add(allData.get(i)[1]);
                originalMapping.put(allData.get(i)[0], allData.get(i)[1]);
                nativeDataMapping.put(allData.get(i)[1],
                        new String[] { allData.get(i)[2], allData.get(i)[3] });
            }
            roundCount++;
            Collections.shuffle(lData);
            Collections.shuffle(rData);
            // Old buttons, labels and the drag copy are removed together with their bookkeeping
            // lists so the new round starts empty.
            removeAllViews();
            activeViews.clear();
            viewMapping.clear();
            hiddenViews.clear();
            if (lData != null && rData != null) {
                // Posted so the sizes are read once the view has gone through layout; getWidth and
                // getHeight can still be 0 when this runs from setData.
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Integer arithmetic happens before the float assignment: a width of
                            // 1000 gives dw1 20, dw2 340, dw3 660 and a slot w of 320, which
                            // addView narrows to 304. A height of 800 with four words gives h =
                            // 200, so row i is centred on i * 200 + 100.
                            dw1 = getWidth() / 50;
                            dw2 = getWidth() * 17 / 50;
                            dw3 = getWidth() * 33 / 50;
                            int w = getWidth() * 8 / 25;
                            float h = getHeight() / lData.size();
                            for (int i = 0; i < lData.size(); i++) {
                                Button button = new Button(getContext());
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        fontSize);
                                button.setTypeface(targetTypeface);
                                button.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                button.setTextColor(Color.WHITE);
                                button.setDrawingCacheEnabled(true);
                                button.setText(lData.get(i));
                                // Each top margin is the row centre less half the font size, so
                                // the text sits near the middle of its row.
                                addView(button, w, dw1, i * h + h / 2 - fontSize
                                        / 2);
                                button = new Button(getContext());
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        fontSize);
                                button.setTypeface(targetTypeface);
                                button.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                button.setTextColor(Color.WHITE);
                                button.setDrawingCacheEnabled(true);
                                // Only right-column buttons take touches; the left words are fixed
                                // targets.
                                button.setOnTouchListener(MappingView.this);
                                button.setText(rData.get(i));
                                activeViews.add(button);
                                // The same position goes to addView below, so the stored point is
                                // the button's start for a later automatic move.
                                viewMapping.put(button,
                                        new Point(Math.round(dw3), Math
                                                .round(i * h + h / 2
                                                        - fontSize / 2)));
                                addView(button, w, dw3,
                                        i * h + h / 2 - fontSize / 2);
                                // Label for row i, placed in the right column fontSize above the
                                // button's top; its text comes from columns 2 and 3 of the pair
                                // whose left word is in row i, not of the right button shown in
                                // that row.
                                TextView textView = new TextView(getContext());
                                textView.setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX, fontSize);
                                textView.setGravity(4);
                                textView.setTypeface(nativeTypeface);
                                String[] mappedData = nativeDataMapping
                                        .get(originalMapping.get(lData.get(i)));
                                textView.setText(mappedData[0] + "\n"
                                        + mappedData[1]);
                                // The spanned copy replaces the plain text set just above. The
                                // first span covers the column 2 text and the second starts at the
                                // newline and runs to the end: for "ab" and "cde" they cover 0 to
                                // 2 and 2 to 6.
                                Spannable spanStr = new SpannableString(
                                        mappedData[0] + "\n" + mappedData[1]);
                                spanStr.setSpan(new TextAppearanceSpan(
                                        getContext(),
                                        R.style.text_view_span_red), 0,
                                        mappedData[0].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanStr.setSpan(
                                        new TextAppearanceSpan(
                                                getContext(),
                                                R.style.text_view_span_opposite_green),
                                        mappedData[0].length(),
                                        mappedData[0].length() + 1
                                                + mappedData[1].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(spanStr);
                                hiddenViews.add(textView);
                                textView.setVisibility(View.INVISIBLE);
                                addView(textView, w, dw3,
                                        i * h + h / 2 - fontSize);
                            }
                            // Added last so the drag copy draws above every button of the round.
                            addImageView();
                        } catch (Exception e) {
                            Log.i("DREG", "DREG:" + Utils.getException(e));
                            e.printStackTrace();
                        }
                    }
                });
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the flag in a field only; super.setEnabled is not called, so isEnabled reports this
     * field rather than the view's own state.
     */
    @Override
    public void setEnabled(boolean enable) {
        this.isEnabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * True only when mapping holds an entry for every left row index from 0 to size - 1; stops at
     * the first missing index, and an empty round counts as answered.
     */
    public boolean isAnswerGiven() {
        boolean ret = true;
        for (int i = 0; i < lData.size(); i++) {
            if (mapping.get(i) == null) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Places a child at absolute margins in this RelativeLayout at 95 percent of the given width,
     * so 320 becomes 304, with the height wrapping its content.
     */
    private void addView(View view, int width, float marginLeft, float marginTop) {
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (width * .95),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Math.round(marginLeft),
                    Math.round(marginTop), 0, 0);
            addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImageView() {
        try {
            addView(image, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drags a right-column button: the button stays hidden in place while the drag copy follows
     * the finger, and on release the copy's position picks the row. Returns false in every case,
     * so the button's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent me) {
        try {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                status = START_DRAGGING;
                // The cast holds because this class attaches the listener only to the Buttons
                // built by showData.
                currentText = ((Button) view).getText().toString();
                LayoutParams lParams = (LayoutParams) view
                        .getLayoutParams();
                itemWidth = view.getWidth();
                itemHeight = view.getHeight();
                // For a button at left margin 660 touched at raw x 700, initialX is 40, so a later
                // raw x of 300 puts the copy's left edge at 260.
                initialX = me.getRawX() - lParams.leftMargin;
                initialY = me.getRawY() - lParams.topMargin;
                // the dragged button is shown as a bitmap copy while it moves
                image.setImageBitmap(view.getDrawingCache());
                // The copy starts exactly over the button by taking its margins as padding.
                image.setPadding(lParams.leftMargin, lParams.topMargin, 0, 0);
                view.setVisibility(View.INVISIBLE);
                image.setVisibility(View.VISIBLE);
                if (onStateChangeListener != null) {
                    // Reports the pair's column 2 and 3 strings as "a < b" while the drag starts.
                    String[] data = nativeDataMapping.get(currentText);
                    onStateChangeListener.onAnimationStarted(data[0] + " < "
                            + data[1]);
                }
            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                image.setVisibility(View.GONE);
                // x is the copy's left edge clamped to the view; a drop counts only if that edge
                // is in the left half, and a drop further right is neither scored nor moved.
                int x = Math.min(
                        getWidth() - itemWidth,
                        Math.max(0, (int) (me.getRawX() - initialX)));
                int w = getWidth();
                if (x <= w / 2) {
                    // The row is the clamped top edge divided by the row height: with h = 200, a
                    // top edge of 450 lands in row 2.
                    float h = getHeight() / lData.size();
                    float y = Math.min(
                            getHeight() - itemHeight,
                            Math.max(0, (int) (me.getRawY() - initialY)));
                    int index = (int) (y / h);
                    String left = lData.get(index);
                    String mappingWord = originalMapping.get(left);
                    // Correct only if the left word in that row maps to the dragged text; two
                    // equal right words in one round would each count on either row.
                    if (mappingWord.equals(currentText)) {
                        // A correct button leaves activeViews, gets new margins in the middle
                        // column at the dropped row on its existing layout params, and stops
                        // taking touches.
                        activeViews.remove(view);
                        LayoutParams lParam = (LayoutParams) view
                                .getLayoutParams();
                        lParam.setMargins(Math.round(dw2),
                                Math.round(index * h + h / 2 - fontSize / 2), 0,
                                0);
                        view.setOnTouchListener(null);
                        view.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                        successCount++;
                    } else {
                        errorCount++;
                    }
                    // The score callbacks and the automatic last move run only when a listener is
                    // set.
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onScoreChanged();
                        onStateChangeListener.onAnimationEnded();
                        // the last remaining item is moved to its place automatically
                        if (activeViews.size() == 1) {
                            // With one button left its answer is certain, so its matching row i is
                            // found and it is animated from its stored start to the middle column
                            // there; successCount for it is raised by moveAnimating, not here.
                            View lastView = activeViews.get(0);
                            String cText = ((Button) lastView).getText().toString();
                            for (int i = 0; i < lData.size(); i++) {
                                if (originalMapping.get(lData.get(i)).equals(
                                        cText)) {
                                    activeViews.remove(lastView);
                                    lastView.setOnTouchListener(null);
                                    Point point = viewMapping.get(lastView);
                                    LayoutParams lParam = (LayoutParams) lastView
                                            .getLayoutParams();
                                    if (point != null) {
                                        moveAnimating(
                                                lastView,
                                                lParam,
                                                point.x,
                                                point.y,
                                                Math.round(dw2),
                                                Math.round(i * h + h / 2
                                                        - fontSize / 2),
                                                new MappingView.MarginAnimationListener() {

                                                    @Override
                                                    public void onAnimationCompleted() {
                                                        try {
                                                            // roundCount was already advanced by showData, so
                                                            // this checks that four more rows exist. With 10
                                                            // rows, after round one 8 <= 10 builds rows 4 to 7;
                                                            // after round two 12 > 10 ends the game, and rows 8
                                                            // and 9 are never shown.
                                                            if (allData.size() >= (roundCount + 1) * 4) {
                                                                showData();
                                                            } else {
                                                                onStateChangeListener
                                                                        .onGameCompleted();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, cText);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Shows the real button again, at its new margins after a correct drop or in its
                // start slot otherwise.
                view.setVisibility(View.VISIBLE);
                status = STOP_DRAGGING;
            } else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture restores the button without scoring and without an
                // onScoreChanged call.
                image.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                status = STOP_DRAGGING;
                if (onStateChangeListener != null) {
                    onStateChangeListener.onAnimationEnded();
                }
            } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves the copy with the same clamping as on release, keeping it fully inside the
                // view.
                if (status == START_DRAGGING) {

                    image.setPadding(
                            Math.min(
                                    getWidth() - itemWidth,
                                    Math.max(0,
                                            (int) (me.getRawX() - initialX))),
                            Math.min(
                                    getHeight() - itemHeight,
                                    Math.max(0,
                                            (int) (me.getRawY() - initialY))),
                            0, 0);
                    image.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Slides a button from (x1, y1) to (x2, y2) by margins in 20 steps about 15 ms apart, then
     * marks it placed, counts a success and reveals the hidden labels. The background task then
     * waits 6 seconds before onPostExecute reports onAnimationEnded and calls mal, which builds
     * the next round or continues the example chain. Progress updates run on the UI thread, so all
     * margin changes are made there.
     */
    private void moveAnimating(final View view, final LayoutParams lParam,
            final int x1, final int y1, final int x2, final int y2,
            final MarginAnimationListener mal, final String cText) {
        new AsyncTask<String, String, String>() {

            private int max = 20;

            @Override
            protected void onPreExecute() {
                try {
                    if (onStateChangeListener != null) {
                        // cText is the moved button's text, used to look up its two description
                        // strings.
                        String[] data = nativeDataMapping.get(cText);
                        onStateChangeListener.onAnimationStarted(data[0]
                                + " < " + data[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                try {
                    int counter = Integer.parseInt(values[0]);
                    // Step counter of max blends the two margins: from 660 to 340 at step 5 gives
                    // (340 * 5 + 660 * 15) / 20 = 580. The division is on ints, so Math.round
                    // receives an already truncated value.
                    if (counter < max) {
                        // linear interpolation between start and target margins
                        int x = Math.round((x2 * counter + x1 * (max - counter))
                                / max);
                        int y = Math.round((y2 * counter + y1 * (max - counter))
                                / max);
                        lParam.setMargins(x, y, 0, 0);
                        view.requestLayout();
                    } else if (counter == max) {
                        successCount++;
                        lParam.setMargins(x2, y2, 0, 0);
                        view.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                        onStateChangeListener.onScoreChanged();
                        // All labels of the round are shown at once, not only the one for this
                        // button.
                        for (int j = 0, len = hiddenViews.size(); j < len; j++) {
                            hiddenViews.get(j).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Steps are sent as strings because the task's progress type is String; the
                    // values 1 to max arrive in order in onProgressUpdate.
                    for (int i = 1; i <= max; i++) {
                        publishProgress(Integer.toString(i));
                        Thread.sleep(15);
                    }
                    // This pause delays the completion callback by 6 seconds after the final step
                    // has been shown.
                    Thread.sleep(6000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onAnimationEnded();
                    }
                    mal.onAnimationCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Includes buttons placed by moveAnimating as well as correct drops.
     */
    public int getSuccessCount() {
        return successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Play callbacks: onAnimationStarted on each drag start and automatic move with the "a < b"
     * text; onScoreChanged after each scored drop and after an automatic move's last step;
     * onAnimationEnded after a scored drop, a cancel or an automatic move's pause; onGameCompleted
     * when too few rows remain for another round.
     */
    public static interface OnStateChangeListener {
        void onScoreChanged();

        void onAnimationStarted(String desc);

        void onAnimationEnded();

        void onGameCompleted();
    }

    public OnStateChangeListener getOnStateChangeListener() {
        return onStateChangeListener;
    }

    public void setOnStateChangeListener(
            OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Called by moveAnimating after its final pause.
     */
    public static interface MarginAnimationListener {
        void onAnimationCompleted();
    }

    /**
     * Called once every button of the example round has been placed.
     */
    public static interface OnExampleListener {
        void onExampleCompleted();
    }

    private OnExampleListener onExampleListener;

    /**
     * Index in activeViews of the next button the example will move; reset with each example
     * round.
     */
    private int exampleDataIndex;

    // moves the example items one after another, chaining itself as the completion listener
    private MarginAnimationListener exampleMarginAnimationListener = new MarginAnimationListener() {

        @Override
        public void onAnimationCompleted() {
            // Each call starts the move of the next button and passes this listener as the
            // completion callback, so the moves run one after another, each after the previous
            // one's pause. If a button matches no left word or has no start point, no move starts
            // and the chain stops without reaching the end branch.
            try {
                if (exampleDataIndex < activeViews.size()) {
                    View view = activeViews.get(exampleDataIndex);
                    exampleDataIndex++;
                    String cText = ((Button) view).getText().toString();
                    String left;
                    for (int i = 0; i < lData.size(); i++) {
                        left = lData.get(i);
                        if (originalMapping.get(left).equals(cText)) {
                            view.setOnTouchListener(null);
                            Point point = viewMapping.get(view);
                            LayoutParams lParam = (LayoutParams) view
                                    .getLayoutParams();
                            if (point != null) {
                                moveAnimating(
                                        view,
                                        lParam,
                                        point.x,
                                        point.y,
                                        Math.round(dw2),
                                        Math.round(i * cellHeight
                                                + cellHeight / 2 - fontSize / 2), this, cText);
                            }
                            break;
                        }
                    }
                } else {
                    // At the end the counts raised by moveAnimating are zeroed, but only when an
                    // example listener is set.
                    activeViews.clear();
                    if (onExampleListener != null) {
                        errorCount = successCount = 0;
                        onExampleListener.onExampleCompleted();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public OnExampleListener getOnExampleListener() {
        return onExampleListener;
    }

    public void setOnExampleListener(OnExampleListener exampleListener) {
        this.onExampleListener = exampleListener;
    }

    /**
     * Runs the demonstration on the first four rows: the play layout without labels or touch
     * handling, then each right button moved to its match in turn. Only the target typeface is set
     * and the counters are not reset here; they are zeroed when the example finishes with a
     * listener set.
     */
    public void showExample(List<String[]> allData, Typeface typeface,
            float fontSize) {
        try {
            this.allData = allData;
            roundCount = 0;
            this.fontSize = fontSize;
            this.targetTypeface = typeface;
            lData = new ArrayList<String>();
            rData = new ArrayList<String>();
            showExampleData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats showData's round setup from row roundCount * 4 and also resets exampleDataIndex so
     * the chain starts at the first button.
     */
    private void showExampleData() {
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            nativeDataMapping.clear();
            mapping.clear();
            exampleDataIndex = 0;
            for (int i = roundCount * 4, len = (roundCount + 1) * 4; i < len; i++) {
                lData.add(allData.get(i)[0]);
                rData.add(allData.get(i)[1]);
                originalMapping.put(allData.get(i)[0], allData.get(i)[1]);
                nativeDataMapping.put(allData.get(i)[1],
                        new String[] { allData.get(i)[2], allData.get(i)[3] });
            }
            roundCount++;
            Collections.shuffle(lData);
            Collections.shuffle(rData);
            removeAllViews();
            activeViews.clear();
            viewMapping.clear();
            if (lData != null && rData != null) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dw1 = getWidth() / 50;
                            dw2 = getWidth() * 17 / 50;
                            dw3 = getWidth() * 33 / 50;
                            int w = getWidth() * 8 / 25;
                            float h = getHeight() / lData.size();
                            for (int i = 0; i < lData.size(); i++) {
                                Button button = new Button(getContext());
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        fontSize);
                                button.setTypeface(targetTypeface);
                                button.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                button.setTextColor(Color.WHITE);
                                button.setDrawingCacheEnabled(true);
                                button.setText(lData.get(i));
                                addView(button, w, dw1, i * h + h / 2 - fontSize
                                        / 2);
                                button = new Button(getContext());
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        fontSize);
                                button.setTypeface(targetTypeface);
                                button.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                button.setTextColor(Color.WHITE);
                                button.setDrawingCacheEnabled(true);
                                // No touch listener is attached, so example buttons cannot be
                                // dragged.
                                button.setText(rData.get(i));
                                activeViews.add(button);
                                viewMapping.put(button,
                                        new Point(Math.round(dw3), Math
                                                .round(i * h + h / 2
                                                        - fontSize / 2)));
                                addView(button, w, dw3,
                                        i * h + h / 2 - fontSize / 2);
                            }
                            addImageView();
                            // cellHeight keeps h for the example listener, which computes its
                            // target rows from it.
                            cellHeight = h;
                            // The first call starts the chain of moves once the buttons and the
                            // drag copy are in place.
                            exampleMarginAnimationListener
                                    .onAnimationCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
