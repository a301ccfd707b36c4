/*
 * A word is drawn along the rim of a circle that moves inside a w-by-h box. The circle bounces off
 * the box edges and trades velocities with other circles in an elastic collision. update advances
 * the center by the velocity each call and clamps it to the box. collide(WordCircle) keeps a set
 * of current contacts on both circles, so velocities change only on the first frame of an overlap.
 * draw renders by state: normal and fixed circles show the ring and the text, and an exploding
 * circle shows a shrinking bitmap for five draws and then turns invisible.
 */
package com.miletor.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.HashSet;
import java.util.Set;

public class WordCircle  {
	
	
	/**
	 * Result codes of collide(WordCircle): no overlap, first frame of an overlap, or a continuing
	 * overlap.
	 */
	public static final int START_COLLISION  = 1;
	public static final int NO_COLLISION  =  0;
	public static final int IN_COLLISION  =2;
	public static final int SPEED = 2;
	
	/**
	 * Only STATE_NORMAL advances in update. NORMAL and FIX both accept move and hit tests and draw
	 * their text.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_FIX = 1;
	public static final int STATE_EXPLOSIONING = 2;
	public static final int STATE_INVISIBLE = 3;
	
	private Paint textPaint = new Paint()  ;
	private float radious; 
	private double centerX;
	private double centerY;
	private int mFgColor = Color.BLACK;
	private int mBgColor = 0x7f7f7f7f;
	private double vX, vY;
	private int state;
	private int width, height;
	private String text ;
	private int age;
	private int gravity;
	private float dpiFactor;
	/**
	 * Circles that currently overlap this one. collide(WordCircle) keeps this set symmetric by
	 * updating the partner's set too.
	 */
	private Set<WordCircle> collisions  = new HashSet<WordCircle>();
	private double mass;
	/**
	 * Shared by all instances. While it is null, an exploding circle turns invisible on its next
	 * draw.
	 */
	private static Bitmap explotionImage;
	private static final int EXPLOSION_STEPS_COUNT = 5;
	/**
	 * Reset to EXPLOSION_STEPS_COUNT by setState, then lowered by one on each exploding draw.
	 */
	private int explotionSetpRemaining;
	
	/**
	 * Measures the text with the same paint settings as the constructor. Returns false when the
	 * text is longer than the usable circumference.
	 */
	public static final boolean isFitable(String text, Typeface tf, float fontSize, float dpiFactor) {
		Paint textPaint = new Paint()  ;
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tf);
		float req = textPaint.measureText(text);
		
		// the text has to fit along the circumference of the circle
		float r = WordCircle.getRadiouds(fontSize);
		// The paint's descent is positive, so the text runs on a circle smaller than the radius.
		// For example, fontSize 20 gives radius 50, and a descent of 5 leaves 2π·45 ≈ 283 px.
		r = (float) (2 * Math.PI * (r - textPaint.descent()));
		boolean got = true;
		if (req > r)
			got = false;
		
		return got;
		
	}
	
	/**
	 * Must be set before any circle explodes, or the explosion is skipped.
	 */
	public final static void setExplotionBitmap(Bitmap eBitmap) {
		explotionImage = eBitmap;
	}
	
	/**
	 * Gives the circle mass 1.
	 */
	WordCircle(String text, Typeface tf, float fontSize, int gravity, float dpiFactor, int bgColor, int w, int h, int x, int y) {
		this(text, tf, fontSize, gravity, dpiFactor, bgColor, w, h, x, y, 1);
	}
	public WordCircle(String text, Typeface tf, float fontSize, int gravity, float dpiFactor, int bgColor, int w, int h, int x, int y, int m) {
		width = w;
		height = h;
		this.gravity = gravity;
		this.state  = STATE_NORMAL;
		this.dpiFactor = dpiFactor;
		mBgColor = bgColor;
		this.vX =0;
		this.vY= 0;
		this.centerX =x;
		this.centerY =y;
		this.mass = m;
		this.age = 0;
		
		this.radious = getRadiouds(fontSize);
		this.text =text;
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tf);
	}
	
	
	/**
	 * Radius is 2.5 times the font size, so fontSize 20 gives 50.
	 */
	public static float getRadiouds( float fontSize) {
		
		return fontSize * 2.5f;
	}
	
		

	public void setFgColor(int c) {
		mFgColor = c;
	}
	
	public void setBgColor(int c) {
		mBgColor = c;
	}
	
	public void setState(int state) {
		// Only entering the exploding state restarts the countdown.
		if(state == STATE_EXPLOSIONING)
			explotionSetpRemaining = EXPLOSION_STEPS_COUNT;
		this.state = state;
	}

	
	public int getState() {
		return this.state;
	}
	

	public void setV( double x, double y) {
		this.vX = x;
		this.vY = y;
	}


	

	public int getAge() {
		return age;
	}
	
	public double getVX() {
		return vX;
	}
	
	public double getVY() {
		return vY;
	}
	
	public double getR() {
		return this.radious ;
	}
	
	
	public double getMass() {
		return this.mass;
	}
	
	
	/**
	 * Compares squared distances, so no square root is needed, and circles that exactly touch
	 * count as colliding. For example, two circles of radius 50 with centers 100 apart give 10000
	 * ≤ 10000.
	 */
	public int collide(WordCircle b) {
		int coll = NO_COLLISION;
		double dx = this.centerX - b.centerX;
		double dy = this.centerY - b.centerY;
		double br = b.getR();
		double sqd = dx * dx + dy*dy;
		double sqc = (this.getR() + br)*(this.getR() + br);
		
		if(sqd <= sqc) {
			// add returns false for a pair already in contact, so velocities are exchanged only
			// once per contact.
			if(this.collisions.add(b)) {
				coll = START_COLLISION;
				b.addCollision(this);
				// elastic collision of the two circles
				double bvX  = b.getVX();
				double bvY = b.getVY();
				double bmass = b.getMass();
				double v0X = (vX *(this.mass- bmass) + 2*bmass*bvX ) / (this.mass + bmass);
				double v0Y = (vY *(this.mass- bmass) + 2*bmass*bvY ) / (this.mass + bmass);
				double v1X = (bvX *(bmass- this.mass) + 2*this.mass*vX ) / (this.mass + bmass);
				double v1Y = (bvY *(bmass- this.mass) + 2*this.mass*vY ) / (this.mass + bmass);
				setV(v0X,v0Y);
				b.setV(v1X, v1Y);
			} else {
				coll = IN_COLLISION;
			}
		} else {
			// Once the circles separate, the pair is cleared from both sets, so the next overlap
			// reports START_COLLISION again.
			this.collisions.remove(b);
			b.removeCollision(this);
			coll = NO_COLLISION;
		}
		return coll;
	}
	
	/**
	 * Exploding and invisible circles never register a hit. The test is strictly inside the rim.
	 */
	public boolean isInCircle(float fx, float fy) {
		if(this.state != STATE_NORMAL && this.state != STATE_FIX)
			return false;
		double dx = fx - this.centerX;
		double dy = fy - this.centerY;
		return (dx*dx + dy*dy < this.getR() * this.getR()) ;
	}
	
	/**
	 * Lets a fixed circle be moved even though update leaves it alone. The new position is clamped
	 * to the box.
	 */
	public void move(float dx, float dy) {
		if(this.state != STATE_NORMAL && this.state != STATE_FIX)
			return ;
		this.centerX += dx;
		this.centerY += dy;
		this.collide(this.width, this.height);
	}
	
	/**
	 * The x and y edges are checked independently, so a corner hit reverses both components. For
	 * example, with w 480, r 50 and centerX 440, the right edge sits at 490 ≥ 480, so centerX
	 * becomes 430 and vX is negated.
	 */
	public boolean collide(int w, int h) {
		
		boolean cd = false;
		if (this.centerX + this.getR() >= w) {
			this.centerX = w- this.getR();
			this.setV(-vX, vY);
			cd= true ;
		}
		else if (this.centerX - this.getR() <= 0) {
			this.centerX = this.getR() ;
			this.setV(-vX, vY);
			cd= true ;
		}
		 
		if (this.centerY + this.getR() >= h) {
			this.centerY = h- this.getR();
			this.setV(vX, -vY);
			cd =true;
		}
		else if (this.centerY - this.getR() <= 0) {
			this.centerY =  this.getR() ;
			this.setV(vX, -vY);
			cd =true;
		}
		return cd;
	}
	
	public void draw(Canvas c) {
		// Filling the full radius and then a white circle 2 px smaller leaves a 2 px ring in the
		// background color.
		if(this.state == STATE_NORMAL) {
			int r = (int)this.getR();
			textPaint.setColor(mBgColor);
		 c.drawCircle((int) this.centerX, (int) this.centerY, r, textPaint);
		 textPaint.setColor( Color.WHITE);
		 c.drawCircle((int) this.centerX, (int) this.centerY, r - 2, textPaint);
		 textPaint.setColor(mFgColor);
		 Path circle = new Path();
		 // The text turns by 0.3° per age step, in the direction set by the sign of vX. It resets
		 // every 360 steps, so age 100 gives 30° and the largest angle is (int)107.7 = 107°.
		 double d = age % 360;
		 int da = (int)((this.vX>0?0.3:-0.3) * d);
		  if(this.gravity == 5) {
			  circle.addCircle((int)this.centerX, (int)this.centerY, r, Direction.CCW);
			  // The rotation after the text undoes this one, so later drawing on the canvas is not
			  // rotated.
			  c.rotate(da - 180, (int)this.centerX, (int)this.centerY);
			  c.drawTextOnPath(this.text, circle , 0, -10 * this.dpiFactor, textPaint);
			  c.rotate(180 - da, (int)this.centerX, (int)this.centerY);
		  }
		  else  {
			  circle.addCircle((int)this.centerX, (int)this.centerY, r, Direction.CW);
			  c.rotate(da + 180, (int)this.centerX, (int)this.centerY);
			  c.drawTextOnPath(text, circle , 0, textPaint.getTextSize(), textPaint);			
			  c.rotate(-180 - da, (int)this.centerX, (int)this.centerY);
		  }
	} else if(this.state == STATE_FIX) {
			// Same drawing as the normal state, but with a light gray fill.
			int r = (int)this.getR();
			textPaint.setColor(mBgColor);
		 c.drawCircle((int) this.centerX, (int) this.centerY, r, textPaint);
		 textPaint.setColor( Color.LTGRAY);
		 c.drawCircle((int) this.centerX, (int) this.centerY, r - 2, textPaint);
		 textPaint.setColor(mFgColor);
		 Path circle = new Path();
		 double d = age % 360;
		 int da = (int)((this.vX>0?0.3:-0.3) * d);
		  if(this.gravity == 5) {
			  circle.addCircle((int)this.centerX, (int)this.centerY, r, Direction.CCW);
			  c.rotate(da - 180, (int)this.centerX, (int)this.centerY);
			  c.drawTextOnPath(this.text, circle , 0, -10 * this.dpiFactor, textPaint);
			  c.rotate(180 - da, (int)this.centerX, (int)this.centerY);
		  }
		  else  {
			  circle.addCircle((int)this.centerX, (int)this.centerY, r, Direction.CW);
			  c.rotate(da + 180, (int)this.centerX, (int)this.centerY);
			  c.drawTextOnPath(text, circle , 0, textPaint.getTextSize(), textPaint);			
			  c.rotate(-180 - da, (int)this.centerX, (int)this.centerY);
		  }
	} else if(this.state == STATE_EXPLOSIONING) {
		if(explotionSetpRemaining > 0&& explotionImage != null) {
			// The drawn radius shrinks linearly. With r 50, counts 5 to 1 give 50, 40, 30, 20 and
			// 10.
			double rad = getR() * explotionSetpRemaining/EXPLOSION_STEPS_COUNT;
			// RectF(left, top, right, bottom)
			c.drawBitmap(explotionImage, new Rect(0,0,explotionImage.getWidth(), explotionImage.getHeight()), new RectF((float)(this.centerX-rad), (float)(this.centerY-rad),  (float) (this.centerX+rad),  (float) (this.centerY+rad)), textPaint);
			--explotionSetpRemaining;
		}
		else {
			// Reached once the countdown ends or when no bitmap was set.
			this.state = STATE_INVISIBLE;
		}
			
		}
	}

	 
	 /**
	  * Called by the partner circle so both contact sets stay in step.
	  */
	 public boolean addCollision(WordCircle b) {
		 return this.collisions.add(b);
	 }
	 
	 public boolean collidesWith(WordCircle b) {
		return this.collisions.contains(b);
	 }
	 
	 
	 
	 /**
	  * Uses only this circle's radius plus a 2 px margin, doubled. For r 50 that gives a threshold
	  * distance of 104.
	  */
	 public boolean collideWith(WordCircle b) {
		double dx = b.centerX - this.centerX;
		double dy = b.centerY - this.centerY;
		double minDis = this.getR() +2;
		minDis *= 2;
		if(dx*dx + dy*dy <= minDis*minDis) {
			return true;
		} else {
			return false;
		}
	 }
	 
	 public boolean removeCollision(WordCircle b) {
		 return this.collisions.remove(b);
	 }
	 
	 public double centerSqDistance(WordCircle b) {
		 double dx = this.centerX - b.getCenterX();
		 double dy = this.centerY - b.getCenterY();
		 return dx * dx + dy*dy;
	 }
	 

	public double getCenterY() {
		return this.centerY;
	}
	
	public double getCenterX() {
		return this.centerX;
	}
	
	/**
	 * Velocity is applied once per call. Age also drives the text rotation in draw.
	 */
	public void update() {
		if(this.state != STATE_NORMAL)
			return;
		++this.age;
		this.centerX = this.centerX + this.vX ;
		this.centerY = this.centerY + this.vY ;
		this.collide(this.width, this.height);
	}
}
