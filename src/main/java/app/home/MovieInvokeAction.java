/*
 * Zero-argument action that calls a two-argument callback with the stored index, boxed as an
 * Integer, and the stored VodMovie, then returns Unit.
 */
package app.home;

import com.drareza.data.model.VodMovie;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MovieInvokeAction implements Function0 {
    public final int kind;
    public final Function2 callback;
    public final int index;
    public final VodMovie movie;

    public MovieInvokeAction(Function2 function2, int i, VodMovie vodMovie, int i2) {
        this.kind = i2;
        this.callback = function2;
        this.index = i;
        this.movie = vodMovie;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call. The index is passed exactly as captured, with no range
        // check.
        switch (this.kind) {
            case 0:
                this.callback.invoke(Integer.valueOf(this.index), this.movie);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(Integer.valueOf(this.index), this.movie);
                return Unit.INSTANCE;
        }
    }
}
