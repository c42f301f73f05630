/*
 * Holds four static S.a_2 wrappers shared by the settings screen. Each pairs a fixed integer key
 * with a content lambda and false, so each lambda is built only once.
 */
package app.settings;

import app.browse.ParentalComposables;
import app.browse.SettingsContentLambda;

/** Prebuilt composable lambdas shared by the settings screen. */
public abstract class PinSettingsComposables {

    public static final S.a_2 pinRemoveItem =
            new S.a_2(128927617, new ParentalComposables(19), false);

    /**
     * Uses SettingsContentLambda kind 6, while the other three wrappers use ParentalComposables
     * kinds 19 to 21.
     */
    public static final S.a_2 clearHistoryItem =
            new S.a_2(1623034220, new SettingsContentLambda(6), false);

    public static final S.a_2 clearFavoritesItem =
            new S.a_2(-381197454, new ParentalComposables(20), false);

    public static final S.a_2 clearCacheItem =
            new S.a_2(-1418207855, new ParentalComposables(21), false);
}
