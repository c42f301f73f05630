/*
 * Extends the commit-content connection with handwriting gestures, passing perform and preview
 * requests to the current input target and doing nothing when none is attached.
 */
package app.inputconnection;

import textinput.InputConnectionTarget;

import android.os.CancellationSignal;
import android.view.inputmethod.HandwritingGesture;
import android.view.inputmethod.PreviewableHandwritingGesture;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

import platform.FunctionAdapter;

public final class HandwritingConnection extends CommitContentConnection {

    public HandwritingConnection(InputConnectionTarget inputConnectionTarget, FunctionAdapter functionAdapter) {
        super(inputConnectionTarget, functionAdapter);
    }

    @Override
    public final void performHandwritingGesture(HandwritingGesture gesture, Executor executor, IntConsumer consumer) {
        InputConnectionTarget inputConnectionTarget = this.delegate;
        if (inputConnectionTarget != null) {
            // With no target, the gesture is dropped and the consumer is never called, so the
            // caller receives no result code.
            inputConnectionTarget.performHandwritingGesture(gesture, executor, consumer);
        }
    }

    @Override
    public final boolean previewHandwritingGesture(PreviewableHandwritingGesture previewableHandwritingGesture, CancellationSignal cancellationSignal) {
        InputConnectionTarget inputConnectionTarget = this.delegate;
        if (inputConnectionTarget != null) {
            // The cancellation signal is forwarded unchanged; without a target the preview returns
            // false.
            return inputConnectionTarget.previewHandwritingGesture(previewableHandwritingGesture, cancellationSignal);
        }
        return false;
    }
}
