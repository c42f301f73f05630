/*
 * Builds Dp values from four corner sizes, passed in the order of's parameters name them: either a
 * shared 50 percent default or fixed sizes.
 */
package shape;

public abstract class CornerSizes {

    public static final Dp Default;

    static {
        // One instance serves all four corners, which is possible because PercentCornerSize holds
        // only a final field.
        PercentCornerSize DefaultCorner = new PercentCornerSize(50);
        Default = new Dp(DefaultCorner, DefaultCorner, DefaultCorner, DefaultCorner);
    }

    public static final Dp getDefault() {
        return Default;
    }

    public static Dp of(float topStart, float topEnd, float bottomEnd, float bottomStart, int defaultsMask) {
        // Bits 1, 2, 4 and 8 force topStart, topEnd, bottomEnd and bottomStart to 0. For example,
        // mask 5 with every input at 4 gives 0, 4, 0, 4.
        float a2 = (defaultsMask & 1) != 0 ? 0 : topStart;
        float a3 = (defaultsMask & 2) != 0 ? 0 : topEnd;
        float a4 = (defaultsMask & 4) != 0 ? 0 : bottomEnd;
        float a5 = (defaultsMask & 8) != 0 ? 0 : bottomStart;

        return new Dp(
                new FixedCornerSize(a2),
                new FixedCornerSize(a3),
                new FixedCornerSize(a4),
                new FixedCornerSize(a5)
        );
    }

    public static final Dp ofEach(float v) {
        FixedCornerSize cornerSize = new FixedCornerSize(v);
        return new Dp(cornerSize, cornerSize, cornerSize, cornerSize);
    }
}
