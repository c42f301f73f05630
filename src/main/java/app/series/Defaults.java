/*
 * Holds shared constants: page and limit are both 0, plus one S.a_2 value built when the class
 * loads and shared by every reader.
 */
package app.series;

import app.browse.SettingsContentLambda;

public abstract class Defaults {
    public static final int DEFAULT_PAGE = 0;
    public static final int DEFAULT_LIMIT = 0;
    public static final S.a_2 CACHE_POLICY = new S.a_2(1515767947, new SettingsContentLambda(20), false);
}
