/*
 * Coroutine body that picks which unread message to open on the home screen, once per loaded
 * state. It returns at once while enabledState is false. Otherwise, the first time readyState is
 * true while loadedState is false, it marks loadedState and stores the messages version from
 * AppMessagesManager. It then filters items against the read and deleted id sets, chooses the one
 * whose parsed id ranks highest and puts that id into detailState. doneState is set afterwards
 * whether or not a message was found. create and invoke build a fresh copy with the same captured
 * states and run its body once.
 */
package app.home;

import android.content.Context;

import com.drareza.data.repository.AppMessagesManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HomeMessagesUpdater extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Context context;
    public final List items;
    public final androidx.compose.runtime.MutableState enabledState;
    public final androidx.compose.runtime.MutableState loadedState;
    public final androidx.compose.runtime.State readyState;
    public final androidx.compose.runtime.MutableState versionState;
    public final androidx.compose.runtime.MutableState readIdsState;
    public final androidx.compose.runtime.MutableState deletedIdsState;
    public final androidx.compose.runtime.MutableState detailState;
    public final androidx.compose.runtime.MutableState doneState;

    public HomeMessagesUpdater(Context context, List list, androidx.compose.runtime.MutableState enabledState, androidx.compose.runtime.MutableState loadedState, androidx.compose.runtime.State readyState, androidx.compose.runtime.MutableState versionState, androidx.compose.runtime.MutableState readIdsState, androidx.compose.runtime.MutableState deletedIdsState, androidx.compose.runtime.MutableState detailState, androidx.compose.runtime.MutableState doneState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.items = list;
        this.enabledState = enabledState;
        this.loadedState = loadedState;
        this.readyState = readyState;
        this.versionState = versionState;
        this.readIdsState = readIdsState;
        this.deletedIdsState = deletedIdsState;
        this.detailState = detailState;
        this.doneState = doneState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        androidx.compose.runtime.MutableState mutableState = this.detailState;
        androidx.compose.runtime.MutableState mutableState2 = this.doneState;
        return new HomeMessagesUpdater(this.context, this.items, this.enabledState, this.loadedState, this.readyState, this.versionState, this.readIdsState, this.deletedIdsState, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        HomeMessagesUpdater homeMessagesUpdater = (HomeMessagesUpdater) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        homeMessagesUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        kotlin.text.Regex regexPattern = HomeScreenKt.getSeasonEpisodePattern();
        // A false enabledState ends the run before loadedState is checked.
        if (!((Boolean) this.enabledState.getValue()).booleanValue()) {
            return kotlin.Unit.INSTANCE;
        }
        androidx.compose.runtime.MutableState mutableState = this.loadedState;
        // loadedState is set to true before the work, so a later run of this body sees it and
        // skips the selection. While readyState is still false nothing happens, and a later run
        // can try again.
        if (!((Boolean) mutableState.getValue()).booleanValue() && ((Boolean) this.readyState.getValue()).booleanValue()) {
            mutableState.setValue(Boolean.TRUE);
            this.versionState.setValue(AppMessagesManager.Companion.getMessagesVersion(this.context));
            // An item counts as unread only if its id is in neither the read set nor the deleted
            // set. Both sets are read once here, not once per item.
            Set readIds = (Set) this.readIdsState.getValue();
            Set deletedIds = (Set) this.deletedIdsState.getValue();
            ArrayList unread = new ArrayList();
            for (Object item : this.items) {
                MessageItem messageItem = (MessageItem) item;
                if (!readIds.contains(messageItem.id) && !deletedIds.contains(messageItem.id)) {
                    unread.add(item);
                }
            }
            // Picks the unread message with the highest (id * 10000 + index) key.
            Iterator iterator = unread.iterator();
            Object next = null;
            if (iterator.hasNext()) {
                next = iterator.next();
                if (iterator.hasNext()) {
                    kotlin.Pair parseIdAndIndex = HomeScreenKt.parseIdAndIndex(((MessageItem) next).id);
                    long longValue = ((Number) parseIdAndIndex.getFirst()).longValue();
                    int intValue = ((Number) parseIdAndIndex.getSecond()).intValue();
                    Object best = next;
                    long bestKey = (longValue * 10000) + intValue;
                    do {
                        Object candidate = iterator.next();
                        kotlin.Pair parseIdAndIndex2 = HomeScreenKt.parseIdAndIndex(((MessageItem) candidate).id);
                        long candidateKey = (((Number) parseIdAndIndex2.getFirst()).longValue() * 10000) + ((Number) parseIdAndIndex2.getSecond()).intValue();
                        // The strict comparison keeps the earlier item when keys are equal, so
                        // ties resolve to the first one in items order.
                        if (bestKey < candidateKey) {
                            best = candidate;
                            bestKey = candidateKey;
                        }
                    } while (iterator.hasNext());
                    next = best;
                }
            }
            MessageItem messageItem2 = (MessageItem) next;
            // An empty unread list leaves detailState as it was.
            if (messageItem2 != null) {
                this.detailState.setValue(new MessageDetail(messageItem2.id));
            }
            // doneState is set even when no message was picked, so it records that the selection
            // ran rather than that a message was found.
            HomeScreenKt.setStateFlag(this.doneState, true);
        }
        return kotlin.Unit.INSTANCE;
    }
}
