/*
 * Replays MovieDetailScreenKt.PlayActionButton with the text, icon, two booleans, two callbacks,
 * modifier, color and four b0.o_2 values captured at construction, using the composer given to
 * invoke. The Integer argument is only null-checked through getClass().
 */
package app.moviedetail;

public final class PlayerContentLambda implements H3.n_2 {
    public final String text;
    public final j0.f_2 icon;
    public final boolean flag1;
    public final H3.a_2 onSecondaryClick;
    public final W.o_2 modifier;
    public final d0.u_2 color;
    public final b0.o_2 focusRequester1;
    public final b0.o_2 focusRequester2;
    public final b0.o_2 focusRequester3;
    public final b0.o_2 focusRequester4;
    public final boolean flag2;
    public final H3.a_2 callback;
    public final int changed;
    public final int changed1;
    /**
     * Passed to PlayActionButton unchanged, while changed and changed1 each go through K.d_2.c0
     * first.
     */
    public final int defaults;

    public PlayerContentLambda(String str, j0.f_2 imageVector, boolean z, H3.a_2 onSecondaryClick, W.o_2 modifier, d0.u_2 colorValue, b0.o_2 focusRequester, b0.o_2 focusRequester2, b0.o_2 focusRequester3, b0.o_2 focusRequester4, boolean z2, H3.a_2 actionCallback, int i, int i2, int i3) {
        this.text = str;
        this.icon = imageVector;
        this.flag1 = z;
        this.onSecondaryClick = onSecondaryClick;
        this.modifier = modifier;
        this.color = colorValue;
        this.focusRequester1 = focusRequester;
        this.focusRequester2 = focusRequester2;
        this.focusRequester3 = focusRequester3;
        this.focusRequester4 = focusRequester4;
        this.flag2 = z2;
        this.callback = actionCallback;
        this.changed = i;
        this.changed1 = i2;
        this.defaults = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Only the first flags word gets bit 0 set (changed | 1). changed1 goes to K.d_2.c0 as
        // stored, so changed 0 and changed1 0 arrive there as 1 and 0.
        MovieDetailScreenKt.PlayActionButton(this.text, this.icon, this.flag1, this.onSecondaryClick, this.modifier, this.color, this.focusRequester1, this.focusRequester2, this.focusRequester3, this.focusRequester4, this.flag2, this.callback, composer, K.d_2.c0(this.changed | 1), K.d_2.c0(this.changed1), this.defaults);
        return s3.r_2.a;
    }
}
