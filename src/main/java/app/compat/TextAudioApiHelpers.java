/*
 * Static wrappers, each passing its arguments to one Android platform method and returning that
 * method's result where there is one.
 */
package app.compat;

import android.media.AudioAttributes;
import android.media.AudioTrack;

// supports: TextPaint, Canvas, HardwareBuffer, Bitmap, AudioAttributes, AudioTrack
public abstract class TextAudioApiHelpers {
    /**
     * Searches the context from index 0 to contextEnd as left-to-right text, since isRtl is false,
     * for the nearest valid cursor position before offset.
     */
    public static int findPrevTextRunCursor(android.text.TextPaint textPaint, CharSequence text,
            int contextEnd, int offset) {
        return textPaint.getTextRunCursor(text, 0, contextEnd, false, offset,
                android.graphics.Paint.CURSOR_BEFORE);
    }

    /**
     * Runs the same search with CURSOR_AFTER, so it yields the nearest valid cursor position after
     * offset instead.
     */
    public static int findNextTextRunCursor(android.text.TextPaint textPaint, CharSequence text,
            int contextEnd, int offset) {
        return textPaint.getTextRunCursor(text, 0, contextEnd, false, offset,
                android.graphics.Paint.CURSOR_AFTER);
    }

    public static void drawColorWithMode(android.graphics.Canvas canvas, android.graphics.BlendMode blendMode) {
        // Color 0 is fully transparent in ARGB, so the visible result depends wholly on blendMode;
        // for example, CLEAR erases the canvas.
        canvas.drawColor(0, blendMode);
    }

    // Wrap hardware buffer as bitmap
    public static android.graphics.Bitmap wrapHardwareBuffer(android.hardware.HardwareBuffer hardwareBuffer) {
        return android.graphics.Bitmap.wrapHardwareBuffer(hardwareBuffer, null);
    }

    /**
     * Builder setter; any value the platform call returns is dropped, so the caller keeps its own
     * builder reference.
     */
    public static void applyHapticMuted(AudioAttributes.Builder builder, boolean muted) {
        builder.setHapticChannelsMuted(muted);
    }

    public static void applyAllowedCapturePolicy(AudioAttributes.Builder builder, int policy) {
        builder.setAllowedCapturePolicy(policy);
    }

    public static void applyOffloadedPlayback(AudioTrack.Builder builder, boolean offloaded) {
        builder.setOffloadedPlayback(offloaded);
    }
}
