/*
 * Editing canvas that composites a base photo over a sprite animation or background bitmap, or
 * over a texture underlay and overlay pair, then draws a photo frame, stickers and freehand
 * strokes. Touches go either to the freehand stroke methods or to StickerTouchHandler, which calls
 * back through findStickerAt, describeSticker, applyTransform, selectSticker and
 * handleTouchAction. The stickers list order is the paint order: index 0 is drawn first, and
 * lookups scan from the end, so the topmost sticker wins. Drawing with a base bitmap rebuilds
 * cropRect, the letterboxed photo area, which texture-mode drawing and export then reuse.
 */
package com.km.cartooncamera.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.cartoon.model.BackgroundItem;
import app.cartoon.media.sprite.SpriteAnimator;
import app.cartoon.media.sprite.SpriteFrame;
import app.cartoon.media.sticker.ImageSticker;
import app.cartoon.media.sticker.StickerRenderer;
import app.cartoon.media.sticker.StickerTouchHandler;
import app.cartoon.media.sticker.StickerTouchHandler.TouchHandlerListener;
import app.cartoon.media.sticker.StickerTouchHandler.TouchPoint;
import app.cartoon.media.sticker.StrokeRecord;
import app.cartoon.media.sticker.TextSticker;
import app.cartoon.media.EffectCatalog;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchHandlerListener {
    /**
     * Holds ImageSticker and TextSticker objects in paint order; other types can be stored but are
     * skipped by the draw, hit-test and release loops.
     */
    public ArrayList<Object> stickers = new ArrayList<>();
    public Paint backgroundPaint, srcInPaint, overlayPaint;
    /**
     * Letterboxed area of the base bitmap, rebuilt on each draw or export that has a base bitmap
     * outside texture mode; it is null until then.
     */
    public Rect cropRect;
    public Context context;

    public int screenWidth;
    public Bitmap baseBitmap, backgroundBitmap, overlayBitmap, underlayBitmap, photoFrame;

    /**
     * When true, drawing and export use underlayBitmap and overlayBitmap in place of the base
     * photo and its background.
     */
    public boolean textureActive = false;
    public Paint helperPaint;
    public TouchPoint touchHelper;
    public boolean showGuides;
    /**
     * Holds margins rather than a rectangle: top and bottom both get the vertical gap, and left
     * and right the horizontal gap.
     */
    public RectF imageRect;

    // Sticker
    public StickerTouchHandler gestureHandler;
    /**
     * Bit 1 turns on the flag passed next to the angle in describeSticker; bit 2 switches from one
     * averaged scale to separate x and y scales. The default of 1 gives the averaged scale with
     * the angle flag on.
     */
    public int transformFlags = 1;

    // Draw
    public int drawColor;
    public int brushSize;
    public Path strokePath;
    public Paint strokePaint;
    /**
     * Finished strokes in draw order; redoStrokes holds undone strokes, with the most recent last.
     */
    public ArrayList<StrokeRecord> strokes, redoStrokes;
    public Paint dstInPaint, dstOverPaint;
    public boolean freeHandMode;

    // Touch
    public float lastX, lastY;
    public SpriteAnimator spriteAnimator;
    public OnStickerActionListener onActionListener;

    /**
     * Delegates through the two- and three-argument constructors, each of which also calls init,
     * so init runs three times on this path and must stay repeatable.
     */
    public StickerView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        init();
    }

    /**
     * Sets brushSize and drawColor before init because init copies them into strokePaint.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureHandler = new StickerTouchHandler(this);
        touchHelper = new TouchPoint();
        showGuides = true;
        helperPaint = new Paint();
        imageRect = new RectF();
        drawColor = Color.WHITE;
        brushSize = 10;
        this.context = context;
        init();
    }

    public interface OnStickerActionListener {
        void onStickerMove(Object target, TouchPoint info);
        void onStickerFlip(Object target, boolean isHorizontal);
        void onStickerDelete(Object target, boolean shouldDelete);
    }

    /**
     * Scans from the topmost sticker down; the first sticker whose icon is under the point wins,
     * and its delete icon is checked before its flip icon. Only when no icon is hit is the touch
     * reported as a move. onActionListener must be set before touches arrive, because it is called
     * without a check.
     */
    @Override
    public void handleTouchAction(Object target, TouchPoint info) {
        float x = info.getX();
        float y = info.getY();
        boolean noIconHit = true;
        for (int i = stickers.size() - 1; i >= 0; --i) {
            Object object = stickers.get(i);
            if (object instanceof ImageSticker) {
                ImageSticker sticker = (ImageSticker) object;
                if (sticker.isOnDeleteIcon(x, y) && sticker.getDeleteIcon() != null) {
                    onActionListener.onStickerDelete(object, true);
                    noIconHit = false;
                    break;
                }
                if (sticker.isOnFlipIcon(x, y) && sticker.getFlipIcon() != null) {
                    onActionListener.onStickerFlip(object, true);
                    noIconHit = false;
                    break;
                }
            } else if (object instanceof TextSticker) {
                TextSticker sticker = (TextSticker) object;
                if (sticker.isOnDeleteIcon(x, y) && sticker.getDeleteIcon() != null) {
                    onActionListener.onStickerDelete(object, true);
                    noIconHit = false;
                    break;
                }
                if (sticker.isOnFlipIcon(x, y) && sticker.getFlipIcon() != null) {
                    onActionListener.onStickerFlip(object, true);
                    noIconHit = false;
                    break;
                }
            }
        }
        if (noIconHit) {
            onActionListener.onStickerMove(target, info);
        }
    }

    /**
     * Moving the target to the end of the list draws it on top and makes findStickerAt, which
     * scans from the end, find it first.
     */
    @Override
    public void selectSticker(Object target, TouchPoint info) {
        touchHelper.set(info);
        if (target != null) {
            stickers.remove(target);
            stickers.add(target);
        }
        invalidate();
    }

    /**
     * The transformFlags bits set the renderer's boolean arguments; with flags 1 the call is
     * set(cx, cy, true, (sx+sy)/2, false, sx, sy, true, angle).
     */
    @Override
    public void describeSticker(Object target, StickerRenderer renderer) {
        if (target instanceof ImageSticker) {
            ImageSticker sticker = (ImageSticker) target;
            renderer.set(sticker.getCenterX(),
                    sticker.getCenterY(),
                    (transformFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (transformFlags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (transformFlags & 1) != 0,
                    sticker.getAngle());
        } else if (target instanceof TextSticker) {
        	TextSticker sticker = (TextSticker) target;
            renderer.set(sticker.getCenterX(),
                    sticker.getCenterY(),
                    (transformFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (transformFlags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (transformFlags & 1) != 0,
                    sticker.getAngle());
		}
        
    }

    /**
     * Writes the renderer's new values into the sticker; the view is redrawn only when the sticker
     * reports a change, and that result goes back to the handler.
     */
    @Override
    public boolean applyTransform(Object target, StickerRenderer renderer, TouchPoint info) {
        boolean changed = false;
        touchHelper.set(info);
        if (target instanceof ImageSticker) {
            changed = ((ImageSticker) target).setPosition(renderer);
        } else
        if (target instanceof TextSticker) {
            changed = ((TextSticker) target).setPosition(renderer);
        }
        if (changed) {
            invalidate();
        }
        return changed;
    }

    /**
     * Returns the topmost sticker that contains the point, or null when no sticker does or the
     * list is empty.
     */
    @Override
    public Object findStickerAt(TouchPoint info) {
        float x = info.getX();
        float y = info.getY();
        Object target = null;
        for (int i = stickers.size() - 1; i >= 0; --i) {
        	
            if (stickers.get(i) instanceof ImageSticker) {
                ImageSticker test = (ImageSticker) stickers.get(i);
                if (test.containsPoint(x, y)) {
                    target = test;
                    break;
                }
            } else
            if (stickers.get(i) instanceof TextSticker) {
                TextSticker test = (TextSticker) stickers.get(i);
                if (test.containsPoint(x, y)) {
                    target = test;
                    break;
                }
            }
        }
        return target;
    }
    

    /**
     * Recycles the base bitmap, the background bitmap and each sticker's bitmap, but leaves the
     * fields and the list in place. Drawing a recycled bitmap throws, so call this only when the
     * view will no longer be drawn or exported.
     */
    public void releaseBitmaps() {
        if (baseBitmap != null && !baseBitmap.isRecycled())
            baseBitmap.recycle();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        if (stickers.size() > 0) {
            for (Object item : stickers) {
                if (item instanceof ImageSticker) {
                    ImageSticker sticker = (ImageSticker) item;
                    if (sticker.getBitmap() != null && !sticker.getBitmap().isRecycled()) {
                        sticker.getBitmap().recycle();
                    }
                }else if (item instanceof TextSticker) {
                	TextSticker sticker = (TextSticker) item;
                    if (sticker.getBitmap() != null && !sticker.getBitmap().isRecycled()) {
                        sticker.getBitmap().recycle();
                    }
                }
            }
        }
        destroyDrawingCache();
        System.gc();
    }

    /**
     * Removes the sticker and redraws; its bitmap is not recycled here.
     */
    public void removeSticker(Object sticker) {
        stickers.remove(sticker);
        invalidate();
    }

    public Bitmap getBitmap() {
        return baseBitmap;
    }

    public ArrayList<Object> getStickers() {
        return stickers;
    }

    /**
     * Requires loadSpriteAnimation to have run, because spriteAnimator is null otherwise.
     */
    public List<SpriteFrame> getSpriteFrames() {
        return spriteAnimator.getFrames();
    }

    /**
     * Renders the same layers as onDraw into a view-sized ARGB_8888 bitmap, with stickers drawn
     * through drawForExport and no touch guides, then cuts out cropRect. Any exception, such as
     * createBitmap rejecting a zero-sized view, makes the method return null.
     */
    public Bitmap getTextureBitmap() {

        Bitmap bitmap;
        Canvas canvas;
        try {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            
            // Uses the same letterbox fit as onDraw; the worked example is at that method.
            if (baseBitmap != null && !textureActive) {
                float aspectRatio = ((baseBitmap.getWidth() * 1.0f) / (baseBitmap.getHeight() * 1.0f));
                float newHeight = ((getWidth() * 1.0f) / aspectRatio);
                float newWidth = getWidth();
                imageRect.top = (getHeight() - newHeight) / 2;
                imageRect.bottom = (getHeight() - newHeight) / 2;
                imageRect.left = 0;
                imageRect.right = 0;
                if (newHeight > (getHeight() * 1.0f)) {
                    newHeight = getHeight();
                    newWidth = ((getHeight() * 1.0f) * aspectRatio);
                    imageRect.left = (getWidth() - newWidth) / 2;
                    imageRect.right = (getWidth() - newWidth) / 2;
                    imageRect.top = 0;
                    imageRect.bottom = 0;
                    Log.e("View", getHeight() + " height : newHeight" + newHeight);
                }
                cropRect = new Rect((int)imageRect.left, (int)imageRect.top, (int)(imageRect.left + newWidth), (int)(imageRect.top + newHeight - 1));
                // A rect 10 px wide or less is not used as a clip, so a degenerate fit does not
                // hide everything.
                if (cropRect.width() > 10) {
                    canvas.clipRect(cropRect);
                }
                if (spriteAnimator != null) {
                    spriteAnimator.draw(canvas);
                    
                } else if (backgroundBitmap != null
                        && !backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(backgroundBitmap, null, cropRect, null);
                }
                canvas.drawBitmap(baseBitmap, null, cropRect, null);
                helperPaint.setColor(Color.BLUE);
            } else if (overlayBitmap != null && underlayBitmap != null) {
                canvas.drawBitmap(underlayBitmap, null, cropRect, null);
                canvas.drawBitmap(overlayBitmap, null, cropRect, null);
            }
            if (photoFrame != null) {
                canvas.drawBitmap(photoFrame, null, cropRect, overlayPaint);
            }
            
            // The save and restore scope the second clip to the stickers; the first clip above has
            // no matching save and still applies to the strokes.
            canvas.save();
            if (cropRect != null) {
                if (cropRect.width() > 10) {
                    canvas.clipRect(cropRect);
                }
            }
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i) instanceof ImageSticker) {
                    ((ImageSticker) stickers.get(i)).drawForExport(canvas);
                } else
                if (stickers.get(i) instanceof TextSticker) {
                    ((TextSticker) stickers.get(i)).drawForExport(canvas);
                }
            }
            canvas.restore();
            for (StrokeRecord stroke : strokes) {
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
            canvas.drawPath(strokePath, strokePaint);

            // Crop the result to the image area
            int cropStartX = 0;
            int cropStartY = 0;
            int cropWidth = getWidth();
            int cropHeight = getHeight();
            // When cropRect exists the output is exactly its area, so (270,0,810,1079) gives a
            // 540x1079 bitmap; if the rect reaches past the render, createBitmap throws and null
            // is returned.
            if (cropRect != null) {
               cropStartX = cropRect.left;
               cropStartY = cropRect.top;
               cropWidth = cropRect.width();
               cropHeight = cropRect.height();
               if (cropRect.left >= 0) {
                   cropStartX = cropRect.left;
               }
               if (cropRect.top >= 0) {
                   cropStartY = cropRect.top;
               }
               if (cropRect.width() > 0 && cropRect.width() <= getWidth()) {
                   cropWidth = cropRect.width();
               }
               if (cropRect.height() > 0 && cropRect.height() <= getHeight()) {
                   cropHeight = cropRect.height();
               }
            }
            Bitmap outputBitmap;
            // Without a cropRect, the full view-sized render is returned.
            if (cropRect != null && cropWidth > 0 && cropHeight > 0) {
                outputBitmap = Bitmap.createBitmap(bitmap, cropStartX, cropStartY,
                        cropWidth, cropHeight);
            } else {
                outputBitmap = bitmap;
            }
            return outputBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Recycles the texture pair and returns to base-photo drawing; the fields still point at the
     * recycled bitmaps until setTextureFromResources replaces them.
     */
    public void clearBackground() {
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        if (underlayBitmap != null && !underlayBitmap.isRecycled()) {
            underlayBitmap.recycle();
        }
        textureActive = false;
    }

    @SuppressLint("NewApi")
    public void init() {
        screenWidth = context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);
        // Forces a software layer for this view, so all of its drawing, including the PorterDuff
        // paints below, goes through the software pipeline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        overlayPaint = new Paint();
        overlayPaint.setDither(true);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setAlpha(255);
        
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        strokePath = new Path();
        strokes = new ArrayList<StrokeRecord>();
        redoStrokes = new ArrayList<StrokeRecord>();
        
        dstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstOverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dstOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        
    }


	public void setBackgroundBitmap(Bitmap bgBitmap) {
        backgroundBitmap = bgBitmap;
    }
	public void setPhotoFrame(Bitmap bitmap){
		photoFrame = bitmap;
		invalidate();
	}
    /**
     * Stores the photo and reports its orientation: 0 when it is wider than tall, and 1 when it is
     * square or taller, so 800x800 gives 1.
     */
    public int setBaseBitmap(Bitmap img) {
        if (img.getWidth() > img.getHeight()) {
            baseBitmap = img;
            return 0;
        } else {
            baseBitmap = img;
            return 1;
        }
    }

    /**
     * Looks up both drawables by resource name in this package and masks the overlay against the
     * current base bitmap through EffectCatalog. It then switches drawing to texture mode.
     */
    public void setTextureFromResources(String overlayName, String underlayName) {
        overlayBitmap = BitmapFactory
                .decodeResource(getResources(), getResources()
                        .getIdentifier(overlayName, "drawable",
                                getContext().getPackageName()));
        underlayBitmap = BitmapFactory
                .decodeResource(getResources(),
                        getResources().getIdentifier(underlayName, "drawable",
                                getContext().getPackageName()));
        overlayBitmap = EffectCatalog.applyMask(getContext(), overlayBitmap, baseBitmap);
        textureActive = true;
        invalidate();
    }

    /**
     * True exactly when onDraw would draw the sprite animation behind a base photo: the view is
     * not in texture mode and an animator is loaded.
     */
    public boolean isSpriteActive() {
        boolean result = false;
        if (!textureActive && spriteAnimator != null) {
            result = true;
        }
        return result;
    }

    /**
     * Moves the most recently undone stroke back to the end of strokes; does nothing when there is
     * nothing to redo.
     */
    public void redo() {
        if (redoStrokes.size() > 0) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Moves the newest finished stroke onto the redo list; does nothing when no strokes exist.
     */
    public void undo() {
        if (strokes.size() > 0) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }
    /**
     * Sizes the animation to the current view, so it must run after layout, because getWidth and
     * getHeight return 0 before that. The first three frame parameters are passed through
     * unchanged.
     */
    public void loadSpriteAnimation(BackgroundItem item) {
        spriteAnimator = new SpriteAnimator();
        spriteAnimator.load(getContext(),
                item.getSource(),
                getWidth(),
                getHeight(),
                item.getFrameParams()[0],item.getFrameParams()[1],item.getFrameParams()[2], false, true);
    }

    /**
     * Releases the animator and drops it, after which drawing falls back to backgroundBitmap.
     */
    public void releaseSpriteAnimation() {
        if (spriteAnimator != null) {
            spriteAnimator.release();
            spriteAnimator = null;
        }
    }

    /**
     * Fits the base bitmap to the view width, or to the height when the width fit would overflow,
     * and centers it. A 2000x1000 photo in a 1080x1920 view gives aspect 2, height 540, top margin
     * 690 and cropRect (0,690,1080,1229). A 1000x2000 photo in a 1080x1080 view gives width 540,
     * left margin 270 and cropRect (270,0,810,1079). The bottom edge sits one pixel short of the
     * fitted height.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (baseBitmap != null && !textureActive) {
        	
            float aspectRatio = ((baseBitmap.getWidth() * 1.0f) / (baseBitmap.getHeight() * 1.0f));
            float newHeight = ((getWidth() * 1.0f) / aspectRatio);
            float newWidth = getWidth();
            imageRect.top = (getHeight() - newHeight) / 2;
            imageRect.bottom = (getHeight() - newHeight) / 2;
            imageRect.left = 0;
            imageRect.right = 0;
            if (newHeight > (getHeight() * 1.0f)) {
                newHeight = getHeight();
                newWidth = ((getHeight() * 1.0f) * aspectRatio);
                imageRect.left = (getWidth() - newWidth) / 2;
                imageRect.right = (getWidth() - newWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;
                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }
            cropRect = new Rect((int)imageRect.left, (int)imageRect.top, (int)(imageRect.left + newWidth), (int)(imageRect.top + newHeight - 1));
            if (cropRect.width() > 10) {
                canvas.clipRect(cropRect);
            }
            // The sprite animation takes precedence; backgroundBitmap is drawn only when no
            // animator is loaded.
            if (spriteAnimator != null) {
                spriteAnimator.draw(canvas);
                
            } else if (backgroundBitmap != null
                    && !backgroundBitmap.isRecycled()) {
                canvas.drawBitmap(backgroundBitmap, null, cropRect, null);
            }
            canvas.drawBitmap(baseBitmap, null, cropRect, null);
            if (photoFrame != null) {
                canvas.drawBitmap(photoFrame, null, cropRect, overlayPaint);
            }
            helperPaint.setColor(Color.BLUE);
        } else {
            // Texture mode reuses the cropRect from the last draw that had a base bitmap.
            if (overlayBitmap != null && underlayBitmap != null) {
                canvas.drawBitmap(underlayBitmap, null, cropRect, null);
                canvas.drawBitmap(overlayBitmap, null, cropRect, null);
            }
            if (photoFrame != null) {
               canvas.drawBitmap(photoFrame, null, cropRect, overlayPaint);
            }
        }
        
        // Stickers are painted in list order, so later entries cover earlier ones; finished
        // strokes follow, then the stroke in progress.
        canvas.save();
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) instanceof ImageSticker) {
                ((ImageSticker) stickers.get(i)).draw(canvas);
            } else
            if (stickers.get(i) instanceof TextSticker) {
                ((TextSticker) stickers.get(i)).draw(canvas);
            }
        }
        canvas.restore();
        for (StrokeRecord stroke : strokes) {
            canvas.drawPath(stroke.getPath(), stroke.getPaint());
        }
        canvas.drawPath(strokePath, strokePaint);
        if (showGuides) {
            drawGuides(canvas);
        }
        // Schedules another draw 100 ms later, so the view keeps repainting while shown, and
        // changes made without invalidate, such as setOverlayAlpha, appear within that time.
        postInvalidateDelayed(100);
    }


    /**
     * In freehand mode every event is consumed for drawing. getAction values other than down, move
     * and up, including secondary-pointer actions, match no case but still cause a redraw. In the
     * other mode StickerTouchHandler handles the event and calls back into this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(event);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke(event);
                    break;
            }
            invalidate();
            return true;
        } else {
            return gestureHandler.onTouchEvent(event);
        }
    }

    public final void startStroke(MotionEvent event) {
        strokePath.reset();
        strokePath.moveTo(event.getX(), event.getY());
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Curves to the midpoint of the previous and current points, with the previous point as
     * control, which smooths the line; a move from (0,0) to (10,20) adds quadTo(0,0,5,10).
     */
    public final void continueStroke(MotionEvent event) {
    	strokePath.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Ends the path at the last point and stores it with a copy of strokePaint, so later brush
     * changes leave it untouched. A fresh Path then starts, so the next startStroke cannot reset
     * the stored one.
     */
    public final void endStroke(MotionEvent event) {
    	strokePath.lineTo(lastX, lastY);
        strokes.add(new StrokeRecord(strokePath, brushSize, drawColor, new
                Paint(strokePaint)));
        // A new stroke starts a new history, so strokes undone before it can no longer be redone.
        redoStrokes.clear();
        strokePath = new Path();
    }

    /**
     * Shows up to two touch points as green circles with a radius of pressure times 40, which is
     * 20 px at pressure 0.5, and joins them with a line when two are down.
     */
    public final void drawGuides(Canvas canvas) {
        if (touchHelper.isDown()) {
            helperPaint.setColor(Color.GREEN);
            helperPaint.setStrokeWidth(1);
            helperPaint.setStyle(Paint.Style.STROKE);
            helperPaint.setAntiAlias(true);
            float[] x = touchHelper.getXs();
            float[] y = touchHelper.getYs();
            float[] pressures = touchHelper.getPressures();
            int count = Math.min(touchHelper.getPointCount(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(x[i], y[i], pressures[i] * 20.0f * 2.0f,
                        helperPaint);
            }
            if (count == 2) {
                helperPaint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], helperPaint);
            }
        }
    }

    /**
     * Affects strokes drawn from now on; finished strokes keep their own copy of the paint.
     */
    public void setBrushSize(int size) {
        brushSize = size;
        strokePaint.setStrokeWidth(size);
        invalidate();
    }

    public void setDrawColor(int color) {
        drawColor = color;
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFreeHandDrawMode(boolean enabled) {
        freeHandMode = enabled;
    }

    public void setOnActionListener(OnStickerActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Only the photo frame is drawn with overlayPaint; there is no invalidate here, so the
     * periodic redraw started in onDraw picks up the change.
     */
    public void setOverlayAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
    }

}
