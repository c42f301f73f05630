package app.home;

import android.util.Log;

public final class DismissContinueWatchingJob extends z3.i_2 implements H3.n_2 {
    public final String itemId;
    public final String itemType;
    public final HomeViewModel viewModel;

    public DismissContinueWatchingJob(String itemId, String itemType, HomeViewModel homeViewModel, x3.c_2 continuation) {
        super(2, continuation);
        this.itemId = itemId;
        this.itemType = itemType;
        this.viewModel = homeViewModel;
    }

    @Override
    public final x3.c_2 create(Object value, x3.c_2 continuation) {
        String type = this.itemType;
        HomeViewModel homeViewModel = this.viewModel;
        return new DismissContinueWatchingJob(this.itemId, type, homeViewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        DismissContinueWatchingJob dismissContinueWatchingJob = (DismissContinueWatchingJob) create((Y4.B_2) scope, (x3.c_2) continuation);
        s3.r_2 unit = s3.r_2.a;
        dismissContinueWatchingJob.invokeSuspend(unit);
        return unit;
    }

    /**
     * Runs straight through with no suspension point. The two log lines bracket the whole
     * dismissal.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        String id = this.itemId;
        String type = this.itemType;
        Log.e("HomeViewModel", "=== DISMISS CALLED === id=" + id + " type=" + type);
        HomeViewModel homeViewModel = this.viewModel;
        // The repository takes the type before the id, the reverse of this job's constructor.
        homeViewModel.watchProgressRepository.dismissFromContinueWatching(type, id);
        // The reloads come after the dismissal, so both lists are rebuilt once the item has been
        // dismissed.
        HomeViewModel.reloadContinueWatching(homeViewModel);
        HomeViewModel.reloadWatchHistory(homeViewModel);
        Log.e("HomeViewModel", "=== DISMISS COMPLETE === List refreshed");
        return s3.r_2.a;
    }
}
