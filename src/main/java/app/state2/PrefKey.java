/*
 * Subclasses supply save, load, decode and describe, and decodeOrDefault falls back to decode. The
 * ten shared BuiltInPrefKey constants pair a nullable flag with a kind number. Kinds 0, 2, 4, 6, 8
 * and 9 are nullable, and kinds 1, 3, 5 and 7 are not.
 */
package app.state2;

import android.os.Bundle;

/**
 * Handle for a value type stored in a {@link Bundle}. {@link #toString()} returns {@link #describe()}.
 */
public abstract class PrefKey {

    public static final BuiltInPrefKey NON_NULL_KIND_5 = new BuiltInPrefKey(false, 5);
    public static final BuiltInPrefKey NULLABLE_KIND_4 = new BuiltInPrefKey(true, 4);
    public static final BuiltInPrefKey NON_NULL_KIND_7 = new BuiltInPrefKey(false, 7);
    public static final BuiltInPrefKey NULLABLE_KIND_6 = new BuiltInPrefKey(true, 6);
    public static final BuiltInPrefKey NON_NULL_KIND_3 = new BuiltInPrefKey(false, 3);
    public static final BuiltInPrefKey NULLABLE_KIND_2 = new BuiltInPrefKey(true, 2);
    public static final BuiltInPrefKey NON_NULL_KIND_1 = new BuiltInPrefKey(false, 1);
    public static final BuiltInPrefKey NULLABLE_KIND_0 = new BuiltInPrefKey(true, 0);
    public static final BuiltInPrefKey NULLABLE_KIND_9 = new BuiltInPrefKey(true, 9);
    public static final BuiltInPrefKey NULLABLE_KIND_8 = new BuiltInPrefKey(true, 8);

    public final boolean nullable;

    public PrefKey(boolean nullable) {
        this.nullable = nullable;
    }

    // The default value is ignored here; the base implementation delegates to decode().
    public java.lang.Object decodeOrDefault(String json, java.lang.Object defaultValue) {
        return decode(json);
    }

    /**
     * save takes the bundle before the key, while load takes the key first, so the argument order
     * must not be mixed up.
     */
    public abstract void save(Bundle bundle, String key, java.lang.Object value);

    public abstract java.lang.Object load(String key, Bundle bundle);

    public abstract java.lang.Object decode(String raw);

    public abstract String describe();

    /**
     * Being final, toString can only change through a subclass's describe.
     */
    @Override
    public final String toString() {
        return describe();
    }

}
