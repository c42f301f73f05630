/*
 * Holds two shared a_2 styles, each built once at class load from a fixed key and a
 * ScreenContentLambda.
 */
package app.livetv;

import S.a_2;

import app.home.ScreenContentLambda;

public abstract class UiStyles {
    public static final int STABLE = 0;
    public static final int STABLE_ALT = 0;
    public static final a_2 focusStyle = new a_2(592341417, new ScreenContentLambda(14), false);
    public static final a_2 selectStyle = new a_2(-1635739069, new ScreenContentLambda(15), false);
}
