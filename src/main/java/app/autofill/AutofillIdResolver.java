/*
 * Builds a virtual AutofillId for a content-capture session: on API 29 and up it finds the view's
 * boxed autofill id and passes it with the virtual id to ContentCaptureBridge. Below API 29 it
 * returns null.
 */
package app.autofill;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import j$.util.Objects;

import app.update2.AutofillLookup;
import trie.AutofillIdBox;

public final class AutofillIdResolver {

    /**
     * Stored as Object and cast back only after the SDK check.
     */
    public final Object session;
    public final View view;

    public AutofillIdResolver(ContentCaptureSession session, View view) {
        this.session = session;
        this.view = view;
    }

    public final AutofillId toAutofillId(long virtualId) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        ContentCaptureSession session = (ContentCaptureSession) this.session;
        AutofillIdBox entry = AutofillLookup.find(this.view);
        // Throws NullPointerException when the lookup finds no entry for the view.
        Objects.requireNonNull(entry);
        return ContentCaptureBridge.createAutofillId(session, (AutofillId) entry.autofillId, virtualId);
    }
}
