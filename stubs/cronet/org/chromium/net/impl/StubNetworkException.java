// Stand-in (not Cronet's code): the NetworkException the Cronet stand-in reports, with Cronet's message form.
package org.chromium.net.impl;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import org.chromium.net.NetworkException;

public class StubNetworkException extends NetworkException {
    private final int errorCode;
    private final int internalErrorCode;

    public StubNetworkException(String netError, int errorCode, int internalErrorCode, Throwable cause) {
        super("Exception in CronetUrlRequest: " + netError + ", ErrorCode=" + errorCode
                + ", InternalErrorCode=" + internalErrorCode + ", Retryable="
                + retryable(errorCode), cause);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    static StubNetworkException from(IOException e) {
        if (e instanceof StubNetworkException) return (StubNetworkException) e;
        if (e instanceof UnknownHostException)
            return new StubNetworkException("net::ERR_NAME_NOT_RESOLVED", ERROR_HOSTNAME_NOT_RESOLVED, -105, e);
        if (e instanceof SocketTimeoutException) {
            String m = String.valueOf(e.getMessage());
            return m.contains("connect")
                    ? new StubNetworkException("net::ERR_CONNECTION_TIMED_OUT", ERROR_CONNECTION_TIMED_OUT, -118, e)
                    : new StubNetworkException("net::ERR_TIMED_OUT", ERROR_TIMED_OUT, -7, e);
        }
        if (e instanceof ConnectException)
            return new StubNetworkException("net::ERR_CONNECTION_REFUSED", ERROR_CONNECTION_REFUSED, -102, e);
        if (e instanceof NoRouteToHostException)
            return new StubNetworkException("net::ERR_ADDRESS_UNREACHABLE", ERROR_ADDRESS_UNREACHABLE, -109, e);
        if (e instanceof SocketException && String.valueOf(e.getMessage()).toLowerCase().contains("reset"))
            return new StubNetworkException("net::ERR_CONNECTION_RESET", ERROR_CONNECTION_RESET, -101, e);
        return new StubNetworkException("net::ERR_FAILED", ERROR_OTHER, -2, e);
    }

    private static boolean retryable(int code) {
        return code == ERROR_NETWORK_CHANGED || code == ERROR_TIMED_OUT || code == ERROR_CONNECTION_CLOSED
                || code == ERROR_CONNECTION_RESET;
    }

    @Override public int getErrorCode() { return errorCode; }
    @Override public int getCronetInternalErrorCode() { return internalErrorCode; }
    @Override public boolean immediatelyRetryable() { return retryable(errorCode); }
}
