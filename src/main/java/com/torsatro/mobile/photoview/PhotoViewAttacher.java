/*
 * Uses three matrices: the base one fits the drawable into the padded view, the supplementary one
 * holds the user's zoom and pan, and their product is what the ImageView draws. Touches go to a
 * scale detector for pinches and a gesture detector for drags, taps and double taps. Each change
 * edits the supplementary matrix and then calls applyMatrix, which first pulls the image back
 * within bounds and then gives the product to the view. update() rebuilds the base matrix and
 * clears the user's changes.
 */
package com.torsatro.mobile.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the image is fitted to the view (base matrix) and the user's
 * zoom and pan are kept in a second matrix applied on top.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Single tap on the image; x and y are fractions (0..1) of the shown image's width and height.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * These scales are of the supplementary matrix alone, so 1 is the fitted size and 3 is three
     * times that.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only uniform scales and translations are ever applied to it, so its X scale is the zoom
     * level that getScale reads.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Without the MATRIX scale type the view would not draw with the matrix that applyMatrix
        // sets.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Pinching may go a little past the limits; the result is clamped.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // Example: at scale 2.8 a factor of 1.2 asks for 3.36, which is clamped to 3, so
                // delta is 3 / 2.8, about 1.07, and the scale lands exactly on the limit.
                float delta = target / scale;
                suppMatrix.postScale(delta, delta, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the moves and taps that
                // follow it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A pinch also moves the fingers, so scrolling is skipped while it is in progress
                // and only the scale handler moves the image.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The detector gives each distance as the previous position minus the current one,
                // hence the negation.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps on the empty area around the drawn image are not passed on. Example: an
                // image drawn from left 100 with width 400, tapped at x 300, gives x = 0.5.
                if (onPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    onPhotoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Cycles 1x -> 2x -> 3x -> 1x around the tapped point.
                float scale = getScale();
                float target;
                // The 0.01 margin absorbs float error: a scale of 1.995 counts as 2, so the next
                // double tap goes to 3.
                if (scale < MID_SCALE - 0.01f) {
                    target = MID_SCALE;
                } else if (scale < MAX_SCALE - 0.01f) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                // Animated over ZOOM_DURATION instead of jumping, scaling about the tapped point.
                post(new AnimatedZoom(scale, target, e.getX(), e.getY()));
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not claimed and the view handles it as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The matrix is applied inside the padding, so the detectors get content coordinates.
        event.offsetLocation(-imageView.getPaddingLeft(), -imageView.getPaddingTop());
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        // Put back because the caller still holds this same event object.
        event.offsetLocation(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return handled;
    }

    /**
     * Fits a new drawable or a new view size and drops the user's zoom.
     */
    public void update() {
        // Cleared before the base is rebuilt, so an old zoom is not carried over to a new image or
        // view size.
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        // Before layout, or with no image, the base stays the identity; PhotoView's onSizeChanged
        // calls update again once the view has a size.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size is left unscaled.
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Example: a 1000x500 image in a 400x400 view is scaled by 0.4 to 400x200 and centred,
        // with its top at 100.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading only the X scale is enough because the supplementary matrix is only ever scaled
        // uniformly.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        // Bounds are corrected on suppMatrix first, so the matrix handed to the view already
        // includes the correction.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Keeps the image centred when it is smaller than the view, and its edges on the view's edges
     * when it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float deltaX = 0;
        float deltaY = 0;
        if (rect.height() <= viewHeight) {
            // Example: view height 800 and image height 600 with its top at 150 give deltaY = 100
            // - 150 = -50, which centres it.
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            // A taller image with a gap above it (top at 50) moves up by 50; the next branch
            // closes a gap below it the same way.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Where the image is drawn, in view coordinates (padding excluded), or null without an image.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Built from the two source matrices rather than from drawMatrix, because suppMatrix may
        // have changed since the last applyMatrix.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        // The same RectF is returned every time and overwritten by the next call; copy it if it
        // must be kept.
        return displayRect;
    }

    private float getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void post(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            SDK16.postOnAnimation(imageView, runnable);
        } else {
            // Below API 16 a 16 ms delay is used, about one frame at 60 frames per second.
            imageView.postDelayed(runnable, 16);
        }
    }

    private class AnimatedZoom implements Runnable {
        private final float fromScale, toScale, focusX, focusY;
        private final long startTime;

        AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focusX = focusX;
            this.focusY = focusY;
            startTime = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            // t runs from 0 to 1 over ZOOM_DURATION and is capped at 1, so the last frame ends
            // exactly on toScale.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
            float scale = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
            // Dividing by the current scale makes each frame reach an absolute scale. Example,
            // zooming from 1 to 2: at t = 0.5 the interpolator gives 0.5, so the scale is 1.5, and
            // from a current 1.2 the delta is 1.25.
            float delta = scale / getScale();
            suppMatrix.postScale(delta, delta, focusX, focusY);
            applyMatrix();
            if (t < 1f) {
                post(this);
            }
        }
    }
}
