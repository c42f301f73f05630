/*
 * Adds rich-content commits to the delegating input connection by forwarding commitContent to the
 * current target.
 */
package app.inputconnection;

import textinput.InputConnectionTarget;

import android.os.Bundle;
import android.view.inputmethod.InputContentInfo;

import platform.FunctionAdapter;

public class CommitContentConnection extends DelegatingInputConnection {

    public CommitContentConnection(InputConnectionTarget inputConnectionTarget, FunctionAdapter functionAdapter) {
        super(inputConnectionTarget, functionAdapter);
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        // The delegate is read once into a local, so the null check and the call see the same
        // target; with no target, the content is refused with false.
        InputConnectionTarget inputConnectionTarget = this.delegate;
        if (inputConnectionTarget != null) {
            return inputConnectionTarget.commitContent(inputContentInfo, i, bundle);
        }
        return false;
    }
}
