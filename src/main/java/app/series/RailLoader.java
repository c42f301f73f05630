/*
 * A coroutine block that takes a scope as its first argument and launches one PrefetchSeriesCdn
 * child per entry of ids, each tied to owner. It returns without waiting for any child to finish.
 */
package app.series;

import java.util.List;

public final class RailLoader extends z3.i_2 implements H3.n_2 {
    public Object L$0;
    public final List ids;
    public final SeriesViewModel owner;

    public RailLoader(List list, SeriesViewModel seriesViewModel, x3.c_2 continuation) {
        super(2, continuation);
        this.ids = list;
        this.owner = seriesViewModel;
    }

    @Override
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        // Each run gets a fresh instance, and the scope is kept in L$0, where invokeSuspend reads
        // it back.
        RailLoader railLoader = new RailLoader(this.ids, this.owner, continuation);
        railLoader.L$0 = obj;
        return railLoader;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RailLoader railLoader = (RailLoader) create((Y4.B_2) obj, (x3.c_2) obj2);
        s3.r_2 unit = s3.r_2.a;
        // The body runs directly with s3.r_2.a as input. It never suspends, so invoke always
        // returns s3.r_2.a.
        railLoader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Y4.B_2 coroutineScope = (Y4.B_2) this.L$0;
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        // One child coroutine per id.
        for (Object id : this.ids) {
            // An empty ids list launches nothing, and children are launched in list order.
            Y4.C_2.u(coroutineScope, null, 0, new PrefetchSeriesCdn(id, this.owner, null), 3);
        }
        return s3.r_2.a;
    }
}
