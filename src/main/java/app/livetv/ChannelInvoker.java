package app.livetv;

import com.drareza.data.model.LiveChannel;

public final class ChannelInvoker implements H3.a_2 {
    public final H3.k_2 callback;
    public final int kind;
    public final LiveChannel channel;

    public ChannelInvoker(H3.k_2 callback, LiveChannel channel, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.channel = channel;
    }

    @Override
    public final Object d() {
        // Both branches invoke the callback with the captured channel, so kind has no effect on
        // behaviour.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.channel);
                return s3.r_2.a;
            default:
                this.callback.invoke(this.channel);
                return s3.r_2.a;
        }
    }
}
