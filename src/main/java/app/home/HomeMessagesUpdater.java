package app.home;

import android.content.Context;

import com.drareza.data.repository.AppMessagesManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HomeMessagesUpdater extends z3.i_2 implements H3.n_2 {
    public final Context context;
    public final List items;
    public final K.d0_2 enabledState;
    public final K.d0_2 loadedState;
    public final K.Z0_2 readyState;
    public final K.d0_2 versionState;
    public final K.d0_2 readIdsState;
    public final K.d0_2 deletedIdsState;
    public final K.d0_2 detailState;
    public final K.d0_2 doneState;

    public HomeMessagesUpdater(Context context, List list, K.d0_2 enabledState, K.d0_2 loadedState, K.Z0_2 readyState, K.d0_2 versionState, K.d0_2 readIdsState, K.d0_2 deletedIdsState, K.d0_2 detailState, K.d0_2 doneState, x3.c_2 continuation) {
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
    public final x3.c_2 create(Object value, x3.c_2 continuation) {
        K.d0_2 mutableState = this.detailState;
        K.d0_2 mutableState2 = this.doneState;
        return new HomeMessagesUpdater(this.context, this.items, this.enabledState, this.loadedState, this.readyState, this.versionState, this.readIdsState, this.deletedIdsState, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        HomeMessagesUpdater homeMessagesUpdater = (HomeMessagesUpdater) create((Y4.B_2) scope, (x3.c_2) continuation);
        s3.r_2 unit = s3.r_2.a;
        homeMessagesUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        W4.j_2 regexPattern = HomeScreenKt.seasonEpisodePattern;
        // A disabled updater does nothing, and does not mark itself loaded or done either.
        if (!((Boolean) this.enabledState.getValue()).booleanValue()) {
            return s3.r_2.a;
        }
        K.d0_2 mutableState = this.loadedState;
        if (!((Boolean) mutableState.getValue()).booleanValue() && ((Boolean) this.readyState.getValue()).booleanValue()) {
            // Loaded is set before any other work, so the block runs at most once while
            // loadedState stays true.
            mutableState.setValue(Boolean.TRUE);
            this.versionState.setValue(AppMessagesManager.Companion.getMessagesVersion(this.context));
            Set readIds = (Set) this.readIdsState.getValue();
            Set deletedIds = (Set) this.deletedIdsState.getValue();
            ArrayList unread = new ArrayList();
            // Every entry must be a MessageItem, or the cast fails. An id found in either the read
            // set or the deleted set is skipped.
            for (Object item : this.items) {
                MessageItem messageItem = (MessageItem) item;
                if (!readIds.contains(messageItem.id) && !deletedIds.contains(messageItem.id)) {
                    unread.add(item);
                }
            }
            // Picks the unread message with the highest (id * 10000 + index) key.
            Iterator iterator = unread.iterator();
            Object next = null;
            // An empty list leaves next null. A single item is taken as it is, without parsing its
            // id.
            if (iterator.hasNext()) {
                next = iterator.next();
                if (iterator.hasNext()) {
                    s3.i_2 parseIdAndIndex = HomeScreenKt.parseIdAndIndex(((MessageItem) next).id);
                    long longValue = ((Number) parseIdAndIndex.f).longValue();
                    int intValue = ((Number) parseIdAndIndex.g).intValue();
                    Object best = next;
                    // For example, a parsed (12, 3) gives 12 * 10000 + 3 = 120003. The order holds
                    // only for indexes 0..9999, since index 10000 of id 12 gives the same key as
                    // index 0 of id 13.
                    long bestKey = (longValue * 10000) + intValue;
                    do {
                        Object candidate = iterator.next();
                        s3.i_2 parseIdAndIndex2 = HomeScreenKt.parseIdAndIndex(((MessageItem) candidate).id);
                        long candidateKey = (((Number) parseIdAndIndex2.f).longValue() * 10000) + ((Number) parseIdAndIndex2.g).intValue();
                        // The strict comparison keeps the earlier item when two keys are equal.
                        if (bestKey < candidateKey) {
                            best = candidate;
                            bestKey = candidateKey;
                        }
                    } while (iterator.hasNext());
                    next = best;
                }
            }
            MessageItem messageItem2 = (MessageItem) next;
            if (messageItem2 != null) {
                this.detailState.setValue(new MessageDetail(messageItem2.id));
            }
            // Done is set even when no unread message was found.
            HomeScreenKt.setStateFlag(this.doneState, true);
        }
        return s3.r_2.a;
    }
}
