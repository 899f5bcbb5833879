/*
 * Draws a bitmap sticker transformed about its centre, and answers hit tests for its body and its
 * two corner icons. A gesture writes new values through setPosition from a StickerRenderer. draw
 * and the hit tests then read the same centre, scale and angle fields, so they always agree on
 * where the sticker is. corner is the shared geometry: draw uses it for the outline and icon
 * positions, and onIcon uses it for the icon hit areas, both on the top edge.
 */
package app.cartoon.media.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap placed on the canvas at its centre, scale and angle (radians). While selected it shows
 * a delete icon on its top-left corner and a flip icon on its top-right corner; either icon may be
 * null.
 */
public class ImageSticker {
    public Bitmap bitmap, deleteIcon, flipIcon;
    public float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    public boolean selected;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageSticker(Bitmap bitmap, Bitmap deleteIcon, Bitmap flipIcon, float centerX,
                        float centerY) {
        this.bitmap = bitmap;
        this.deleteIcon = deleteIcon;
        this.flipIcon = flipIcon;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getDeleteIcon() {
        return deleteIcon;
    }

    public Bitmap getFlipIcon() {
        return flipIcon;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes the centre, the scale the flags allow (uniform scale before separate x/y scales) and
     * the angle if allowed. Returns false, changing nothing, when every value is already the same.
     */
    public boolean setPosition(StickerRenderer r) {
        // Uniform scale wins when both flags are set, and with neither set the current scale is
        // kept; e.g. updateScale false, updateScaleXY true and r.scaleX 2 give sx 2.
        float sx = r.updateScale ? r.scale : r.updateScaleXY ? r.scaleX : scaleX;
        float sy = r.updateScale ? r.scale : r.updateScaleXY ? r.scaleY : scaleY;
        float a = r.updateAngle ? r.angle : angle;
        // Exact float comparison, so any change at all, however tiny, counts as a move and is
        // applied.
        if (r.x == centerX && r.y == centerY && sx == scaleX && sy == scaleY && a == angle) {
            return false;
        }
        centerX = r.x;
        centerY = r.y;
        scaleX = sx;
        scaleY = sy;
        angle = a;
        return true;
    }

    /**
     * Maps the point into the sticker's unrotated frame and tests it against the scaled bitmap.
     */
    public boolean containsPoint(float x, float y) {
        // Rotating the offset by -angle undoes the sticker's rotation, and the result is compared
        // with half the scaled width and height; abs keeps flipped (negative) scales working. E.g.
        // angle 0, width 100, scaleX 2: points up to 100 px left or right of the centre hit.
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        double dx = x - centerX, dy = y - centerY;
        return Math.abs(dx * cos - dy * sin) <= bitmap.getWidth() * Math.abs(scaleX) / 2
                && Math.abs(dx * sin + dy * cos) <= bitmap.getHeight() * Math.abs(scaleY) / 2;
    }

    /**
     * True when the sticker is selected and the point lies on its delete icon.
     */
    public boolean isOnDeleteIcon(float x, float y) {
        return onIcon(deleteIcon, -1, x, y);
    }

    /**
     * True when the sticker is selected and the point lies on its flip icon.
     */
    public boolean isOnFlipIcon(float x, float y) {
        return onIcon(flipIcon, 1, x, y);
    }

    /**
     * Draws the sticker, and its outline and icons while selected.
     */
    public void draw(Canvas canvas) {
        drawForExport(canvas);
        if (selected) {
            // Corners fill p in order 0 top-left (-1,-1), 1 top-right (1,-1), 2 bottom-right
            // (1,1), 3 bottom-left (-1,1), so consecutive pairs trace the outline.
            float[] p = new float[8];
            for (int i = 0; i < 4; i++) {
                corner(i == 0 || i == 3 ? -1 : 1, i < 2 ? -1 : 1, p, i * 2);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            for (int i = 0; i < 4; i++) {
                // j wraps 3 back to 0, so the fourth line closes the rectangle.
                int j = (i + 1) % 4;
                canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], paint);
            }
            // Corner 0 (top-left) and corner 1 (top-right) are the same points onIcon tests with
            // sides -1 and 1, so drawn icons and their hit areas match.
            drawIcon(canvas, deleteIcon, p[0], p[1]);
            drawIcon(canvas, flipIcon, p[2], p[3]);
        }
    }

    /**
     * Draws only the bitmap, without selection outline or icons, as saved images show it.
     */
    public void drawForExport(Canvas canvas) {
        // Translate, then rotate, then scale, so the bitmap drawn centred on the origin is scaled
        // along its own axes before turning; save and restore leave the canvas matrix as it was
        // for other drawings.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, paint);
        }
    }

    /**
     * side -1 picks the left top corner and 1 the right one; the hit area is the icon's unrotated
     * box centred on that corner.
     */
    private boolean onIcon(Bitmap icon, int side, float x, float y) {
        if (!selected || icon == null) {
            return false;
        }
        float[] p = new float[2];
        corner(side, -1, p, 0);
        return Math.abs(x - p[0]) <= icon.getWidth() / 2f && Math.abs(y - p[1]) <= icon.getHeight() / 2f;
    }

    /**
     * Screen position of a corner of the scaled, rotated bitmap; sx and sy are -1 or 1.
     */
    private void corner(int sx, int sy, float[] out, int at) {
        // Half-size offsets in the sticker's own frame are rotated by angle and moved to the
        // centre. E.g. width 100, scaleX 1, angle 0, sx 1 gives x = centerX + 50. A negative scale
        // sends the corner to the other side, so a flipped sticker shows its icons mirrored.
        float dx = sx * bitmap.getWidth() * scaleX / 2, dy = sy * bitmap.getHeight() * scaleY / 2;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        out[at] = (float) (centerX + dx * cos - dy * sin);
        out[at + 1] = (float) (centerY + dx * sin + dy * cos);
    }
}
