package b0;

/**
 * Extends v0.j_2 with one method, p, that takes a j_2 sink.
 */
public interface m_2 extends v0.j_2 {
    void p(j_2 sink);
}
