/*
 * Carries saved state, including a person id, its CdnPersonDetail and page counters, for a
 * suspended call to ActorDetailViewModel.refreshStalePersonCache.
 */
package app.content;

import app.coroutines.ContinuationImpl;
import com.drareza.data.model.CdnPersonDetail;

public final class PersonDetailContinuation extends ContinuationImpl {
    public String personId;
    public CdnPersonDetail personDetail;
    public int page;
    public int pageCount;
    public Object result;
    public int state;
    public final ActorDetailViewModel owner;

    public PersonDetailContinuation(ActorDetailViewModel actorDetailViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = actorDetailViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Keeps the low bits of state and sets its sign bit, then re-enters
        // refreshStalePersonCache with null and 0 as middle arguments and this object as
        // continuation.
        this.state |= Integer.MIN_VALUE;
        return ActorDetailViewModel.refreshStalePersonCache(this.owner, null, 0, this);
    }
}
