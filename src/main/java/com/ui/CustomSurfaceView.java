/*
 * Renders a list of circles on a white rounded background and lets the user drag or tap them. A
 * thread is created in init and replaced in surfaceCreated if already used. It locks the surface
 * canvas, calls myDraw, then, while active, calls update on each circle, sleeping 20 ms per frame.
 * onTouchEvent picks the topmost circle under the finger on ACTION_DOWN and moves it by each
 * ACTION_MOVE delta. On ACTION_UP it restores the circle's saved state and reports a click if the
 * finger stayed within 10 px.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public MySurfaceThread thread;
	public Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean isActive;
	public CircleClickListener ccl;
	/**
	 * Circles in draw order; later entries are painted on top, so hit testing scans from the end.
	 */
	public final List<WordCircle> mBonks = new ArrayList<WordCircle>();
	public float dpiFactor = 1f;
	/**
	 * Built lazily on the first draw from the view size at that moment and not recomputed
	 * afterward.
	 */
	public RectF bgRect;

	/**
	 * posX/posY keep the down point for the tap test; lpX/lpY keep the last pointer position so
	 * each move applies only the new delta.
	 */
	public float posX, posY, lpX, lpY;
	/**
	 * pressIndex is -1 while no circle is held; state saves the pressed circle's previous state
	 * for release.
	 */
	public int pressIndex, state;
	public WordCircle wc;

	public CustomSurfaceView(Context context) {
		super(context);
		init();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	public void onDraw(Canvas canvas) {
		myDraw(canvas);
	}

	public final void myDraw(Canvas canvas) {
		// Exceptions while drawing are swallowed, so a bad frame never reaches onDraw's caller or
		// the render loop.
		try {
			if (bgRect == null) {
				bgRect = new RectF(0, 0, this.getWidth(), this.getHeight());
			}
			// Corner radius scales with dpiFactor, e.g. 5 px at factor 1, 15 px at factor 3.
			canvas.drawRoundRect(bgRect, 5f*dpiFactor, 5f*dpiFactor, bgPaint);
			if (isActive == true) {
				for (WordCircle wc : mBonks) {
					wc.draw(canvas);
				}
			}
		} catch (Exception e) {

		}
	}

	public List<WordCircle> getWordCircles() {
		return mBonks;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without a listener, touches are still consumed but circles neither change state nor
		// move.
		if (ccl != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				wc = null;
				pressIndex = -1;

				posX = event.getX();
				posY = event.getY();
				lpX = posX;
				lpY = posY;
				for (int index = mBonks.size() - 1; index >= 0; index--) {
					WordCircle wc = mBonks.get(index);
					if (wc.isInCircle(posX, posY) == true) {
						pressIndex = index;
						this.wc = wc;
						state = wc.getState();
						// Saves the old state first, then sets state 1 for the duration of the
						// press.
						wc.setState(1);
						break;
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (pressIndex == -1 || wc == null) {
					return true;
				}
				// Squared offset from the down point: dx 6, dy 8 gives 100 and still clicks; dx 8,
				// dy 8 gives 128 and does not.
				float diffX = event.getX() - posX;
				float diffY = event.getY() - posY;
				wc.setState(state);
				// treat as a click only if the finger moved at most 10 px
				if ((diffX * diffX) + (diffY * diffY) <= 100) {
					ccl.circleClicked(pressIndex);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (pressIndex == -1 || wc == null) {
					return true;
				}
				// Applies only the change since the previous event, so the circle follows the
				// finger incrementally.
				wc.move(event.getX() - lpX, event.getY() - lpY);
				lpX = event.getX();
				lpY = event.getY();

			}
		}
		// Always returning true keeps the view receiving the rest of each gesture.
		return true;
	}

	public final void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Only constructed here; it is started in surfaceCreated once the surface exists.
		thread = new MySurfaceThread(holder, this);

		setFocusable(true);

		this.bgPaint.setColor(Color.WHITE);
		// Circles stay hidden and are not updated until setActive(true).
		isActive = false;
	}

	public void setCircleClickListener(CircleClickListener ccl) {
		this.ccl = ccl;
	}

	public void setDPIFactor(float dpiFactor) {
		this.dpiFactor = dpiFactor;
	}

	public void setActive(boolean active) {
		this.isActive = active;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// a thread can only be started once, so use a fresh one when the surface is recreated
		if (thread.getState() != Thread.State.NEW) {
			thread = new MySurfaceThread(getHolder(), this);
		}
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the loop ends after its current frame and the thread is not
		// joined.
		thread.setRunning(false);
	}

	public class MySurfaceThread extends Thread {
		public CustomSurfaceView myThreadSurfaceView;
		public SurfaceHolder myThreadSurfaceHolder;
		public boolean myThreadRun = false;

		public MySurfaceThread(SurfaceHolder surfaceHolder, CustomSurfaceView surfaceView) {
			myThreadSurfaceHolder = surfaceHolder;
			myThreadSurfaceView = surfaceView;
		}

		public void setRunning(boolean run) {
			myThreadRun = run;
		}

		@Override
		public void run() {
			Canvas c;
			while (myThreadRun) {
				c = null;
				try {
					// If lockCanvas returns null, myDraw's failure is swallowed inside it and the
					// finally block skips posting.
					c = myThreadSurfaceHolder.lockCanvas(null);
					synchronized (myThreadSurfaceHolder) {
						// 进行更新画面的操作
						myThreadSurfaceView.myDraw(c);

						// isActive and mBonks are the enclosing view's fields, read through the
						// inner-class reference.
						if (isActive == true) {
							// 物理引擎的进行
							for (WordCircle wc : mBonks) {
								wc.update();
							}
						}

						// Sleeping while holding the canvas paces the loop at about 50 frames per
						// second plus draw time.
						Thread.sleep(20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						myThreadSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
