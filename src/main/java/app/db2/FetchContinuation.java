/*
 * Resumable state for a suspended DatabaseSource.fetch call. invokeSuspend records the resumed
 * value, sets label's top bit and re-enters fetch with a null argument and this object, which
 * holds caller, state and current.
 */
package app.db2;

import app.ipc.E;

public final class FetchContinuation extends z3.c_2 {
  public DatabaseSource caller;
  public E state;
  public QueryState current;
  public final DatabaseSource owner;
  public Object result;
  public int label;

  public FetchContinuation(DatabaseSource owner, z3.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.fetch(null, this);
  }
}
