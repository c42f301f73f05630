package app.profile2;

import W4.l_2;

public final class ConnectionErrors {

    // Maps a raw network error text to a user-facing message.
    public static final String mapErrorMessage(String errorMessage) {
        String message = "Connection error — please try again";
        // A null message, or one for which l_2.y0 is true, keeps the generic text.
        if (errorMessage != null && !l_2.y0(errorMessage)) {
            // The groups are tried top to bottom and the first group that passes wins, so the
            // broad "ERR_" test comes last.
            if (l_2.p0(errorMessage, "QuicException", true) || l_2.p0(errorMessage, "CronetUrlRequest", true) || l_2.p0(errorMessage, "ERR_NETWORK_CHANGED", true) || l_2.p0(errorMessage, "ErrorCode=", true)) {
                message = "Your network connection changed. Please try again.";
            } else if (l_2.p0(errorMessage, "Timed out", true) || l_2.p0(errorMessage, "TimeoutCancellation", true)) {
                message = "Connection timed out. Please check your internet and try again.";
            } else if (l_2.p0(errorMessage, "ERR_", true)) {
                message = "Connection problem. Please try again.";
            }
        }
        return message;
    }
}
