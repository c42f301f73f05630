/*
 * Resumable state for a suspended DatabaseSource.setFlag call. invokeSuspend keeps the resumed
 * value, sets label's top bit and re-enters setFlag with false and this object, which stores
 * caller, current and flag.
 */
package app.db2;

public final class SetFlagContinuation extends z3.c_2 {
  public DatabaseSource caller;
  public QueryState current;
  public boolean flag;
  public final DatabaseSource owner;
  public Object result;
  public int label;

  public SetFlagContinuation(DatabaseSource owner, z3.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.setFlag(false, this);
  }
}
