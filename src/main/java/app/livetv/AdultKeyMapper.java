/*
 * Maps an Integer index to a String key by reading the element at that index from items and
 * prefixing its id, so channel rows and rail rows can share one key function without their keys
 * colliding.
 */
package app.livetv;

import com.drareza.data.model.LiveChannel;

import java.util.List;

// Builds lazy-list item keys: kind 0 for adult channels, otherwise for letter rails.
public final class AdultKeyMapper implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final List items;

    public AdultKeyMapper(List items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        int index = (Integer) obj;
        switch (kind) {
            case 0: return "adult_ch_" + ((LiveChannel) this.items.get(index)).getStreamId();
            default: return "adult_rail_" + ((AdultLetterRail) this.items.get(index)).getRailId();
        }
    }
}
