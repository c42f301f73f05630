/*
 * Cancels a Cronet UrlRequest when invoked as a one-argument function, ignoring the argument and
 * returning Unit.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.chromium.net.UrlRequest;

public final class CancelRequestCallback implements Function1 {
    public final int kind;
    public final UrlRequest request;

    /**
     * The request comes first and kind second, the reverse of the field order.
     */
    public CancelRequestCallback(UrlRequest urlRequest, int kind) {
        this.kind = kind;
        this.request = urlRequest;
    }

    // Both variants cancel the request.
    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        UrlRequest urlRequest = this.request;
        switch (kind) {
            case 0:
                urlRequest.cancel();
                return Unit.INSTANCE;
            default:
                urlRequest.cancel();
                return Unit.INSTANCE;
        }
    }
}
