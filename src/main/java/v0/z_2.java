package v0;

public abstract class z_2 {
    public static final int[] a;

    // Maps enum ordinals to switch branches.
    static {
        // Sized by the value count; every index left unset stays 0.
        int[] mapping = new int[m.j_2.e(5).length];
        try {
            mapping[4] = 1;
        } catch (NoSuchFieldError ignored) {}
        a = mapping;
    }
}
