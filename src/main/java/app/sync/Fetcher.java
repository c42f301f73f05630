/*
 * Declares four fetcher operations: a long-returning count, a long-returning range merge, and two
 * loads that take a Continuation and return Object.
 */
package app.sync;

import kotlin.coroutines.Continuation;

public interface Fetcher {
    long countItems(int categoryIndex, long typeCode);
    Object loadItem(long categoryIndex, Continuation<?> continuation);
    Object loadPairSuspend(long categoryIndex, long typeCode, Continuation<?> continuation);
    long mergeRange(int categoryIndex, long firstId, long lastId);
}
