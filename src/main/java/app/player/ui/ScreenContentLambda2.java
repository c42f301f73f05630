/*
 * Holds the 13 arguments of ScreenNavigationEffect.render plus three flag words, and replays the
 * call when invoked. The first argument is cast to K.m_2 and the second is checked only for null.
 * The stored values go out in constructor order, followed by the composer and the flags.
 */
package app.player.ui;

public final class ScreenContentLambda2 implements H3.n_2 {
    public final H3.a_2 onClick;

    public final W.o_2 modifier;

    public final String title;

    public final j0.f_2 shape;

    public final d0.u_2 textStyle;

    public final String label;

    public final b0.o_2 leadingSlot;

    public final b0.o_2 trailingSlot;

    public final b0.o_2 bodySlot;

    public final b0.o_2 footerSlot;

    public final b0.o_2 accentSlot;

    public final boolean enabled;

    public final H3.k_2 content;

    public final int flagsA;

    public final int flagsB;

    public final int flagsC;

    /**
     * The parameter order matches render's argument order. The five b0.o_2 slots share a type, so
     * two swapped here would still compile.
     */
    public ScreenContentLambda2(H3.a_2 onClick, W.o_2 modifier,
                                String title, j0.f_2 shape,
                                d0.u_2 textStyle, String label, b0.o_2 leadingSlot,
                                b0.o_2 trailingSlot, b0.o_2 bodySlot, b0.o_2 footerSlot,
                                b0.o_2 accentSlot, boolean enabled,
                                H3.k_2 content, int flagsA, int flagsB, int flagsC) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.title = title;
        this.shape = shape;
        this.textStyle = textStyle;
        this.label = label;
        this.leadingSlot = leadingSlot;
        this.trailingSlot = trailingSlot;
        this.bodySlot = bodySlot;
        this.footerSlot = footerSlot;
        this.accentSlot = accentSlot;
        this.enabled = enabled;
        this.content = content;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.flagsC = flagsC;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();


        // Only flagsA gets bit 0 set, so 8 becomes 9 before K.d_2.c0; flagsB is converted without
        // it.
        int changed = K.d_2.c0(flagsA | 1);
        int changed1 = K.d_2.c0(flagsB);
        H3.k_2 contentLambda = content;
        // flagsC goes out unconverted as the last argument.
        int defaults = flagsC;


        ScreenNavigationEffect.render(
                onClick,
                modifier,
                title,
                shape,
                textStyle,
                label,
                leadingSlot,
                trailingSlot,
                bodySlot,
                footerSlot,
                accentSlot,
                enabled,
                contentLambda,
                composer,
                changed,
                changed1,
                defaults
        );
        return s3.r_2.a;
    }
}
