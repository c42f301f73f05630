// Stand-in (not Cronet's code): reported to onFailed when an app callback throws, as Cronet does.
package org.chromium.net.impl;

import org.chromium.net.CallbackException;

public class StubCallbackException extends CallbackException {
    public StubCallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
