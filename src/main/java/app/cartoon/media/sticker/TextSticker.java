package app.cartoon.media.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sticker showing a line of text, rendered once into its bitmap in the given colour and size.
 */
public class TextSticker extends ImageSticker {
    public String text;

    public TextSticker(String text, int color, float textSize, Bitmap deleteIcon, Bitmap flipIcon,
                       float centerX, float centerY) {
        super(render(text, color, textSize), deleteIcon, flipIcon, centerX, centerY);
        this.text = text;
    }

    private static Bitmap render(String text, int color, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
