/*
 * Resumable state for a suspended call into QueryPipeline: invokeSuspend stores the resumed value,
 * sets label's top bit and calls target.runAction again with this object.
 */
package app.db2;

public final class ActionContinuation extends z3.c_2 {
  public QueryPipeline owner;
  public final QueryPipeline target;
  public Object result;
  public int label;

  public ActionContinuation(QueryPipeline target, z3.c_2 continuation) {
    super(continuation);
    this.target = target;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return target.runAction(this);
  }
}
