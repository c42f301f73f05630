/*
 * Holds the suspension state for refreshQuietRail on the owning HomeViewModel, with state and rail
 * kept across the pause. invokeSuspend resumes by calling refreshQuietRail with 0 and this
 * continuation.
 */
package app.home;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadRailsContinuation extends ContinuationImpl {
    public int state;
    public CategoryRail rail;
    public Object result;
    public int signState;
    public final HomeViewModel this$0;

    public LoadRailsContinuation(HomeViewModel homeViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resumed state before re-entering the suspend function
        this.signState |= Integer.MIN_VALUE;
        return this.this$0.refreshQuietRail(0, this);
    }
}
