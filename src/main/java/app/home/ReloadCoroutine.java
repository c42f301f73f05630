package app.home;

/**
 * Suspend lambda that prefetches one rail chunk for $seriesId from the captured view model.
 */
public final class ReloadCoroutine extends z3.i_2 implements H3.n_2 {
    public final HomeViewModel $repository;
    public final int $seriesId;

    public ReloadCoroutine(HomeViewModel homeViewModel, int i, x3.c_2 continuation) {
        super(2, continuation);
        this.$repository = homeViewModel;
        this.$seriesId = i;
    }

    @Override
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        return new ReloadCoroutine(this.$repository, this.$seriesId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReloadCoroutine reloadCoroutine = (ReloadCoroutine) create((Y4.B_2) obj, (x3.c_2) obj2);
        s3.r_2 unit = s3.r_2.a;
        reloadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        // There is no suspension point here, so the coroutine finishes when this call returns.
        HomeViewModel.prefetchRailChunk(this.$repository, this.$seriesId);
        return s3.r_2.a;
    }
}
