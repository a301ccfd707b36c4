package com.miletor.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

// 3-D card flips for a ViewAnimator that switches between two children
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT(90f);

		private final float degrees;

		FlipDirection(float degrees) {
			this.degrees = degrees;
		}
	}

	/**
	 * [0] turns fromView around the Y axis until it is seen edge-on, [1] then
	 * turns toView in from edge-on; use them as the out and in animations of
	 * the ViewAnimator. Each takes durationMs. The size of the views is taken
	 * when their animation starts.
	 *
	 * @param interpolator null for accelerate on the way out, decelerate on the way in
	 */
	public static Animation[] flipAnimation(View fromView, View toView,
			FlipDirection dir, long durationMs, Interpolator interpolator) {
		Animation[] result = new Animation[2];

		Animation outFlip = new FlipAnimation(0, dir.degrees);
		outFlip.setDuration(durationMs);
		outFlip.setInterpolator(interpolator == null ? new AccelerateInterpolator()
				: interpolator);
		result[0] = outFlip;

		Animation inFlip = new FlipAnimation(-dir.degrees, 0);
		inFlip.setDuration(durationMs);
		inFlip.setStartOffset(durationMs);
		inFlip.setInterpolator(interpolator == null ? new DecelerateInterpolator()
				: interpolator);
		result[1] = inFlip;

		return result;
	}

	private static class FlipAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private Camera camera;
		private float centerX;
		private float centerY;

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
			// keep the camera (in inches, 72 px each) well away from the
			// turning edge, so a wide view is not blown up by the perspective
			camera.setLocation(0, 0, -Math.max(8f, 2f * Math.max(width, height) / 72f));
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees)
					* interpolatedTime;
			Matrix matrix = t.getMatrix();

			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
