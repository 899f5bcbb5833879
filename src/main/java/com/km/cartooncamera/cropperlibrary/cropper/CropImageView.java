/*
 * cropRect is kept in bitmap pixels, while drawing and touches work in view pixels. scale()
 * recomputes the fit-centre factor and the on-screen image rectangle each time, and both onDraw
 * and onTouchEvent convert through it. Flips and rotations build a new bitmap and pass it to
 * setImageBitmap, which always resets the window, so a transform discards the current crop. Set
 * fixAspectRatio, aspectX and aspectY before setImageBitmap or resetCropRect so the first window
 * takes their shape.
 */
package com.km.cartooncamera.cropperlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted inside the view with a crop window over it. The window keeps the set
 * aspect ratio (when fixed) and shape; dragging inside it moves it, dragging its bottom-right
 * corner resizes it. The image can be flipped and rotated; getCroppedBitmap returns the part
 * under the window (an oval window leaves the corners transparent).
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /**
     * Read by transform and by every draw; while null, nothing is drawn and touches are ignored.
     */
    public Bitmap bitmap;
    /** Crop window in bitmap pixels. */
    public RectF cropRect = new RectF();
    public CropShape cropShape = CropShape.RECTANGLE;
    /**
     * When true, resetCropRect and corner resizing keep width to height at aspectX to aspectY;
     * aspectY must not be 0.
     */
    public boolean fixAspectRatio;
    public int aspectX = 1;
    public int aspectY = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the fitted image sits in view pixels; valid only right after scale().
     */
    private final RectF imageRect = new RectF();
    /**
     * Last touch point in bitmap pixels, used to measure the move delta.
     */
    private float lastX, lastY;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean resizing;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the image and puts the crop window back in the middle. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** Mirrors the image left to right. */
    public void flipImageHorizontally() {
        transform(-1, 1, 0);
    }

    /** Mirrors the image top to bottom. */
    public void flipImageVertically() {
        transform(1, -1, 0);
    }

    /** Turns the image clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        transform(1, 1, degrees);
    }

    /**
     * Scale goes before rotation in the matrix. The filtered result replaces the image through
     * setImageBitmap, which resets the window because a quarter turn swaps width and height.
     */
    private void transform(float sx, float sy, int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** Centres a window covering 80% of the largest one that fits at the ratio (free: the image). */
    public void resetCropRect() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (fixAspectRatio) {
                float ratio = (float) aspectX / aspectY;
                // Example: 400x300 at 1:1 gives 400/300 > 1, so w becomes 300; at 80% that is
                // 240x240 with left 80 and top 30.
                if (w / h > ratio) {
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
            }
            w *= 0.8f;
            h *= 0.8f;
            float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
            cropRect.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    /** The image pixels under the crop window; null without an image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        // Rounding, then intersecting with the bitmap, keeps the bounds inside the image, which
        // createBitmap requires; the minimum of 1 keeps the size non-zero.
        cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (cropShape != CropShape.OVAL) {
            return cropped;
        }
        Bitmap oval = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque oval is the mask: SRC_IN then keeps bitmap pixels only where the oval was
        // drawn and leaves the corners transparent.
        canvas.drawOval(new RectF(0, 0, oval.getWidth(), oval.getHeight()), p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, p);
        return oval;
    }

    /**
     * Fit-centre: the smaller ratio makes the whole image fit. E.g. a 1000x500 view and a 400x300
     * image give s = min(2.5, 1.67) = 1.67, a 667x500 rect offset 167 from the left. It also
     * rewrites imageRect as a side effect.
     */
    private float scale() {
        float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageRect.set(0, 0, bitmap.getWidth() * s, bitmap.getHeight() * s);
        imageRect.offset((getWidth() - imageRect.width()) / 2, (getHeight() - imageRect.height()) / 2);
        return s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 0 before layout would make the scale 0.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float s = scale();
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // Maps the window from bitmap pixels to view pixels.
        RectF window = new RectF(imageRect.left + cropRect.left * s, imageRect.top + cropRect.top * s,
                imageRect.left + cropRect.right * s, imageRect.top + cropRect.bottom * s);
        Path shade = new Path();
        // EVEN_ODD turns the window into a hole, so only the area outside it is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            shade.addOval(window, Path.Direction.CW);
        } else {
            shade.addRect(window, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        // Translucent black over the image outside the window.
        paint.setColor(0x99000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, paint);
        } else {
            canvas.drawRect(window, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without an image lets the touch go to other views.
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        float s = scale();
        // Touch point converted to bitmap pixels.
        float x = (event.getX() - imageRect.left) / s, y = (event.getY() - imageRect.top) / s;
        // The grab area stays 48 view pixels whatever the zoom.
        float handle = 48 / s;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press within one handle of the bottom-right corner resizes; a press anywhere
                // else moves the window, even outside it.
                resizing = Math.abs(x - cropRect.right) < handle && Math.abs(y - cropRect.bottom) < handle;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // Width runs from the left edge to the finger, capped at the image's right
                    // edge and at least one handle wide.
                    float w = Math.max(handle, Math.min(x, bitmap.getWidth()) - cropRect.left);
                    // With a fixed ratio the height follows the width, e.g. 4:3 with w 200 gives
                    // 150; that height is not clamped, so the check below rejects the step
                    // instead.
                    float h = fixAspectRatio ? w * aspectY / aspectX : Math.max(handle, Math.min(y, bitmap.getHeight()) - cropRect.top);
                    // A step that would push the bottom past the image is dropped whole, leaving
                    // the window as it was.
                    if (cropRect.top + h <= bitmap.getHeight()) {
                        cropRect.right = cropRect.left + w;
                        cropRect.bottom = cropRect.top + h;
                    }
                } else {
                    // The delta is clamped so the window stays inside the image on both sides.
                    float dx = Math.max(-cropRect.left, Math.min(x - lastX, bitmap.getWidth() - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(y - lastY, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
        }
        // Stored on every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Consuming the event keeps the gesture's move events coming to this view.
        return true;
    }
}
