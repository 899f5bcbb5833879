/*
 * Converts a stream of MotionEvents into moves, scales and turns of one sticker through a
 * TouchHandlerListener. TouchPoint snapshots each event's fingers. onTouchEvent picks the target
 * on the first down, and anchor records the target's state in start together with the finger
 * centre, span and angle. Each later event with the same finger count is compared with that
 * anchor, and the result is built in current and handed to applyTransform. Every transform is
 * therefore measured from the anchor rather than added up step by step.
 */
package app.cartoon.media.sticker;

import android.view.MotionEvent;

/**
 * Turns touch events into sticker gestures: the finger that goes down picks the sticker under it,
 * one finger then moves it, and two fingers also scale it by their spread and rotate it by their
 * turn. Each time the number of fingers changes the gesture restarts from the sticker's current
 * state.
 */
public class StickerTouchHandler {
    /**
     * The canvas that owns the stickers.
     */
    public interface TouchHandlerListener {
        /** Returns the sticker at the touch point, or null. */
        Object findStickerAt(TouchPoint info);

        /** Writes the target's current centre, scales and angle into the renderer. */
        void describeSticker(Object target, StickerRenderer renderer);

        /** Applies the renderer's values to the target; returns whether it changed. */
        boolean applyTransform(Object target, StickerRenderer renderer, TouchPoint info);

        /** Called with the picked sticker when a finger goes down, and with null when all lift. */
        void selectSticker(Object target, TouchPoint info);

        /** Called after selectSticker when a finger goes down, for taps on sticker icons. */
        void handleTouchAction(Object target, TouchPoint info);
    }

    /**
     * The fingers of one touch event: positions and pressures, at most MAX of them.
     */
    public static class TouchPoint {
        /**
         * Fingers beyond MAX are dropped by set(MotionEvent).
         */
        public static final int MAX = 10;
        public float[] xs = new float[MAX], ys = new float[MAX], pressures = new float[MAX];
        public int count;
        public boolean down;

        /**
         * Copies values into this point's own arrays, so later changes to other do not show here.
         */
        public void set(TouchPoint other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
            count = other.count;
            down = other.down;
        }

        /**
         * Reads the event's fingers, leaving out one that is lifting; down is false once the last
         * finger lifts or the gesture is cancelled.
         */
        public void set(MotionEvent event) {
            int action = event.getActionMasked();
            // On ACTION_POINTER_UP the lifting finger is still in the event, so its index is
            // skipped; -1 never matches and keeps every finger.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX; i++) {
                if (i != skip) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    pressures[count++] = event.getPressure(i);
                }
            }
            // down stays true on ACTION_POINTER_UP, so lifting one of two fingers keeps the
            // gesture going with one.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /** X of the single finger, or midway between the first two. */
        public float getX() {
            // E.g. fingers at x 100 and 300 give 200; a third finger is ignored.
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        /** Y of the single finger, or midway between the first two. */
        public float getY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointCount() {
            return count;
        }

        public boolean isDown() {
            return down;
        }

        /** Distance between the first two fingers. */
        public float getSpan() {
            // Reads slots 0 and 1, so it is meaningful only with count of at least 2; onTouchEvent
            // and anchor check that first.
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        /** Angle in radians of the line from the first finger to the second. */
        public float getAngle() {
            // In radians, the same unit as the sticker angle, so a difference can be added to it
            // directly.
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    public TouchHandlerListener listener;
    public TouchPoint point = new TouchPoint();
    public Object target;
    /**
     * start holds the target's state at the last anchor, and current is rebuilt from start on
     * every move event.
     */
    public StickerRenderer start = new StickerRenderer(), current = new StickerRenderer();
    /**
     * Finger centre, span and angle at the last anchor; span and angle are updated only when two
     * or more fingers were down.
     */
    public float startX, startY, startSpan, startAngle;
    /**
     * Finger count at the last anchor; a different count triggers a new anchor instead of a move.
     */
    public int startCount;

    public StickerTouchHandler(TouchHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * Handles one event; always returns true so the rest of the gesture arrives.
     */
    public boolean onTouchEvent(MotionEvent event) {
        point.set(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pick, select and let icon taps act before anchoring, so start reflects the target
            // after both callbacks.
            target = listener.findStickerAt(point);
            listener.selectSticker(target, point);
            listener.handleTouchAction(target, point);
            anchor();
        } else if (!point.down) {
            // ACTION_UP or ACTION_CANCEL ends the gesture, and the selection is cleared with null.
            target = null;
            listener.selectSticker(null, point);
        } else if (target != null) {
            // A finger added or lifted re-anchors instead of moving, so the centre's jump from one
            // finger to a midpoint does not shift the sticker.
            if (point.count != startCount) {
                anchor();
            } else {
                float factor = 1, turn = 0;
                // Requiring startSpan above 1 px avoids dividing by a near-zero span when two
                // fingers start on the same spot; the gesture then only moves.
                if (point.count > 1 && startSpan > 1) {
                    // E.g. fingers 100 px apart at the anchor and 150 now give factor 1.5, so
                    // start.scale 2 becomes 3.
                    factor = point.getSpan() / startSpan;
                    turn = point.getAngle() - startAngle;
                }
                // The new centre is the anchored centre plus the finger centre's shift. The flags
                // pass through unchanged, so the sticker decides which values to take.
                current.set(start.x + point.getX() - startX, start.y + point.getY() - startY,
                        start.updateScale, start.scale * factor, start.updateScaleXY,
                        start.scaleX * factor, start.scaleY * factor, start.updateAngle,
                        start.angle + turn);
                listener.applyTransform(target, current, point);
            }
        }
        return true;
    }

    /** Restarts the gesture from the target's current state and the current fingers. */
    private void anchor() {
        // With no target nothing is recorded; the start fields are only read while a target
        // exists.
        if (target != null) {
            listener.describeSticker(target, start);
            startX = point.getX();
            startY = point.getY();
            startCount = point.count;
            // With one finger, span and angle keep their old values. They are not read until the
            // count exceeds 1 again, and that change re-anchors first.
            if (point.count > 1) {
                startSpan = point.getSpan();
                startAngle = point.getAngle();
            }
        }
    }
}
