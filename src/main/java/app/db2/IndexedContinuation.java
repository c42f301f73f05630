/*
 * Resumable state for a suspended DatabaseSource.runIndexed call. invokeSuspend saves the resumed
 * value, sets label's top bit and re-enters runIndexed with nulls and this object, which keeps
 * index, first and second.
 */
package app.db2;

public final class IndexedContinuation extends z3.c_2 {
  public int index;
  public final DatabaseSource owner;
  public Object result;
  public int label;
  public Object first;
  public Object second;

  public IndexedContinuation(DatabaseSource owner, z3.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.runIndexed(null, null, this);
  }
}
