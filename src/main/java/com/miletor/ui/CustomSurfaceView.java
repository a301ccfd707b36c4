/*
 * Animates and draws WordCircle objects on a SurfaceView. A background thread starts when the
 * surface is created. On each pass it locks the canvas and draws a white rounded background; while
 * the view is active, it also draws and then updates every circle. Circles are added at a random
 * position inside the view with a velocity of length 2. Touches pick the topmost circle under the
 * finger and let it be dragged. A release within 10 pixels of the press is reported to the
 * CircleClickListener. The circle list is read by the render thread and changed from the UI
 * thread.
 */
package com.miletor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CustomSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Render loop for this view's surface; created in init and started in surfaceCreated.
	 */
	private MySurfaceThread thread;
	/**
	 * Gates both drawing and updating of circles; init sets it false, so only the background shows
	 * until setActive(true).
	 */
	private boolean isActive;
	private Paint bgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Circles in draw order, so the last one is drawn on top.
	 */
	private final List<WordCircle> mBonks=new ArrayList<WordCircle>();
	private static final int DRAW_INTERVAL=20;//ms
	/**
	 * posX/posY hold where the press started, for the click threshold; lpX/lpY hold the last
	 * pointer position, so each move applies only the change since the previous event.
	 */
	private float posX, posY, lpX, lpY;
	/**
	 * Squared 10-pixel distance, compared with dx*dx+dy*dy to avoid a square root: a release 6 px
	 * right and 8 px down gives 100 and still counts as a click, while 6 and 9 gives 117 and does
	 * not.
	 */
	private static final float DRAG_THRESHOLD_SQ=100;
	private CircleClickListener ccl;
	private WordCircle wc;
	/**
	 * pressIndex is -1 when no circle is held; state keeps the held circle's state from before the
	 * press so the release can restore it.
	 */
	private int pressIndex,state;
	private float dpiFactor=1;
	private RectF bgRect;
	
	
	public CustomSurfaceView(Context context) {
		super(context);
		init();
	}
	
	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		myDraw(canvas);
	}
	
	private void myDraw(Canvas canvas){
		try{
			// Built from the view size at the first draw and kept afterwards, so later size
			// changes do not resize the background.
			if (bgRect==null){
				bgRect=new RectF(0,0,getWidth(),getHeight());
			}
			// Corner radius is 5 scaled by dpiFactor, for example 10 with a factor of 2.
			canvas.drawRoundRect(bgRect, 5*dpiFactor, 5*dpiFactor, bgPaint);
			
			if (isActive){
				for (WordCircle b:mBonks){b.draw(canvas);}
			}
		}
		catch(Exception e ){}
	}	

	/**
	 * Returns the live list, not a copy, so changes by callers reach the render thread directly.
	 */
	public List<WordCircle> getWordCircles() {
		return mBonks;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener no touch is handled, not even dragging, but the event is still
		// consumed below.
		if (ccl!=null){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				wc=null;pressIndex=-1;
				posX=event.getX();
				posY=event.getY();
				 lpX=posX;
				 lpY=posY;
				// Walks backwards so the topmost circle under the finger wins when several
				// overlap.
				for(int i=mBonks.size()-1;i >=0; i--){
					WordCircle temp=mBonks.get(i);
					if(temp.isInCircle(posX,posY)){
						pressIndex=i;
						wc=temp;
						state=wc.getState();
						wc.setState(1);// selected state
						return true; //Consume the event to free from other activities
					}
				}
				
			}
			else if (event.getAction()==MotionEvent.ACTION_UP){
				if (pressIndex!=-1 && wc!=null){
					float dx, dy;
					dx=event.getX()-posX;//Change in X
					dy=event.getY()-posY;//Change in Y
					// Restores the state from before the press whether or not this counts as a
					// click, so a drag also clears the selected look.
					wc.setState(state);
					if(((dx*dx)+(dy*dy))<=DRAG_THRESHOLD_SQ){
						ccl.circleClicked(pressIndex);
					}					
				}				
			}
			else if (event.getAction()==MotionEvent.ACTION_MOVE ){
				if (pressIndex!=-1 && wc!=null){
					// Moves by the change since the last event, then records the new point: a
					// pointer going from (100,50) to (104,47) moves the circle by (4,-3).
					wc.move(event.getX()-lpX,event.getY()-lpY);
					lpX=event.getX();
					lpY=event.getY();
				}
				
			}
		}
		// Returning true even when nothing was hit keeps this view receiving the rest of the
		// gesture.
		return true; //Consume the event to free from other activities
	}

	private void init(){
		getHolder().addCallback(this);
		thread = new MySurfaceThread(getHolder(), this);
		setFocusable(true);
		bgPaint.setColor(Color.WHITE);
		this.isActive=false;
	}

	public void setCircleClickListener(CircleClickListener ccl) {
		this.ccl=ccl;
	}

	/**
	 * In this class the factor only scales the background corner radius.
	 */
	public void setDPIFactor(float xdpi) {
		this.dpiFactor=xdpi;
	}

	public class MySurfaceThread extends Thread {
		private SurfaceHolder myThreadSurfaceHolder;
		private CustomSurfaceView myThreadSurfaceView;
		private boolean myThreadRun = false;

		public MySurfaceThread(SurfaceHolder surfaceHolder,
				CustomSurfaceView surfaceView) {
			this.myThreadSurfaceHolder = surfaceHolder;
			this.myThreadSurfaceView = surfaceView;
		}

		public void setRunning(boolean b) {
			myThreadRun = b;
		}

		@Override
		public void run() {
			// Each frame draws, then updates, under the holder's monitor, and sleeps 20 ms before
			// posting, so frames come at most about 50 per second.
			while (myThreadRun) {
				Canvas c = null;
				try {
					c = myThreadSurfaceHolder.lockCanvas(null);
					synchronized (myThreadSurfaceHolder) {
						myThreadSurfaceView.myDraw(c);
						if (isActive){
							for (WordCircle b:mBonks){b.update();}
						}
						Thread.sleep(DRAW_INTERVAL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						myThreadSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// a thread can only be started once, so a recreated surface needs a new one
		if (thread.getState() != Thread.State.NEW) {
			thread = new MySurfaceThread(getHolder(), this);
		}
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the loop ends after its current frame, and this method does not
		// wait for it.
		thread.setRunning(false);
	}

	public synchronized void addWordCircle(String text, Typeface typeFace, float textSize, int gravity, float xdpi, int bgColor) {
		float radius=WordCircle.getRadiouds(textSize);
		// Picks a centre between radius and size minus radius on each axis, so the circle starts
		// fully inside: a width of 400 and a radius of 50 give x from 50 to 350.
		int x =(int)(radius+Math.random()*(getWidth()-2*radius));
		int y = (int)(radius+Math.random()*(getHeight()-2*radius));
		WordCircle wc =  new WordCircle(text, typeFace, textSize, gravity, xdpi, bgColor, getWidth(), getHeight(), x,y);

		//generate random speed from -1 to 1 and adjust it distance to 2
		double dx=(Math.random()*2)-1;
		double dxSquare=dx*dx;
		// Makes dx²+dy² equal 4, so speed is 2 whatever dx is: dx=0.6 gives Dy=3.64 and dy≈1.908.
		double Dy=4-dxSquare;
		
		float dy=(float)(Math.sqrt(Dy)*((Math.round(2)>=1)?1:-1));
		wc.setV(dx, dy);
		mBonks.add(wc);
	}


	public void setActive(boolean isActive) {
		this.isActive=isActive;
	}

	public boolean isCollidewithAny(WordCircle wc) {
		// Stops at the first circle whose collideWith returns true; an empty list gives false.
		boolean ret=false;
		for (WordCircle b:mBonks){
			if (b.collideWith(wc)){
				ret=true;
				break;
			}
		}
		return ret;
	}
}
