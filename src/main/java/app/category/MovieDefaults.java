/*
 * Holds constants shared by the movie screens: a DefaultSpring a_2 built once in the static
 * initializer from a SettingsContentLambda, and two index values that are both 0.
 */
package app.category;

import S.a_2;

import app.browse.SettingsContentLambda;

public abstract class MovieDefaults {
    public static final a_2 DefaultSpring;
    public static final int INITIAL_INDEX = 0;
    public static final int STARTING_INDEX = 0;

    static {
        SettingsContentLambda settingsContentLambda = new SettingsContentLambda(15);
        DefaultSpring = new a_2(-217047024, settingsContentLambda, false);
    }
}
