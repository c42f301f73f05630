package app.profile2;

import kotlin.text.StringsKt;

public final class ConnectionErrors {

    // Maps a raw network error text to a user-facing message.
    public static final String mapErrorMessage(String errorMessage) {
        String message = "Connection error — please try again";
        // A null message, or one for which StringsKt.isBlank is true, keeps the generic text.
        if (errorMessage != null && !StringsKt.isBlank(errorMessage)) {
            // The groups are tried top to bottom and the first group that passes wins, so the
            // broad "ERR_" test comes last.
            if (StringsKt.contains(errorMessage, "QuicException", true) || StringsKt.contains(errorMessage, "CronetUrlRequest", true) || StringsKt.contains(errorMessage, "ERR_NETWORK_CHANGED", true) || StringsKt.contains(errorMessage, "ErrorCode=", true)) {
                message = "Your network connection changed. Please try again.";
            } else if (StringsKt.contains(errorMessage, "Timed out", true) || StringsKt.contains(errorMessage, "TimeoutCancellation", true)) {
                message = "Connection timed out. Please check your internet and try again.";
            } else if (StringsKt.contains(errorMessage, "ERR_", true)) {
                message = "Connection problem. Please try again.";
            }
        }
        return message;
    }
}
