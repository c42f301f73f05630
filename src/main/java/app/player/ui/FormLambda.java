/*
 * Captures every argument of NavigationBarKt.navigationBar so the call can be replayed later as a
 * two-argument callback. invoke casts the first argument to K.m_2 and checks the Integer second
 * argument for null. It then forwards the 22 stored values in constructor order, followed by the
 * composer and the four flag words.
 */
package app.player.ui;

public final class FormLambda implements H3.n_2 {

    public final W.o_2 modifier;

    public final H3.a_2 onFirst;

    public final H3.a_2 onSecond;

    public final H3.a_2 onThird;

    public final H3.a_2 onFourth;

    public final H3.a_2 onFifth;

    public final H3.a_2 onSixth;

    public final H3.a_2 onSeventh;

    public final H3.a_2 onEighth;

    public final H3.a_2 onNinth;

    public final H3.a_2 onTenth;

    public final H3.a_2 onEleventh;

    public final H3.a_2 onTwelfth;

    public final String title;

    public final b0.o_2 leadingSlot;

    public final b0.o_2 trailingSlot;

    public final boolean enabled;

    public final H3.k_2 content;

    public final boolean checked;

    public final H3.a_2 onExtra;

    public final boolean visible;

    public final H3.a_2 onLast;

    /**
     * Sent with bit 0 set through K.d_2.c0; for example 6 becomes 7.
     */
    public final int flagsA;

    /**
     * flagsB and flagsC go through K.d_2.c0 without the bit 0 forcing applied to flagsA.
     */
    public final int flagsB;

    public final int flagsC;

    /**
     * Passed to navigationBar as is, with no K.d_2.c0 conversion.
     */
    public final int flagsD;


    /**
     * action1 to action12 map in order to onFirst to onTwelfth, and focusRequester1 and
     * focusRequester2 map to leadingSlot and trailingSlot. The twelve actions share one type, so
     * the compiler will not flag two that are swapped.
     */
    public FormLambda(W.o_2 modifier, H3.a_2 action1, H3.a_2 action2,
                      H3.a_2 action3, H3.a_2 action4, H3.a_2 action5, H3.a_2 action6,
                      H3.a_2 action7, H3.a_2 action8, H3.a_2 action9, H3.a_2 action10,
                      H3.a_2 action11, H3.a_2 action12, String title, b0.o_2 focusRequester1,
                      b0.o_2 focusRequester2, boolean enabled, H3.k_2 content, boolean checked,
                      H3.a_2 extra, boolean visible, H3.a_2 last,
                      int flagsA, int flagsB, int flagsC, int flagsD) {
        this.modifier = modifier;
        this.onFirst = action1;
        this.onSecond = action2;
        this.onThird = action3;
        this.onFourth = action4;
        this.onFifth = action5;
        this.onSixth = action6;
        this.onSeventh = action7;
        this.onEighth = action8;
        this.onNinth = action9;
        this.onTenth = action10;
        this.onEleventh = action11;
        this.onTwelfth = action12;
        this.title = title;
        this.leadingSlot = focusRequester1;
        this.trailingSlot = focusRequester2;
        this.enabled = enabled;
        this.content = content;
        this.checked = checked;
        this.onExtra = extra;
        this.visible = visible;
        this.onLast = last;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.flagsC = flagsC;
        this.flagsD = flagsD;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();

        // The argument order must match navigationBar's parameter list exactly. Only flagsA gets
        // bit 0, and flagsD alone skips K.d_2.c0.
        NavigationBarKt.navigationBar(
                this.modifier, this.onFirst, this.onSecond, this.onThird, this.onFourth, this.onFifth,
                this.onSixth, this.onSeventh, this.onEighth, this.onNinth, this.onTenth,
                this.onEleventh, this.onTwelfth, this.title, this.leadingSlot, this.trailingSlot,
                this.enabled, this.content, this.checked, this.onExtra, this.visible,
                this.onLast, composer, K.d_2.c0(this.flagsA | 1),
                K.d_2.c0(this.flagsB), K.d_2.c0(this.flagsC),
                this.flagsD
        );

        return s3.r_2.a;
    }
}
