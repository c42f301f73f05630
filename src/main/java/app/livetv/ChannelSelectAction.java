/*
 * Holds a channel and its position in the list. When d() is called it passes both to the onSelect
 * callback, with the int index boxed to Integer, and returns Unit.
 */
package app.livetv;

import H3.Function2;
import H3.a_2;

import com.drareza.data.model.LiveChannel;

import s3.Unit;

public final class ChannelSelectAction implements a_2 {
    public final Function2 onSelect;
    public final LiveChannel channel;
    public final int index;

    public ChannelSelectAction(Function2 onSelect, LiveChannel channel, int index) {
        this.onSelect = onSelect;
        this.channel = channel;
        this.index = index;
    }

    @Override
    public Object d() {
        this.onSelect.invoke(this.channel, index);
        return Unit.INSTANCE;
    }
}
