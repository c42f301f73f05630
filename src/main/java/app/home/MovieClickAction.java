/*
 * Zero-argument action that hands the stored VodMovie to the stored one-argument callback and
 * returns Unit.
 */
package app.home;

import com.drareza.data.model.VodMovie;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MovieClickAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final VodMovie movie;

    public MovieClickAction(Function1 function1, VodMovie vodMovie, int i) {
        this.kind = i;
        this.callback = function1;
        this.movie = vodMovie;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Function1 function1 = this.callback;
        VodMovie vodMovie = this.movie;
        // The four branches are identical, so every kind value produces the same call. The
        // callback runs again each time invoke is called.
        switch (i) {
            case 0:
                function1.invoke(vodMovie);
                return Unit.INSTANCE;
            case 1:
                function1.invoke(vodMovie);
                return Unit.INSTANCE;
            case 2:
                function1.invoke(vodMovie);
                return Unit.INSTANCE;
            default:
                function1.invoke(vodMovie);
                return Unit.INSTANCE;
        }
    }
}
