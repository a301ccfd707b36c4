// Stand-in for android-viewflow (org.taptwo.android.widget, a small working replacement): ViewFlow shows the adapter's
// view for the current position, one at a time. It switches on setSelection and on a horizontal swipe (left: next,
// right: previous; wrapping around when cyclic), then tells its TitleFlowIndicator and the ViewSwitchListener.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int position;
	private boolean cyclic;
	private View currentView;
	private TitleFlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;

	private final int touchSlop;
	private final int minimumFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX, downY;
	private boolean dragging;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			showPosition();
		}

		@Override
		public void onInvalidated() {
			showPosition();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		removeAllViews();
		currentView = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		setSelection(initialPosition);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setFlowIndicator(TitleFlowIndicator indicator) {
		this.indicator = indicator;
		if (adapter != null && adapter.getCount() > 0) {
			indicator.onSwitched(currentView, position);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.viewSwitchListener = listener;
	}

	/** Shows the position (kept within the adapter's range) and tells the indicator and the listener. */
	public void setSelection(int position) {
		this.position = position;
		if (!showPosition()) {
			return;
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(currentView, this.position);
		}
	}

	/** Puts the adapter's view for the position in place (the old one is handed back to be reused); false if there is none. */
	private boolean showPosition() {
		int count = adapter != null ? adapter.getCount() : 0;
		if (count == 0) {
			removeAllViews();
			currentView = null;
			position = 0;
			return false;
		}
		position = Math.max(0, Math.min(count - 1, position));
		// Unlike the library, which keeps neighbouring views on each side and scrolls between
		// them, one view is swapped in at once.
		View view = adapter.getView(position, currentView, this);
		if (view != currentView) {
			removeAllViews();
			currentView = view;
			if (view != null) {
				addView(view);
			}
		}
		if (indicator != null) {
			indicator.onSwitched(currentView, position);
		}
		return true;
	}

	/** One step after a swipe: +1 next, -1 previous. */
	private void step(int direction) {
		int count = adapter != null ? adapter.getCount() : 0;
		int next = position + direction;
		if (next < 0 || next >= count) {
			if (!cyclic || count == 0) {
				return;
			}
			next = (next + count) % count;
		}
		setSelection(next);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			track(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			track(event);
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				track(event);
				float dx = event.getX() - downX;
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				if (dx < -getWidth() / 3f || (dx < 0 && velocity < -minimumFlingVelocity)) {
					endTouch();
					step(1);
					return true;
				}
				if (dx > getWidth() / 3f || (dx > 0 && velocity > minimumFlingVelocity)) {
					endTouch();
					step(-1);
					return true;
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
	}

	/** Notes a move; a horizontal one beyond the touch slop starts a drag, which slides the current view along. */
	private void track(MotionEvent event) {
		if (velocityTracker == null) {
			startTouch(event);
		}
		velocityTracker.addMovement(event);
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (dragging && currentView != null) {
			currentView.setTranslationX(dx);
		}
	}

	private void endTouch() {
		dragging = false;
		if (currentView != null) {
			currentView.setTranslationX(0);
		}
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
