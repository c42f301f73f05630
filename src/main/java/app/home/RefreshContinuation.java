/*
 * Holds the suspension state for HomeViewModel.refreshCardProgress, with the rails list kept
 * across the pause; invokeSuspend re-enters that function with the owner and this continuation.
 */
package app.home;

import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public List rails;
    public Object result;
    public int signState;
    public final HomeViewModel this$0;

    public RefreshContinuation(HomeViewModel homeViewModel, Continuation continuation) {
        super(continuation);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resumed state before re-entering the suspend function
        this.signState |= Integer.MIN_VALUE;
        return HomeViewModel.refreshCardProgress(this.this$0, this);
    }
}
