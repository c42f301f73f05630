/*
 * Holds a fixed default Config, a mutable shared cached Config slot, and an int boxing helper.
 */
package app.coroutines;

import config.Config;

public abstract class BoxingDefaults {

    public static Config cached;
    public static final Config defaults = new Config(null, null, null, 29);
    public static final Integer boxInt(int i) {
        return new Integer(i);
    }
}
