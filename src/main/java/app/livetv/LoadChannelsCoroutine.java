/*
 * Coroutine that starts EPG loading for a list of channel indices, ordered by their distance from
 * the owner's visible range. Each index gets a LoadEpgTask, which is passed to C_2.u in the
 * captured scope. This stops once the owner's prefetchToken no longer matches the epoch this run
 * was created with, so a newer run prevents an older one from handing off more work.
 */
package app.livetv;

import H3.Function2;

import Y4.C_2;
import Y4.CoroutineScope;

import h4.h_2;

import s3.Unit;

import t3.o_2;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

import java.util.List;

public final class LoadChannelsCoroutine extends SuspendLambda implements Function2 {
    public Object scope;
    public final List channels;
    public final LiveTvViewModel owner;
    public final long epoch;

    public LoadChannelsCoroutine(List channels, LiveTvViewModel owner, long epoch, Continuation continuation) {
        super(2, continuation);
        this.channels = channels;
        this.owner = owner;
        this.epoch = epoch;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LoadChannelsCoroutine loadChannelsCoroutine = new LoadChannelsCoroutine(this.channels, this.owner, this.epoch, continuation);
        // The scope passed to create is kept because invokeSuspend reads it to hand off each task.
        loadChannelsCoroutine.scope = obj;
        return loadChannelsCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((LoadChannelsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // An empty list returns at once, without reading the visible range.
        if (this.channels.isEmpty()) {
            return Unit.INSTANCE;
        }
        LiveTvViewModel owner = this.owner;
        // The visible range is read once, so the ordering uses a snapshot even if the range
        // changes during the loop.
        int firstVisible = owner.firstVisibleIndex;
        int lastVisible = owner.lastVisibleIndex;
        // Channels nearest to the visible range are loaded first
        for (Number number : (List<Number>) o_2.L0(this.channels, new RangeDistanceComparator(firstVisible, lastVisible))) {
            int channelIndex = number.intValue();
            // Checked before each hand-off. Tasks already handed off are not stopped by this
            // break.
            if (this.epoch != this.owner.prefetchToken) {
                break;
            }
            C_2.u(coroutineScope, null, 0, new LoadEpgTask(this.owner, this.epoch, channelIndex, null), 3);
        }
        return Unit.INSTANCE;
    }
}
