package b;

import H3.k_2;

/**
 * Immutable pair of ints, a and b, set from the constructor's first two arguments.
 */
public final class M_2 {
    public final int a;
    public final int b;
    public M_2(int first, int second, final k_2 block) {this.a = first;this.b = second;}
}
