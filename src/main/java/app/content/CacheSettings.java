/*
 * Holds two ComposableLambda instances built once when the class loads, wrapping
 * SettingsContentLambda variants 3 and 4 under fixed integer keys with false as the third
 * argument; the two int constants are both 0.
 */
package app.content;

import app.browse.SettingsContentLambda;
import app.lambda.ComposableLambda;

public abstract class CacheSettings {
    public static final ComposableLambda alternateCache;
    public static final int cacheMaxAgeSeconds = 0;
    public static final int cacheMaxSizeMb = 0;
    public static final ComposableLambda defaultCache;

    static {
        SettingsContentLambda settingsContentLambda = new SettingsContentLambda(3);
        defaultCache = new ComposableLambda(-2089671774, settingsContentLambda, false);
        SettingsContentLambda settingsContentLambda2 = new SettingsContentLambda(4);
        alternateCache = new ComposableLambda(-67726695, settingsContentLambda2, false);
    }
}
