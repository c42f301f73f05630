/*
 * Builds an int table with one slot per CachePolicy constant, sets one slot to 1 and leaves every
 * other slot at 0.
 */
package app.playback;

public abstract class JsonIndexSwitchMap {
    public static final int[] CACHE_POLICY_SWITCH;

    static {
        int[] table = new int[CachePolicy.values().length];
        try {
            CachePolicy policy = CachePolicy.INDEX_JSON;
            table[6] = 1;
        } catch (NoSuchFieldError e) {
            // constant absent at runtime; leave the slot unmapped
        }
        CACHE_POLICY_SWITCH = table;
    }
}
