/*
 * Resumable state for a suspended b5.c_2.emit call. invokeSuspend stores the resumed value, flags
 * label's top bit and calls emit again with null and this object.
 */
package app.db2;

public final class FlowCollectContinuation extends z3.c_2 {
  public b5.g_2 collector;
  public final b5.c_2 emitter;
  public Object result;
  public int label;

  public FlowCollectContinuation(b5.c_2 emitter, x3.c_2 continuation) {
    super(continuation);
    this.emitter = emitter;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return emitter.emit(null, this);
  }
}
