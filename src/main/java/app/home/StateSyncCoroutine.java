package app.home;

/**
 * Two-argument suspend lambda that captures the player's state holders. create builds a fresh
 * instance with the same captures for each launch.
 */
public final class StateSyncCoroutine extends z3.i_2 implements H3.n_2 {
    public Object L$0;
    public final K.d0_2 $video;
    public final K.d0_2 $audio;
    public final K.d0_2 $abrStatus$delegate;
    public final K.d0_2 $controlsVisible$delegate;
    public final K.d0_2 $currentTime$delegate;
    public final K.d0_2 $duration$delegate;
    public final t.z_2 $lazyListState;
    public final boolean $showPlayDebug;
    public final K.d0_2 $showPlaybackSettings$delegate;

    /**
     * create rebuilds this object by position. Several parameters share the type K.d0_2, so
     * swapping two of them still compiles.
     */
    public StateSyncCoroutine(boolean isVisible, K.d0_2 $video, K.d0_2 $audio, K.d0_2 $abrStatus$delegate, K.d0_2 $controlsVisible$delegate, K.d0_2 $currentTime$delegate, K.d0_2 $duration$delegate, K.d0_2 $showPlaybackSettings$delegate, t.z_2 listState, x3.c_2 continuation) {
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
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        K.d0_2 mutableState = this.$duration$delegate;
        K.d0_2 mutableState2 = this.$currentTime$delegate;
        K.d0_2 mutableState3 = this.$controlsVisible$delegate;
        K.d0_2 mutableState4 = this.$abrStatus$delegate;
        K.d0_2 mutableState5 = this.$audio;
        K.d0_2 mutableState6 = this.$video;
        StateSyncCoroutine stateSyncCoroutine = new StateSyncCoroutine(this.$showPlayDebug, mutableState6, mutableState5, mutableState4, mutableState3, mutableState2, mutableState, this.$showPlaybackSettings$delegate, this.$lazyListState, continuation);
        // The scope argument is kept in L$0 so that invokeSuspend can read it back.
        stateSyncCoroutine.L$0 = obj;
        return stateSyncCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body directly and always returns the unit value, whatever the body produced.
        StateSyncCoroutine stateSyncCoroutine = (StateSyncCoroutine) create((Y4.B_2) obj, (x3.c_2) obj2);
        s3.r_2 unit = s3.r_2.a;
        stateSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Y4.B_2 cs = (Y4.B_2) this.L$0;
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        s3.r_2 unit = s3.r_2.a;
        h4.h_2.L(obj);
        W4.j_2 regexPattern = HomeScreenKt.seasonEpisodePattern;
        ((Boolean) this.$video.getValue()).booleanValue();
        return unit;
    }
}
