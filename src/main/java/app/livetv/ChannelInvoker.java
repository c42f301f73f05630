/*
 * Holds back passing one channel to a one-argument callback until invoke runs.
 */
package app.livetv;

import com.drareza.data.model.LiveChannel;

public final class ChannelInvoker implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function1 callback;
    public final int kind;
    public final LiveChannel channel;

    public ChannelInvoker(kotlin.jvm.functions.Function1 callback, LiveChannel channel, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        // Both branches pass the channel to callback and return Unit, so the kind value set in the
        // constructor makes no difference to the outcome.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.channel);
                return kotlin.Unit.INSTANCE;
            default:
                this.callback.invoke(this.channel);
                return kotlin.Unit.INSTANCE;
        }
    }
}
