/*
 * Builds one shared ComposableLambda around a SettingsContentLambda once, at class initialization,
 * and exposes it statically.
 */
package app.core2;

import compose.ComposableLambda;
import A2.SettingsContentLambda;

public abstract class ComposeHolder {
    public static final ComposableLambda composeState;

    static {
        SettingsContentLambda content = new SettingsContentLambda(2);
        composeState = new ComposableLambda(-1967883630, content, false);
    }
}
