/*
 * Coroutine body that removes one item from continue-watching through the view model's
 * watchProgressRepository and then reloads both the continue-watching and the watch-history data.
 * create rebinds the captured id, type and view model to a new continuation, and invoke runs that
 * copy once.
 */
package app.home;

import android.util.Log;

public final class DismissContinueWatchingJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String itemId;
    public final String itemType;
    public final HomeViewModel viewModel;

    public DismissContinueWatchingJob(String itemId, String itemType, HomeViewModel homeViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.itemId = itemId;
        this.itemType = itemType;
        this.viewModel = homeViewModel;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        String type = this.itemType;
        HomeViewModel homeViewModel = this.viewModel;
        return new DismissContinueWatchingJob(this.itemId, type, homeViewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        DismissContinueWatchingJob dismissContinueWatchingJob = (DismissContinueWatchingJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        dismissContinueWatchingJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before anything is logged or dismissed.
        kotlin.ResultKt.throwOnFailure(result);
        String id = this.itemId;
        String type = this.itemType;
        // Both log lines use the error level under the tag HomeViewModel.
        Log.e("HomeViewModel", "=== DISMISS CALLED === id=" + id + " type=" + type);
        HomeViewModel homeViewModel = this.viewModel;
        // The repository takes type first and id second, the reverse of this class's constructor
        // order. The dismissal is requested before either reload runs.
        homeViewModel.watchProgressRepository.dismissFromContinueWatching(type, id);
        homeViewModel.reloadContinueWatching();
        homeViewModel.reloadWatchHistory();
        Log.e("HomeViewModel", "=== DISMISS COMPLETE === List refreshed");
        return kotlin.Unit.INSTANCE;
    }
}
