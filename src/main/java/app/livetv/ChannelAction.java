package app.livetv;

import com.drareza.data.model.LiveChannel;

/**
 * The count is fixed per instance, so a given action either always or never fires the extra
 * callback. Zero and negative counts never fire it.
 */
public final class ChannelAction implements H3.a_2 {
    public final H3.k_2 callback;
    public final int count;
    public final LiveChannel channel;
    public final H3.a_2 extraCallback;

    public ChannelAction(H3.k_2 callback, LiveChannel channel, H3.a_2 extraCallback, int count) {
        this.callback = callback;
        this.channel = channel;
        this.extraCallback = extraCallback;
        this.count = count;
    }

    @Override
    public final Object d() {
        this.callback.invoke(this.channel);
        H3.a_2 extraCallback = this.extraCallback;
        if (extraCallback != null) {
            int count = this.count;
            // Fires on the 1st, 11th, 21st ... call.
            if (count >= 1 && count % 10 == 1) {
                extraCallback.d();
            }
        }
        return s3.r_2.a;
    }
}
