/*
 * Holds two shared FocusPersistenceEffect instances numbered 4 and 5, after the 0 to 3 that
 * TextRangeProvider defines.
 */
package app.text;

import app.core.FocusPersistenceEffect;

public final class PlaceholderDefaults {
    public static final FocusPersistenceEffect keyStart = new FocusPersistenceEffect(4);
    public static final FocusPersistenceEffect keyEnd = new FocusPersistenceEffect(5);
}
