package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image of the fullscreen image view that zooms with a pinch (1x to 4x) and, once zoomed, pans
 * with a drag. While zoomed it switches off paging of its viewPager so the drag moves the image.
 */
public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView {
    public CustomViewPager viewPager;
    private final Matrix imageMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the total scale stays within 1x to 4x. For example, at
                // 3x a pinch of 2 gives a factor of 4/3.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                // Pinching to 1x or below snaps back to the fitted picture and drops any pan,
                // instead of scaling down.
                if (scale * detector.getScaleFactor() <= 1f) {
                    scale = 1f;
                    imageMatrix.set(baseMatrix);
                } else {
                    scale *= factor;
                    imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Zooming starts from the picture as the layout fitted it.
            imageMatrix.set(getImageMatrix());
            // Kept as the 1x state that pinching back out restores.
            baseMatrix.set(imageMatrix);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(imageMatrix);
        }
        scaleDetector.onTouchEvent(event);
        // Drags pan only when zoomed and not mid-pinch. The delta is taken from the previous
        // event's position.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(imageMatrix);
        }
        // Updated on every event, DOWN included, so the first MOVE of a drag does not jump.
        lastX = event.getX();
        lastY = event.getY();
        if (viewPager != null) {
            // Paging comes back only at exactly 1x, which the snap in onScale reaches after
            // zooming out.
            viewPager.setPagingEnabled(scale == 1f);
        }
        return true;
    }
}
