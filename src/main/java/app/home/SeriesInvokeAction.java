package app.home;

import com.drareza.data.model.SeriesItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Zero-argument action that calls a two-argument callback with the stored index, boxed as an
 * Integer, and the stored SeriesItem, then returns Unit.
 */
public final class SeriesInvokeAction implements Function0 {
    public final int kind;
    public final Function2 callback;
    public final int index;
    public final SeriesItem series;

    public SeriesInvokeAction(Function2 function2, int i, SeriesItem seriesItem, int i2) {
        this.kind = i2;
        this.callback = function2;
        this.index = i;
        this.series = seriesItem;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call. The index is forwarded as captured, with no range
        // check.
        switch (this.kind) {
            case 0:
                this.callback.invoke(Integer.valueOf(this.index), this.series);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(Integer.valueOf(this.index), this.series);
                return Unit.INSTANCE;
        }
    }
}
