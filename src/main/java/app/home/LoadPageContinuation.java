/*
 * Holds the channel id, title, section, stream URL, content type and action for
 * resolvePublishedChannelPlayback across a suspension. invokeSuspend re-enters that function with
 * null for every argument except the owner and this continuation.
 */
package app.home;

import favorites.ContentType;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class LoadPageContinuation extends ContinuationImpl {
    public String channelId;
    public String title;
    public String section;
    public String streamUrl;
    public ContentType mode;
    public Function0 action;
    public Object result;
    public int signState;
    public final HomeViewModel owner;

    public LoadPageContinuation(HomeViewModel homeViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resumed state before re-entering the suspend function
        this.signState |= Integer.MIN_VALUE;
        return HomeViewModel.resolvePublishedChannelPlayback(this.owner, null, null, null, null, null, null, this);
    }
}
