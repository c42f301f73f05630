/*
 * Builds a constant int table with one slot per ContentType constant and fixed case numbers
 * written at fixed slots.
 */
package app.home;

import favorites.ContentType;

public abstract class LiveTvSwitchMap {
    public static final int[] $SwitchMap$favorites$ContentType;

    static {
        // Slots 1, 2, 4, 0 and 3 receive 1 through 5 in that order, and any slot not written stays
        // 0. Each write sits in its own try, so a NoSuchFieldError skips only that one slot.
        int[] iArr = new int[ContentType.values().length];
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[4] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[0] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[3] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$favorites$ContentType = iArr;
    }
}
