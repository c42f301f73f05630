/*
 * Zero-argument callback that forwards one VodMovie to a one-argument function, either as its
 * stream id or as the whole movie, chosen by kind; the callback's result is dropped and
 * Unit.INSTANCE is returned.
 */
package app.content;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import com.drareza.data.model.VodMovie;

public final class MovieStreamCallback implements Function0<Unit> {
    public final int kind;
    public final Function1 callback;
    public final VodMovie movie;

    public MovieStreamCallback(Function1 function1, VodMovie vodMovie, int i) {
        this.kind = i;
        this.callback = function1;
        this.movie = vodMovie;
    }

    @Override
    public final Unit invoke() {
        // Kinds 0 and 3 pass getStreamId(); 1, 2 and any other value pass the movie itself, so the
        // callback must accept whichever type its kind sends.
        switch (this.kind) {
            case 0:
                String streamId = this.movie.getStreamId();
                this.callback.invoke(streamId);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.movie);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.movie);
                return Unit.INSTANCE;
            case 3:
                String streamId2 = this.movie.getStreamId();
                this.callback.invoke(streamId2);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.movie);
                return Unit.INSTANCE;
        }
    }
}
