/*
 * Wraps one of two delegate types behind DatabaseProvider and v1.u_2, and picks between them by
 * kind. Kind 0 treats the delegate as a DatabaseSource. Every other kind treats it as a y1.d_2.
 * Both the query call and the connection lookup are forwarded this way.
 */
package app.db2;

public final class DelegatingDatabase implements DatabaseProvider, v1.u_2 {
  public final Object delegate;
  public final int kind;

  public DelegatingDatabase(Object delegate, int kind) {
    this.kind = kind;
    this.delegate = delegate;
  }

  @Override
  public final Object a(String query, H3.k_2 block, z3.c_2 continuation) {
    // The delegate must match kind, or the cast below throws ClassCastException at call time
    // rather than at construction.
    switch (this.kind) {
      case 0:
        return ((DatabaseSource) this.delegate).a(query, block, continuation);
      default:
        return ((y1.d_2) this.delegate).a(query, block, continuation);
    }
  }

  @Override
  public final D1.a_2 getConnection() {
    switch (this.kind) {
      case 0:
        return ((DatabaseSource) this.delegate).connection;
      default:
        return ((y1.d_2) this.delegate).a;
    }
  }
}
