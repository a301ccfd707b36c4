/*
 * Models a circle that moves and bounces inside a width by height area, with its text drawn around
 * its edge. update moves the circle by its velocity on each frame, and collide keeps it inside the
 * area by reversing velocity at the walls. draw shows normal and picked circles, or the explosion
 * image for a hit circle, shrinking over five draws, and then switches it to state 3. width,
 * height, textPaint and the colors must be set before update or draw are called.
 */
package com.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

/**
 * Defines a moving circle.
 *
 */
public class WordCircle {
	/**
	 * This bitmap is shared by every instance; when it is null, a hit circle goes straight to
	 * state 3 on its next draw.
	 */
	public static Bitmap explotionImage;
	public int mFgColor, mBgColor;
	public float dpiFactor;
    public double centerX; // center x position.
    public double centerY; // center y position.
    public double vX; // x velocity.
    public double vY; // y velocity.

    public float radious;
    public int width;
    public int height;

    public int age; // age of this object, drives the text rotation.
    public int state;
    public String text;
    public Paint textPaint;
    public int gravity;
    // when state is 2, we will draw an explosion of some sort for several iterations.
    public int explotionSetpRemaining;

    // Change the state
    // Valid state for now would be 
    //  0 -- normal.
    //  1 -- picked.
    //  2 -- hit by tap.
    //  3 -- killed by tap.
    public void setState(int i){
    	// Entering state 2 resets the countdown to five, which sets how many explosion frames draw
    	// will show.
    	if(i == 2){
    		explotionSetpRemaining = 5;
    	}
		state = i;
	}
    
    public int getState(){
		return state;
	}
    
    public void setV(double vX, double vY){
        this.vX = vX;
        this.vY = vY;
    }
    
    public double getR(){
    	return radious;
    }

    public boolean isInCircle(float x, float y){
    	if(state == 0 || state == 1){
    		// The squared distance is compared with the squared radius, which avoids a square
    		// root; a point exactly on the edge counts as outside, and only normal or picked
    		// circles can be hit.
    		if((x-centerX)*(x-centerX)+(y-centerY)*(y-centerY)<getR()*getR()){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Moves the circle by the given offset, used for dragging, and applies the same wall clamping
     * as update.
     */
    public void move(float x, float y){
    	if(state == 0 || state == 1){
	    	centerX += x;
	    	centerY += y;
	        collide(width, height);
    	}
    }
	
    /**
     * Clamps the center so the circle stays within 0..w and 0..h and flips the matching velocity
     * part. For example, with w 100, radius 10 and centerX 95, centerX becomes 90 and vX changes
     * sign; the method returns true if any wall was hit.
     */
    public boolean collide(int w, int h){
        boolean collied = false;
        double widthDouble = w;
        double heightDouble = h;

        if (centerX + getR() >= widthDouble) // right wall.
        {
            centerX = widthDouble - getR();
            setV(-vX, vY);
            collied = true;
        }
        else if (centerX - getR() <= 0.0) {
		    centerX = getR();
            setV(-vX, vY);
		    collied = true;
	    }

        if (centerY + getR() >= heightDouble) // bottom wall.
		  {
		    centerY = heightDouble - getR();
            setV(vX, -vY);
		    collied = true;
		  }
        else if (centerY - getR() <= 0.0) {
		    centerY = getR();
            setV(vX, -vY);
		    collied = true;
	    }

	    return collied;
	  }

    public void draw(Canvas c) {
    	if(state == 0){
	    	int radius = (int)getR();
	    	// A full disc in mBgColor is drawn, then a white disc with a radius two pixels smaller
	    	// on top, which leaves a two-pixel ring.
	    	textPaint.setColor(mBgColor); 
		    c.drawCircle(
		    		(int)centerX,
		    		(int)centerY,
		    		radius,
		    		textPaint); 
		    
		    textPaint.setColor(Color.WHITE); 
		    c.drawCircle(
		    		(int)centerX,
		    		(int)centerY,
		    		radius-2,
		    		textPaint); 
		    
		    textPaint.setColor(mFgColor);
		    
            Path textPath = new Path();
            // The text turns by 0.3 degrees per frame of age, with its sign set by horizontal
            // direction: age 100 moving right gives 30 degrees. Wrapping age at 360 makes the
            // angle return to zero.
            int rotateDegree = (int) ((age % 360) * ( (vX > 0) ? 0.3:-0.3));
            if (gravity != Gravity.RIGHT ) {
                textPath.addCircle( (int)centerX,  (int)centerY, radius, Path.Direction.CW);
                // The canvas is turned around the center so the text starts at the rotated angle,
                // and after drawing it is turned back so later drawing is not affected.
                c.rotate( 180 + rotateDegree, (int)centerX, (int)centerY);
                c.drawTextOnPath(text, textPath , 0, textPaint.getTextSize(), textPaint);
                c.rotate( -180 - rotateDegree, (int)centerX, (int)centerY);
            }
            else {
                // With RIGHT gravity, the text runs the other way around the circle and uses a
                // fixed offset that scales with dpiFactor instead of the text size.
                textPath.addCircle( (int)centerX,  (int)centerY, radius, Path.Direction.CCW);
                c.rotate( -180 + rotateDegree, (int)centerX, (int)centerY);
                c.drawTextOnPath(text, textPath , 0, -10 * dpiFactor , textPaint);
                c.rotate( 180 - rotateDegree, (int)centerX, (int)centerY);
            }
    	} else if(state == 1){

	    	int radius = (int)getR();
	    	textPaint.setColor(mBgColor); 
		    c.drawCircle(
		    		(int)centerX,
		    		(int)centerY,
		    		radius,
		    		textPaint); 
		    
		    // A picked circle is drawn like a normal one but with a light gray fill, so it stands
		    // out.
		    textPaint.setColor(Color.LTGRAY); 
		    c.drawCircle(
		    		(int)centerX,
		    		(int)centerY,
		    		radius-2,
		    		textPaint); 
		    
		    textPaint.setColor(mFgColor);
		    
            Path textPath = new Path();
            int rotateDegree = (int) ((age % 360) * ( (vX > 0) ? 0.3:-0.3));
            if (gravity != Gravity.RIGHT ) {
                textPath.addCircle( (int)centerX,  (int)centerY, radius, Path.Direction.CW);
                c.rotate( 180 + rotateDegree, (int)centerX, (int)centerY);
                c.drawTextOnPath(text, textPath , 0, textPaint.getTextSize(), textPaint);
                c.rotate( -180 - rotateDegree, (int)centerX, (int)centerY);
            }
            else {
                textPath.addCircle( (int)centerX,  (int)centerY, radius, Path.Direction.CCW);
                c.rotate( -180 + rotateDegree, (int)centerX, (int)centerY);
                c.drawTextOnPath(text, textPath , 0, -10 * dpiFactor , textPaint);
                c.rotate( 180 - rotateDegree, (int)centerX, (int)centerY);
            }
    	} else if(state == 2){
            if(explotionSetpRemaining > 0 && explotionImage != null){
                double r = getR();
                // The explosion size shrinks in step with the countdown: for radius 20, the counts
                // 5, 3 and 1 give half-sizes 20, 12 and 4, drawn as a square centered on the
                // circle.
                r *= explotionSetpRemaining;
                r /= 5;
                c.drawBitmap(explotionImage, new Rect(0,0,explotionImage.getWidth(),explotionImage.getHeight()), new RectF((float)(centerX-r),(float)(centerY-r), (float)(centerX+r), (float)(centerY+r)), textPaint);
                // Each draw uses up one frame; once none are left, the next draw sets state 3,
                // which draw then skips.
                explotionSetpRemaining -- ;
            }
            else {
                state = 3;
            }
        }
	}
	
	/**
	 * Only normal circles move and age, so a picked circle stays still unless move drags it.
	 */
	public void update() {
            if( state == 0 ){
		age++;
		centerX += vX;
		centerY += vY;
		collide(width, height);
            }
    }
}
