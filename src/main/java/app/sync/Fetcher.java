package app.sync;

import x3.c_2;

public interface Fetcher {
    long countItems(int categoryIndex, long typeCode);
    Object loadItem(long categoryIndex, c_2 continuation);
    Object loadPairSuspend(long categoryIndex, long typeCode, c_2 continuation);
    /**
     * Unlike the two loaders, this takes no continuation and returns directly.
     */
    long mergeRange(int categoryIndex, long firstId, long lastId);
}
