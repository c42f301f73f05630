/*
 * Holds the suspension state for HomeViewModel.hydrateLiveEpgNames, with rails kept across the
 * pause; invokeSuspend re-enters it with the owner, null and this continuation.
 */
package app.home;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshRailsContinuation extends ContinuationImpl {
    public List rails;
    public Object result;
    public int signState;
    public final HomeViewModel this$0;

    public RefreshRailsContinuation(HomeViewModel homeViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resumed state before re-entering the suspend function
        this.signState |= Integer.MIN_VALUE;
        return HomeViewModel.hydrateLiveEpgNames(this.this$0, null, this);
    }
}
