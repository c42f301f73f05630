package app.home;

import com.drareza.data.model.SeriesItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Zero-argument action that hands the stored SeriesItem to the stored one-argument callback and
 * returns Unit.
 */
public final class SeriesClickAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final SeriesItem series;

    public SeriesClickAction(Function1 function1, SeriesItem seriesItem, int i) {
        this.kind = i;
        this.callback = function1;
        this.series = seriesItem;
    }

    @Override
    public final Object invoke() {
        // All four branches are identical, so every kind value gives the same call. The series is
        // passed exactly as captured.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.series);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.series);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.series);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.series);
                return Unit.INSTANCE;
        }
    }
}
