package b0;

/**
 * p forwards the sink to s.a, so s must be set before p is called or a NullPointerException
 * follows.
 */
public final class n_2 extends W.n_2 implements m_2 {
    public l_2 s;
    @Override
    public final void p(j_2 sink) {
        this.s.a.invoke(sink);
    }
}
