/*
 * Runs a channel callback and, for some instances, a second no-argument callback: invoke always
 * passes the stored channel to callback first, then checks extraCallback and count.
 */
package app.livetv;

import com.drareza.data.model.LiveChannel;

public final class ChannelAction implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function1 callback;
    public final int count;
    public final LiveChannel channel;
    public final kotlin.jvm.functions.Function0 extraCallback;

    public ChannelAction(kotlin.jvm.functions.Function1 callback, LiveChannel channel, kotlin.jvm.functions.Function0 extraCallback, int count) {
        this.callback = callback;
        this.channel = channel;
        this.extraCallback = extraCallback;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        this.callback.invoke(this.channel);
        kotlin.jvm.functions.Function0 extraCallback = this.extraCallback;
        if (extraCallback != null) {
            // count is fixed by the constructor and never changed here, so each instance either
            // always or never fires the extra callback; for example 11 gives 11 % 10 == 1 and
            // fires, while 0 or 10 does not.
            int count = this.count;
            // Fires on the 1st, 11th, 21st ... call.
            if (count >= 1 && count % 10 == 1) {
                extraCallback.invoke();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
