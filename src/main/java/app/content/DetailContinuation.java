/*
 * Carries saved state for a suspended call to ActorDetailViewModel.searchSeriesFallback and
 * restarts that call when resumed.
 */
package app.content;

import app.coroutines.ContinuationImpl;

public final class DetailContinuation extends ContinuationImpl {
    public String personId;
    public Object result;
    public int state;
    public final ActorDetailViewModel owner;

    public DetailContinuation(ActorDetailViewModel actorDetailViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = actorDetailViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of state while keeping its lower bits, then re-enters
        // searchSeriesFallback with a null second argument and this object as its continuation.
        this.state |= Integer.MIN_VALUE;
        return ActorDetailViewModel.searchSeriesFallback(this.owner, null, this);
    }
}
