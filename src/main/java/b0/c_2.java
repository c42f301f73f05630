package b0;

/**
 * Extends v0.j_2 with one method, Q, taking an s_2 target.
 */
public interface c_2 extends v0.j_2 {
    void Q(s_2 target);
}
