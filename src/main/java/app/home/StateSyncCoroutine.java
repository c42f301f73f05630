/*
 * Coroutine body that captures a boolean, seven mutable states and a lazy list state, then in its
 * single step fetches HomeScreenKt.getSeasonEpisodePattern() and reads the $video state as a
 * Boolean before returning Unit. It writes none of the captured states.
 */
package app.home;

public final class StateSyncCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Receives the object passed to create, which invokeSuspend reads back as the CoroutineScope.
     */
    public Object L$0;
    public final androidx.compose.runtime.MutableState $video;
    public final androidx.compose.runtime.MutableState $audio;
    public final androidx.compose.runtime.MutableState $abrStatus$delegate;
    public final androidx.compose.runtime.MutableState $controlsVisible$delegate;
    public final androidx.compose.runtime.MutableState $currentTime$delegate;
    public final androidx.compose.runtime.MutableState $duration$delegate;
    public final androidx.compose.foundation.lazy.LazyListState $lazyListState;
    /**
     * Taken from the constructor's isVisible parameter and copied into each instance create
     * builds.
     */
    public final boolean $showPlayDebug;
    public final androidx.compose.runtime.MutableState $showPlaybackSettings$delegate;

    /**
     * create rebuilds this object by position. Several parameters share the type androidx.compose.runtime.MutableState, so
     * swapping two of them still compiles.
     */
    public StateSyncCoroutine(boolean isVisible, androidx.compose.runtime.MutableState $video, androidx.compose.runtime.MutableState $audio, androidx.compose.runtime.MutableState $abrStatus$delegate, androidx.compose.runtime.MutableState $controlsVisible$delegate, androidx.compose.runtime.MutableState $currentTime$delegate, androidx.compose.runtime.MutableState $duration$delegate, androidx.compose.runtime.MutableState $showPlaybackSettings$delegate, androidx.compose.foundation.lazy.LazyListState listState, kotlin.coroutines.Continuation continuation) {
        // Arity 2 covers the scope and continuation that invoke takes.
        super(2, continuation);
        this.$showPlayDebug = isVisible;
        this.$video = $video;
        this.$audio = $audio;
        this.$abrStatus$delegate = $abrStatus$delegate;
        this.$controlsVisible$delegate = $controlsVisible$delegate;
        this.$currentTime$delegate = $currentTime$delegate;
        this.$duration$delegate = $duration$delegate;
        this.$showPlaybackSettings$delegate = $showPlaybackSettings$delegate;
        this.$lazyListState = listState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The locals are read in reverse, but passed to the constructor starting with
        // mutableState6 ($video) and ending with mutableState ($duration), so each state lands
        // back in its own field.
        androidx.compose.runtime.MutableState mutableState = this.$duration$delegate;
        androidx.compose.runtime.MutableState mutableState2 = this.$currentTime$delegate;
        androidx.compose.runtime.MutableState mutableState3 = this.$controlsVisible$delegate;
        androidx.compose.runtime.MutableState mutableState4 = this.$abrStatus$delegate;
        androidx.compose.runtime.MutableState mutableState5 = this.$audio;
        androidx.compose.runtime.MutableState mutableState6 = this.$video;
        StateSyncCoroutine stateSyncCoroutine = new StateSyncCoroutine(this.$showPlayDebug, mutableState6, mutableState5, mutableState4, mutableState3, mutableState2, mutableState, this.$showPlaybackSettings$delegate, this.$lazyListState, continuation);
        // The scope argument is kept here so invokeSuspend can reach it.
        stateSyncCoroutine.L$0 = obj;
        return stateSyncCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StateSyncCoroutine stateSyncCoroutine = (StateSyncCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // The body runs at once with Unit, and invoke returns Unit whatever the body yields.
        stateSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlinx.coroutines.CoroutineScope cs = (kotlinx.coroutines.CoroutineScope) this.L$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // A failure result passed in is rethrown before any state is read.
        kotlin.ResultKt.throwOnFailure(obj);
        kotlin.text.Regex regexPattern = HomeScreenKt.getSeasonEpisodePattern();
        ((Boolean) this.$video.getValue()).booleanValue();
        return unit;
    }
}
