/*
 * Clears the content repository's API cache as a coroutine body for SettingsViewModel. Any
 * exception is logged under "SettingsViewModel" and swallowed, so the caller always gets s3.r_2.a
 * back.
 */
package app.settings2;

import Y4.B_2;

import android.util.Log;

public final class ClearApiCacheAction extends z3.i_2 implements H3.n_2 {
  public final SettingsViewModel viewModel;

  public ClearApiCacheAction(SettingsViewModel viewModel, x3.c_2 continuation) {
    super(2, continuation);
    this.viewModel = viewModel;
  }

  @Override
  public final x3.c_2 create(Object scope, x3.c_2 continuation) {
    return new ClearApiCacheAction(viewModel, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    // invoke builds a fresh instance bound to the given continuation and runs its body directly
    // with s3.r_2.a.
    ClearApiCacheAction action =
        (ClearApiCacheAction)
            create(
                (B_2) scope,
                (x3.c_2) continuation);
    s3.r_2 result = s3.r_2.a;
    action.invokeSuspend(result);
    return result;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    y3.a_2 suspended =
        y3.a_2.COROUTINE_SUSPENDED;
    h4.h_2.L(value);
    // A failure here is logged, not rethrown, so the caller cannot tell success from failure.
    try {
      viewModel.contentRepository.clearApiCache();
    } catch (Exception e) {
      Log.e("SettingsViewModel", "Error clearing cache", e);
    }
    return s3.r_2.a;
  }
}
