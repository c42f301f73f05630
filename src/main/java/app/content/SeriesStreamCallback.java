/*
 * Zero-argument callback that hands one SeriesItem to a one-argument function, either as its
 * series id or as the item itself, and always returns Unit.INSTANCE.
 */
package app.content;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import com.drareza.data.model.SeriesItem;

public final class SeriesStreamCallback implements Function0<Unit> {
    public final int kind;
    public final Function1 callback;
    public final SeriesItem item;

    public SeriesStreamCallback(Function1 function1, SeriesItem seriesItem, int i) {
        this.kind = i;
        this.callback = function1;
        this.item = seriesItem;
    }

    @Override
    public final Unit invoke() {
        // Kinds 0 and 2 pass getSeriesId(); 1 and any other value pass the whole item, so the
        // callback must accept the type its kind sends.
        switch (this.kind) {
            case 0:
                String seriesId = this.item.getSeriesId();
                this.callback.invoke(seriesId);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            case 2:
                String seriesId2 = this.item.getSeriesId();
                this.callback.invoke(seriesId2);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
        }
    }
}
