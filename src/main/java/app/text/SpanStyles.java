/*
 * Builds shared text style constants once, when the class is initialized, and offers a helper that
 * runs a T.o_2 saver on a value. Most constants are B.y_2 objects made from a StyleKey, the number
 * 12 and a StyleValue. paragraphStyle, colorStyle and backgroundStyle are StylePair objects made
 * from a key and a value alone. Each constant is final and set only in the static block, so its
 * value is fixed after class initialization.
 */
package app.text;

public abstract class SpanStyles {
    public static final B.y_2 bodyStyle;
    public static final B.y_2 boldStyle;
    public static final B.y_2 italicStyle;
    public static final B.y_2 underlineStyle;
    public static final B.y_2 strikeStyle;
    public static final B.y_2 subscriptStyle;
    public static final B.y_2 superscriptStyle;
    public static final B.y_2 codeStyle;
    public static final B.y_2 headingStyle;
    public static final B.y_2 quoteStyle;
    public static final B.y_2 listStyle;
    public static final B.y_2 linkStyle;
    public static final B.y_2 titleStyle;
    public static final B.y_2 captionStyle;
    public static final B.y_2 emphasisStyle;
    public static final StylePair paragraphStyle;
    public static final StylePair colorStyle;
    public static final StylePair backgroundStyle;
    public static final B.y_2 marginStyle;
    public static final B.y_2 padStyle;

    static {
        // Reading StyleKey and StyleValue constants initializes both classes before any field here
        // is assigned.
        StyleKey styleKey = StyleKey.h;
        StyleValue styleValue = StyleValue.h;
        // reads T.p_2.a, which initializes that class
        B.y_2 defaultSaver = T.p_2.a;
        new B.y_2(styleKey, 12, styleValue);
        StyleKey styleKey2 = StyleKey.i;
        StyleValue styleValue2 = StyleValue.i;
        // Every constant below pairs the StyleKey and StyleValue constants with the same letter,
        // e.g. boldStyle uses StyleKey.j with StyleValue.j.
        bodyStyle = new B.y_2(styleKey2, 12, styleValue2);
        StyleKey styleKey3 = StyleKey.j;
        StyleValue styleValue3 = StyleValue.j;
        boldStyle = new B.y_2(styleKey3, 12, styleValue3);
        StyleKey styleKey4 = StyleKey.C;
        StyleValue styleValue4 = StyleValue.C;
        italicStyle = new B.y_2(styleKey4, 12, styleValue4);
        StyleKey styleKey5 = StyleKey.B;
        StyleValue styleValue5 = StyleValue.B;
        underlineStyle = new B.y_2(styleKey5, 12, styleValue5);
        StyleKey styleKey6 = StyleKey.o;
        StyleValue styleValue6 = StyleValue.o;
        strikeStyle = new B.y_2(styleKey6, 12, styleValue6);
        StyleKey styleKey7 = StyleKey.l;
        StyleValue styleValue7 = StyleValue.l;
        subscriptStyle = new B.y_2(styleKey7, 12, styleValue7);
        StyleKey styleKey8 = StyleKey.s;
        StyleValue styleValue8 = StyleValue.s;
        superscriptStyle = new B.y_2(styleKey8, 12, styleValue8);
        StyleKey styleKey9 = StyleKey.u;
        StyleValue styleValue9 = StyleValue.u;
        codeStyle = new B.y_2(styleKey9, 12, styleValue9);
        StyleKey styleKey10 = StyleKey.y;
        StyleValue styleValue10 = StyleValue.y;
        headingStyle = new B.y_2(styleKey10, 12, styleValue10);
        StyleKey styleKey11 = StyleKey.v;
        StyleValue styleValue11 = StyleValue.v;
        quoteStyle = new B.y_2(styleKey11, 12, styleValue11);
        StyleKey styleKey12 = StyleKey.w;
        StyleValue styleValue12 = StyleValue.w;
        listStyle = new B.y_2(styleKey12, 12, styleValue12);
        StyleKey styleKey13 = StyleKey.x;
        StyleValue styleValue13 = StyleValue.x;
        linkStyle = new B.y_2(styleKey13, 12, styleValue13);
        StyleKey styleKey14 = StyleKey.n;
        StyleValue styleValue14 = StyleValue.n;
        titleStyle = new B.y_2(styleKey14, 12, styleValue14);
        StyleKey styleKey15 = StyleKey.k;
        StyleValue styleValue15 = StyleValue.k;
        captionStyle = new B.y_2(styleKey15, 12, styleValue15);
        StyleKey styleKey16 = StyleKey.z;
        StyleValue styleValue16 = StyleValue.z;
        new B.y_2(styleKey16, 12, styleValue16);
        StyleKey styleKey17 = StyleKey.t;
        StyleValue styleValue17 = StyleValue.t;
        emphasisStyle = new B.y_2(styleKey17, 12, styleValue17);
        StyleKey styleKey18 = StyleKey.m;
        StyleValue styleValue18 = StyleValue.m;
        // Unlike the B.y_2 constants, the three StylePair constants take no middle number.
        paragraphStyle = new StylePair(styleKey18, styleValue18);
        StyleKey styleKey19 = StyleKey.A;
        StyleValue styleValue19 = StyleValue.A;
        colorStyle = new StylePair(styleKey19, styleValue19);
        StyleKey styleKey20 = StyleKey.r;
        StyleValue styleValue20 = StyleValue.r;
        backgroundStyle = new StylePair(styleKey20, styleValue20);
        StyleKey styleKey21 = StyleKey.p;
        StyleValue styleValue21 = StyleValue.p;
        marginStyle = new B.y_2(styleKey21, 12, styleValue21);
        StyleKey styleKey22 = StyleKey.q;
        StyleValue styleValue22 = StyleValue.q;
        padStyle = new B.y_2(styleKey22, 12, styleValue22);
    }

    /**
     * Returns what saver.f gives for value in scope, or Boolean.FALSE when value is null or f
     * returns null, so the result is never null and a null value never reaches the saver.
     */
    public static Object invokeOrFalse(Object value, T.o_2 saver, T.b_2 scope) {
        if (value != null) {
            Object saved = saver.f(scope, value);
            if (saved != null) {
                return saved;
            }
        }
        return Boolean.FALSE;
    }
}
