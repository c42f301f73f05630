/*
 * Static one-call wrappers over Android view translation, scroll capture and media-metrics
 * track-event builders. Each method passes its arguments unchanged to a single platform call.
 */
package app.compat;

import android.media.metrics.TrackChangeEvent;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.View;

public abstract class ViewApiHelpers {
    /**
     * virtualId picks out a virtual child under the given autofill id.
     */
    public static android.view.translation.ViewTranslationRequest.Builder createTranslationRequestBuilder(
            android.view.autofill.AutofillId autofillId, long virtualId) {
        return new android.view.translation.ViewTranslationRequest.Builder(autofillId, virtualId);
    }

    public static android.view.translation.TranslationResponseValue getTranslationText(
            android.view.translation.ViewTranslationResponse response) {
        // Reads the value stored under the key android:text. This is the same key
        // applyTranslationValue writes, so requests and responses match.
        return response.getValue("android:text");
    }

    public static void applyTranslationValue(android.view.translation.ViewTranslationRequest.Builder builder,
            android.view.translation.TranslationRequestValue value) {
        builder.setValue("android:text", value);
    }

    /**
     * The TrackChangeEvent.Builder setters return the builder, but these wrappers drop that return
     * value, so callers must keep their own reference.
     */
    public static void applyWidth(TrackChangeEvent.Builder builder, int value) {
        builder.setWidth(value);
    }

    /**
     * ScrollCaptureRequester calls this. The callback gets the platform's capture calls for the
     * given view, with bounds as the local visible rect and offset as the position in the window.
     */
    public static ScrollCaptureTarget createScrollCaptureTarget(View view, android.graphics.Rect bounds,
            android.graphics.Point offset, ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(view, bounds, offset, callback);
    }

    public static void applyHeight(TrackChangeEvent.Builder builder, int value) {
        builder.setHeight(value);
    }

    public static void applyCodecName(TrackChangeEvent.Builder builder, String value) {
        builder.setCodecName(value);
    }

    public static void applyChannelCount(TrackChangeEvent.Builder builder, int value) {
        builder.setChannelCount(value);
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void noOp() {}

    public static void applyBitrate(TrackChangeEvent.Builder builder, int value) {
        builder.setBitrate(value);
    }

    public static void applySampleMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setSampleMimeType(value);
    }

    public static void applyContainerMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setContainerMimeType(value);
    }
}
