/*
 * Builds a constant int table with one slot per ContentType constant, where only slot 4 holds 1.
 */
package app.home;

import favorites.ContentType;

public abstract class ViewModeSwitchMap {
    public static final int[] $SwitchMap$favorites$ContentType;

    static {
        // Every other slot stays 0, and a NoSuchFieldError leaves the whole table at 0.
        int[] iArr = new int[ContentType.values().length];
        try {
            ContentType contentType = ContentType.LIVE_TV;
            iArr[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$favorites$ContentType = iArr;
    }
}
