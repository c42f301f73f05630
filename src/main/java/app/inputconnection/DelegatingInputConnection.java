/*
 * Forwards code-point text deletion to an input target when one is attached, and closes a target
 * by asking it to close itself.
 */
package app.inputconnection;

import textinput.InputConnectionTarget;

import android.os.Handler;

import platform.FunctionAdapter;

public class DelegatingInputConnection extends FocusMemoryEffect {

    public DelegatingInputConnection(InputConnectionTarget delegate, FunctionAdapter imeCallback) {
        super(delegate, imeCallback);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        InputConnectionTarget inputConnectionTarget = this.delegate;
        if (inputConnectionTarget != null) {
            return inputConnectionTarget.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }
        // With no target attached, the delete is reported as not performed.
        return false;
    }

    @Override
    public final Handler getHandler() {
        // Null means no dedicated handler is supplied for input callbacks.
        return null;
    }

    @Override
    public final void closeConnection(InputConnectionTarget target) {
        target.closeConnection();
    }
}
