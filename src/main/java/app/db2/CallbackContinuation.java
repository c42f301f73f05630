/*
 * Resumable state for a suspended DatabaseSource.a call. invokeSuspend stores the resumed value,
 * sets label's top bit and calls owner.a with null arguments plus this object, whose fields carry
 * caller, callback, name and state.
 */
package app.db2;

public final class CallbackContinuation extends z3.c_2 {
  public DatabaseSource caller;
  public H3.k_2 callback;
  public String name;
  public QueryState state;
  public final DatabaseSource owner;
  public Object result;
  public int label;

  public CallbackContinuation(DatabaseSource owner, z3.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.a(null, null, this);
  }
}
