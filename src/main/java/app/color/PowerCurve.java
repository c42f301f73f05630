package app.color;

/**
 * Power transfer function selected by {@link #mode}: mode 0 raises the input to
 * {@code 1 / exponent}, any other mode raises it to {@code exponent}.
 * Negative inputs are clamped to 0.0 in both modes.
 */
public final class PowerCurve implements DoubleMapping {
    public final int mode;
    public final double exponent;

    public PowerCurve(int mode, double exponent) {
        this.mode = mode;
        this.exponent = exponent;
    }

    @Override
    public final double apply(double value) {
        switch (mode) {
            case 0:
                // NaN is not below 0.0, so it reaches Math.pow unclamped. Example, exponent 2.2:
                // 0.5 maps to about 0.73 here and about 0.22 below.
                return Math.pow(value < 0.0 ? 0.0 : value, 1.0 / exponent);
            default:
                return Math.pow(value < 0.0 ? 0.0 : value, exponent);
        }
    }
}
