package v1;

/**
 * A zero-argument task over a j_2 owner, with f choosing the branch. Ids 0 and 1 only null-check
 * the owner through getClass and return s3.r_2.a. Any other id returns a boolean from owner.a,
 * which is true when g() is false or i() is true.
 */
public final class h_2 implements H3.a_2 {
    public final int f;
    public final j_2 g;

    public h_2(j_2 owner, int id) {
        f = id;
        g = owner;
    }

    @Override
    public final Object d() {
        switch (f) {
            case 0:
                {
                    this.g.getClass();
                    return s3.r_2.a;
                }
            case 1:
                {
                    this.g.getClass();
                    return s3.r_2.a;
                }
            default:
                {
                    j_2 owner = this.g;
                    return !owner.a.g() || owner.a.i();
                }
        }
    }
}
