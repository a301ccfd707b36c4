/*
 * A four-pair matching game. Each round takes four rows from allData (index 0 is the left text, 1
 * is the right text, 2 and 3 are two extra strings). It lays the left texts out as fixed buttons
 * and the shuffled right texts as draggable buttons. onTouch drags a bitmap copy of a right button
 * and scores the drop against the left row under the finger. When one unmatched button is left,
 * moveAnimating slides it into place, reveals the hidden text views and starts the next round or
 * reports completion. setData or showExample must run first, because the touch and animation code
 * read the lists and maps they fill.
 */
package com.ui;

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

import com.android.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Callback that moveAnimating invokes from onPostExecute once a slide and its following pause
     * have finished; the game uses it to start the next round, the example mode to chain the next
     * slide.
     */
    public interface MarginAnimationListener {
        void onAnimationCompleted();
    }

    /**
     * onAnimationStarted receives the two extra strings of the touched right text joined as "first
     * < second"; onScoreChanged follows every change to successCount or errorCount made in onTouch
     * or at the end of a slide.
     */
    public interface OnStateChangeListener {
        void onAnimationStarted(String translation);

        void onScoreChanged();

        void onAnimationEnded();

        void onGameCompleted();
    }

    /**
     * Notified by the example chain after its last slide, with both counters already reset to
     * zero.
     */
    public interface OnExampleListener {
        void onExampleCompleted();
    }

    /**
     * 0 while a drag is in progress (set on ACTION_DOWN), 1 once it ends; ACTION_MOVE moves the
     * drag image only while this is 0.
     */
    public int status;
    /**
     * successCount rises for each correct drop and for each button slid into place by
     * moveAnimating; errorCount rises only for drops on the start half whose row does not match.
     */
    public int successCount, errorCount;
    /**
     * Finger offset from the button's start and top margins at ACTION_DOWN, so later raw
     * coordinates minus this offset give the dragged copy's margin.
     */
    public float initialX, initialY;
    public ImageView image;
    /**
     * Size of the button being dragged, used to clamp the drag image and the drop point inside
     * this view.
     */
    public int itemWidth, itemHeight;
    public RelativeLayout.LayoutParams params;
    /**
     * Shuffled left and right texts of the current round; lData's order fixes which row each left
     * text sits in, and drop rows index into it.
     */
    public List<String> lData, rData;
    /**
     * Full list of rows; each round reads four consecutive entries starting at roundCount * 4.
     */
    public List<String[]> allData;

    public int roundCount;
    /**
     * originalMapping maps each left text to its correct right text for the current round;
     * answeredMapping is only cleared in the code shown.
     */
    public Map<String, String> originalMapping, answeredMapping;
    /**
     * Keyed by right text, holding the row's two extra strings; looked up from a button's text
     * when a drag or slide starts.
     */
    public Map<String, String[]> nativeDataMapping;
    /**
     * Only cleared at the start of each round.
     */
    public SparseArray<Integer> mapping;

    /**
     * Horizontal starts of the left, middle and right columns as fractions of the view width
     * (1/50, 17/50 and 33/50). A width of 1000 gives 20, 340 and 660.
     */
    public float dw1, dw2, dw3;
    public String currentText;

    /**
     * activeViews holds right buttons not yet matched, and its size drives the automatic last
     * move; hiddenViews holds the invisible text views revealed when the last slide finishes.
     */
    public List<View> activeViews, hiddenViews;
    /**
     * Start position of each right button, used as the origin of its slide in moveAnimating.
     */
    public Map<View, Point> viewMapping;

    /**
     * Holds the value passed to setEnabled; the overrides below read and write only this field.
     */
    public boolean isEnabled;

    public OnStateChangeListener onStateChangeListener;
    public OnExampleListener onExampleListener;

    public Typeface targetTypeface, nativeTypeface;

    public float fontSize;

    public MappingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inti();
    }

    public MappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inti();
    }

    public MappingView(Context context) {
        super(context);
        inti();
    }

    /**
     * Creates the shared collections and the drag image. The image starts GONE and is positioned
     * by padding, not margins, inside wrap-content parameters that carry no margins.
     */
    public final void inti() {
        try {
            originalMapping = new HashMap<String, String>();
            answeredMapping = new HashMap<String, String>();
            nativeDataMapping = new HashMap<String, String[]>();
            mapping = new SparseArray<Integer>();
            activeViews = new ArrayList<View>();
            hiddenViews = new ArrayList<View>();
            viewMapping = new HashMap<View, Point>();

            image = new ImageView(getContext());
            image.setVisibility(GONE);
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a game. It resets the round and both counters, keeps the fonts and pixel text size,
     * and creates fresh text lists before building round one.
     */
    public void setData(List<String[]> _data, Typeface tTypeface, Typeface nTypeface, float size) {
        try {
            allData = _data;
            roundCount = 0;
            this.successCount = 0;
            this.errorCount = 0;
            fontSize = size;
            targetTypeface = tTypeface;
            nativeTypeface = nTypeface;
            lData = new ArrayList<String>();
            rData = new ArrayList<String>();
            showData();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one round from four rows of allData and clears all per-round state first. The views
     * are created in a posted Runnable, because it needs the view's measured width and height.
     * Each call advances roundCount, so successive calls walk through allData four rows at a time.
     */
    public final void showData() {
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            mapping.clear();
            nativeDataMapping.clear();

            // Round 0 reads rows 0 to 3 and round 1 reads rows 4 to 7. If fewer than four rows
            // remain, get throws, and the catch below leaves the round only half built.
            for (int i = roundCount * 4; i < (roundCount + 1) * 4; i++) {
                lData.add(allData.get(i)[0]);
                rData.add(allData.get(i)[1]);
                originalMapping.put(allData.get(i)[0], allData.get(i)[1]);
                // A duplicate right text within a round overwrites the earlier entry, so both
                // buttons would show the same extra strings.
                nativeDataMapping.put(allData.get(i)[1],
                        new String[]{
                                allData.get(i)[2],
                                allData.get(i)[3]
                        });
            }

            roundCount++;

            // Both columns are shuffled independently, so a left text's row and its partner's
            // starting row usually differ.
            Collections.shuffle(lData);
            Collections.shuffle(rData);
            // Removes the previous round's buttons, text views and drag image; the image is
            // re-added after the new buttons.
            this.removeAllViews();
            activeViews.clear();
            viewMapping.clear();
            hiddenViews.clear();
            if (lData != null && rData != null) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // getWidth() / 50 is integer division done before conversion to float,
                            // so fractions of a pixel are dropped.
                            dw1 = MappingView.this.getWidth() / 50;
                            dw2 = MappingView.this.getWidth() * 17 / 50;
                            dw3 = MappingView.this.getWidth() * 33 / 50;
                            int w = MappingView.this.getWidth() * 8 / 25;
                            // Row height is also an integer quotient; a height of 800 with four
                            // rows gives 200, and a row's top margin is then i * 200 + 100 -
                            // fontSize / 2.
                            final float h = MappingView.this.getHeight() / lData.size();

                            for (int i = 0; i < lData.size(); i++) {
                                Button bt = new Button(getContext());
                                bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                bt.setTypeface(targetTypeface);
                                bt.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                bt.setTextColor(Color.WHITE);
                                bt.setDrawingCacheEnabled(true);
                                bt.setText(lData.get(i));

                                // Left buttons get no touch listener and stay fixed for the whole
                                // round.
                                addView(bt, w, dw1, i * h + h / 2 - fontSize / 2);

                                bt = new Button(getContext());
                                bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                bt.setTypeface(targetTypeface);
                                bt.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                bt.setTextColor(Color.WHITE);
                                bt.setDrawingCacheEnabled(true);
                                // Only the right-column buttons take part in dragging, through
                                // onTouch.
                                bt.setOnTouchListener(MappingView.this);
                                bt.setText(rData.get(i));
                                activeViews.add(bt);
                                // Stores the same start point the button is laid out at below, so
                                // a later slide begins exactly where the button sits.
                                Point p = new Point();
                                p.x = Math.round(dw3);
                                p.y = Math.round(i * h + h / 2 - fontSize / 2);
                                viewMapping.put(bt, p);
                                addView(bt, w, dw3, i * h + h / 2 - fontSize / 2);

                                // Text view holding the two extra strings of the correct partner
                                // for left row i, placed over the right column half a font size
                                // higher than the buttons and kept invisible until the round's
                                // last slide finishes.
                                TextView view = new TextView(getContext());
                                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                view.setGravity(4);
                                view.setTypeface(nativeTypeface);
                                String[] s = nativeDataMapping.get(originalMapping.get(lData
                                        .get(i)));
                                view.setText(s[0] + "\n" + s[1]);
                                // The first string gets the red style. The second gets the green
                                // style, with its span starting at the newline so it covers the
                                // newline and the second string.
                                Spannable span = new SpannableString(s[0] + "\n" + s[1]);
                                span.setSpan(new TextAppearanceSpan(getContext(),
                                        R.style.text_view_span_red), 0, s[0].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                span.setSpan(new TextAppearanceSpan(getContext(),
                                                R.style.text_view_span_opposite_green), s[0].length(),
                                        s[0].length() + 1 + s[1].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                view.setText(span);
                                hiddenViews.add(view);
                                view.setVisibility(INVISIBLE);
                                addView(view, w, dw3, i * h + h / 2 - fontSize);
                            }

                            // Added after all buttons so the drag image is drawn above them.
                            addImageView();

                        } catch (Exception ex) {
                            Log.i("DREG", "DREG:" + Utils.getException(ex));
                            ex.printStackTrace();
                        }
                    }
                });
            }

            invalidate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The flag is stored without calling the View superclass, so the view's own enabled state is
     * left as it was.
     */
    @Override
    public void setEnabled(boolean _isEnabled) {
        this.isEnabled = _isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * Adds a child at the given start and top margins with width bw shrunk to 95 percent (320
     * becomes 304). In right-to-left system languages, the start margin goes into the right margin
     * so the columns mirror.
     */
    public final void addView(View v, int bw, final float lm, float tm) {

        bw = (int) ((double) bw * 0.95);
        try {
            LayoutParams params = new RelativeLayout.LayoutParams(bw,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
           if(Utils.isSystemLanguageLTR()){

               params.setMargins(Math.round(lm), Math.round(tm), 0, 0);
           }else{
               params.setMargins(0, Math.round(tm), Math.round(lm), 0);
           }


            addView(v, params);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Re-adds the single drag image with its margin-free parameters, so its position comes only
     * from padding.
     */
    public final void addImageView() {
        try {
            addView(image, params);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Drag and drop for a right-column button. It returns false on every event, which leaves the
     * button's own touch handling to run as well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                status = 0;
                // The touched text is the key into nativeDataMapping and is compared with the
                // correct partner on drop.
                currentText = ((Button) v).getText().toString();
                RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
                itemWidth = v.getWidth();
                itemHeight = v.getHeight();
                // Needs the drawing cache enabled when the button was built; the image shows this
                // bitmap while the real button is hidden.
                image.setImageBitmap(v.getDrawingCache());

                // In right-to-left layouts the horizontal offset is measured from the right margin
                // and added, because moving right shrinks the right margin.
                if(Utils.isSystemLanguageLTR()){
                    initialX = event.getRawX()- lp.leftMargin ;
                    initialY = event.getRawY()- lp.topMargin ;
                    image.setPadding(lp.leftMargin,lp.topMargin, 0, 0);
                }else{
                    initialX = event.getRawX()+ lp.rightMargin;
                    initialY = event.getRawY()- lp.topMargin ;
                    image.setPadding(0, lp.topMargin, lp.rightMargin, 0);
                }
                v.setVisibility(INVISIBLE);
                image.setVisibility(VISIBLE);
                // Assumes every right text has an entry in nativeDataMapping; a missing one
                // throws, and the catch ends the event's handling.
                if (onStateChangeListener != null) {
                    String[] s= nativeDataMapping.get(currentText);
                    onStateChangeListener.onAnimationStarted(s[0] + " < "
                            + s[1]);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                image.setVisibility(GONE);
                // Distance of the dropped copy from the start edge, clamped to 0 through width
                // minus item width. With a width of 1000, initialX 700 and rawX 1000, it is 300,
                // which is at most 500, so the row check runs.
                int marginLeft = Math.min(getWidth() - itemWidth,
                        Math.max(0, (int) (Utils.isSystemLanguageLTR()
                                ? event.getRawX() - initialX : initialX - event.getRawX())));
                // Dropped on the start half: match against the row under the finger
                if (marginLeft <= getWidth() / 2) {
                    // Recomputed here with the same integer division as in showData, so drop rows
                    // line up with the laid-out rows.
                    float h = getHeight() / lData.size();
                    // Clamping to height minus item height keeps marginTop below the view height,
                    // so the row index stays below lData.size(). With h 200, a marginTop of 450
                    // gives row 2.
                    int marginTop = Math.min(getHeight() - itemHeight,
                            Math.max(0, (int) (event.getRawY() - initialY)));
                    int cat = (int) (marginTop / h);

                    String s = lData.get(cat);
                    String t = originalMapping.get(s);
                    // A match needs the dragged text to equal the correct right text of the left
                    // text in that row.
                    if (t.equals(currentText)) {

                        activeViews.remove(v);

                        if(Utils.isSystemLanguageLTR()){
                            ((LayoutParams) v.getLayoutParams())
                                    .setMargins(
                                            Math.round(dw2),
                                            Math.round(cat * h + h / 2 - fontSize / 2),
                                            0, 0);
                        }else{
                            ((LayoutParams) v.getLayoutParams())
                                    .setMargins(
                                            0,
                                            Math.round(cat * h + h / 2 - fontSize / 2),
                                            Math.round(dw2),
                                            0);
                        }
                        // A matched button sits in the middle column of its row and can no longer
                        // be dragged.
                        v.setOnTouchListener(null);
                        v.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                        successCount++;

                    }else{

                        errorCount++;
                    }
                    // The score callbacks and the automatic last move run only when a listener is
                    // set; without one the round never advances.
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onScoreChanged();
                        onStateChangeListener.onAnimationEnded();
                        // Only one button left: move it into place automatically
                        if(activeViews.size()==1){
                            // Searches the rows for the remaining button's correct partner and
                            // slides it from its stored start point to the middle column of that
                            // row.
                            View _v=activeViews.get(0);
                            String _s=((Button)_v).getText().toString();
                            for(int i=0;i<lData.size();i++){
                                String key=lData.get(i);
                                String value=originalMapping.get(key);
                                if(value.equals(_s)){
                                    activeViews.remove(_v);
                                    _v.setOnTouchListener(null);
                                    Point _p = viewMapping.get(_v);

                                    RelativeLayout.LayoutParams lp11 = (LayoutParams) _v
                                            .getLayoutParams();
                                    if (_p != null) {
                                        moveAnimating(_v, lp11, _p.x, _p.y, Math.round(dw2),
                                                Math.round(i * h + h / 2 - fontSize / 2), new MarginAnimationListener() {

                                                    @Override
                                                    public void onAnimationCompleted() {
                                                        try {
                                                            // After roundCount rounds, the next round needs rows
                                                            // up to 4 * (roundCount + 1) - 1. After round one,
                                                            // eight rows must exist, or the game is reported
                                                            // complete.
                                                            if (allData.size() >= 4 * (roundCount + 1)) {
                                                                showData();
                                                            } else {
                                                                onStateChangeListener.onGameCompleted();
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }, _s);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Whatever the result, the real button becomes visible again. A correct drop
                // already has its new margins, and a wrong or far-half drop leaves it where it
                // was.
                v.setVisibility(VISIBLE);
                status = 1;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture restores the button and counts nothing.
                image.setVisibility(GONE);
                v.setVisibility(VISIBLE);
                status = 1;
                if (onStateChangeListener != null) {
                    onStateChangeListener.onAnimationEnded();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The drag copy follows the finger through padding, clamped to the view's bounds
                // in left-to-right layouts.
                if (status == 0) {
                    if(Utils.isSystemLanguageLTR()){
                        image.setPadding(
                                Math.min(getWidth() - itemWidth,
                                        Math.max(0, (int) (event.getRawX() - initialX))),
                                Math.min(getHeight() - itemHeight,
                                        Math.max(0, (int) (event.getRawY() - initialY))), 0, 0);
                    }else{
                        // In right-to-left layouts the horizontal padding is the right padding,
                        // computed from the offset stored on ACTION_DOWN and not clamped.
                        image.setPadding(
                                0,Math.min(getHeight() - itemHeight,
                                        Math.max(0, (int) (event.getRawY() - initialY))),
                                (int)(initialX - event.getRawX()), 0);
                    }
                    image.invalidate();
                }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return false;
    }

    /**
     * Slides a view's margins from (x1, y1) to (x2, y2) in 20 steps about 15 ms apart, then waits
     * 6 s before onPostExecute calls mal. The start and end callbacks both report cText's extra
     * strings to the state listener.
     */
    public final void moveAnimating(final View view, final LayoutParams lParam, final int x1,
                               final int y1, final int x2, final int y2,
                               final MarginAnimationListener mal, final String cText) {

        new AsyncTask<String, String, String>() {
            // Number of steps; step i of max places the view i/max of the way from start to end.
            public int max = 20;

            @Override
            public void onPreExecute() {
                try {
                    if (onStateChangeListener != null) {
                        String[] s = nativeDataMapping.get(cText);
                        onStateChangeListener
                                .onAnimationStarted(s[0] + " < " + s[1]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
                try {
                    // Steps arrive as strings through publishProgress and are parsed back to the
                    // step number here on the UI thread.
                    int i = Integer.parseInt(values[0]);
                    if (i < max) {
                        // Linear interpolation in integer arithmetic; with x1 660, x2 340 and step
                        // 5, (1700 + 9900) / 20 gives 580.
                        int x=Math.round((x2 * i + x1 * (max - i)) / max);
                        int y=Math.round((y2 * i + y1 * (max - i)) / max);
                        if(Utils.isSystemLanguageLTR()){

                            lParam.setMargins(x, y, 0, 0);
                        }else{
                            lParam.setMargins(0, y, x, 0);
                        }
                        view.requestLayout();
                    } else if (i == max) {
                        // The final step counts the slid button as a success, sets the exact end
                        // margins and reveals every hidden text view of the round.
                        // onStateChangeListener is called without a null check.
                        successCount++;
                        if(Utils.isSystemLanguageLTR()){

                            lParam.setMargins(x2, y2, 0, 0);
                        }else{
                            lParam.setMargins(0, y2, x2, 0);
                        }
                        view.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                        onStateChangeListener.onScoreChanged();
                        int size=hiddenViews.size();
                        for(int j=0;j<size;j++){
                            hiddenViews.get(j).setVisibility(VISIBLE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public String doInBackground(String... params) {
                try {
                    for (int i = 1; i <= max; i++) {
                        publishProgress(new String[]{
                                Integer.toString(i)
                        });
                        Thread.sleep(15);

                    }
                    Thread.sleep(6000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onAnimationEnded();
                    }
                    mal.onAnimationCompleted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute(new String[]{});
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public OnStateChangeListener getOnStateChangeListener() {
        return onStateChangeListener;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public OnExampleListener getOnExampleListener() {
        return onExampleListener;
    }

    public void setOnExampleListener(OnExampleListener onExampleListener) {
        this.onExampleListener = onExampleListener;
    }

    public int exampleDataIndex;

    /**
     * Starts a demonstration that shows a round and moves every right button into place by itself.
     * The counters and the second typeface are left as they were until the chain finishes.
     */
    public void showExample(List<String[]> _data, Typeface _targetpaTypeface, float _dimen) {
        try {
            allData = _data;
            roundCount = 0;
            this.fontSize = _dimen;
            this.targetTypeface = _targetpaTypeface;
            lData = new ArrayList<String>();
            rData = new ArrayList<String>();
            showExampleData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row height saved from the layout Runnable for the example listener, which runs later and
     * cannot see that local value.
     */
    public float cellHeight;

    /**
     * Builds a round like showData, but the right buttons get no touch listener and no hidden text
     * views are created. Once the views exist, it starts the example chain with exampleDataIndex
     * reset to 0.
     */
    public final void showExampleData() {
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            nativeDataMapping.clear();
            mapping.clear();
            exampleDataIndex = 0;
            for (int i = roundCount * 4; i < (roundCount + 1) * 4; i++) {
                lData.add(allData.get(i)[0]);
                rData.add(allData.get(i)[1]);
                originalMapping.put(allData.get(i)[0], allData.get(i)[1]);
                nativeDataMapping.put(allData.get(i)[1],
                        new String[]{
                                allData.get(i)[2],
                                allData.get(i)[3]
                        });
            }

            roundCount++;
            Collections.shuffle(lData);
            Collections.shuffle(rData);
            this.removeAllViews();
            activeViews.clear();
            viewMapping.clear();
            if (lData != null && rData != null) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dw1 = MappingView.this.getWidth() / 50;
                            dw2 = MappingView.this.getWidth() * 17 / 50;
                            dw3 = MappingView.this.getWidth() * 33 / 50;
                            int w = MappingView.this.getWidth() * 8 / 25;

                            final float h = MappingView.this.getHeight()
                                    / lData.size();

                            for (int i = 0; i < lData.size(); i++) {
                                Button bt = new Button(getContext());
                                bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                bt.setTypeface(targetTypeface);

                                bt.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                bt.setTextColor(Color.WHITE);
                                bt.setDrawingCacheEnabled(true);
                                bt.setText(lData.get(i));
                                addView(bt, w, dw1, i * h + h / 2 - fontSize / 2);

                                bt = new Button(getContext());
                                bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                bt.setTypeface(targetTypeface);
                                bt.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                bt.setTextColor(Color.WHITE);
                                bt.setDrawingCacheEnabled(true);
                                bt.setText(rData.get(i));
                                activeViews.add(bt);
                                Point p = new Point();
                                p.x = Math.round(dw3);
                                p.y = Math.round(i * h + h / 2 - fontSize / 2);
                                viewMapping.put(bt, p);
                                addView(bt, w, dw3, i * h + h / 2 - fontSize / 2);
                            }
                            addImageView();
                            cellHeight = h;
                            // First link of the chain; each slide then passes this same listener
                            // to moveAnimating, so slides run one after another.
                            exampleMarginAnimationListener
                                    .onAnimationCompleted();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception ex) {
        	ex.printStackTrace();
        }

    }

    // Moves the right-column buttons into place one after another, then reports completion
    public MarginAnimationListener exampleMarginAnimationListener = new MarginAnimationListener() {

        @Override
        public void onAnimationCompleted() {
            try {
                // Takes the next unmatched button in layout order, finds the row whose left text
                // it belongs to, and slides it to the middle column there.
                if (exampleDataIndex < activeViews.size()) {

                    final View view = activeViews.get(exampleDataIndex);
                    exampleDataIndex++;
                    String key = ((Button) view).getText().toString();
                    for (int i = 0; i < lData.size(); i++) {
                        String cValue = originalMapping.get(lData.get(i));
                        if (cValue.equals(key)) {
                            view.setOnTouchListener(null);
                            Point p = viewMapping.get(view);
                            final RelativeLayout.LayoutParams lp2 = (LayoutParams) view
                                    .getLayoutParams();
                            // Without a stored start point no slide starts and no callback
                            // follows, so the chain stops at that button.
                            if (p != null) {
                                moveAnimating(view, lp2, p.x, p.y, Math
                                        .round(dw2), Math
                                        .round(i * cellHeight
                                                + cellHeight
                                                / 2
                                                - fontSize / 2),
                                        exampleMarginAnimationListener, key);
                            }
                            break;
                        }

                    }
                } else {

                    // All slides are done. Each slide added to successCount, so the counters are
                    // zeroed, and only when a listener exists, before reporting completion.
                    activeViews.clear();
                    if (onExampleListener != null) {
                        errorCount = 0;
                        successCount = 0;
                        onExampleListener.onExampleCompleted();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
