/*
 * Clears the user's favorites from every store SettingsViewModel holds, as a coroutine body. It
 * empties the manager's favorites flow and passes a ClearLocalFavoritesCoroutine to C_2.u on the
 * manager's scope. It then clears both favorites repositories and calls syncFavorites. All steps
 * share one try, so the first exception skips the remaining steps and is logged as an error.
 */
package app.settings2;

import Y4.B_2;
import Y4.C_2;

import android.util.Log;

import favorites.ClearLocalFavoritesCoroutine;
import favorites.FavoritesManager;

import ads.flow.m0_2;

public final class ClearFavoritesAction extends z3.i_2 implements H3.n_2 {
  public final SettingsViewModel viewModel;

  public ClearFavoritesAction(SettingsViewModel viewModel, x3.c_2 continuation) {
    super(2, continuation);
    this.viewModel = viewModel;
  }

  @Override
  public final x3.c_2 create(Object scope, x3.c_2 continuation) {
    return new ClearFavoritesAction(viewModel, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    ClearFavoritesAction action =
        (ClearFavoritesAction)
            create(
                (B_2) scope,
                (x3.c_2) continuation);
    s3.r_2 result = s3.r_2.a;
    action.invokeSuspend(result);
    return result;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    SettingsViewModel viewModel = this.viewModel;
    FavoritesManager favoritesManager = viewModel.favoritesManager;
    y3.a_2 suspended =
        y3.a_2.COROUTINE_SUSPENDED;
    h4.h_2.L(value);
    try {
      t3.v_2 emptyList = t3.v_2.f;
      m0_2 favoritesFlow = favoritesManager.favorites;
      // getClass throws NullPointerException if the flow is null, and the catch below turns that
      // into a log entry.
      favoritesFlow.getClass();
      favoritesFlow.k(null, emptyList);
      ClearLocalFavoritesCoroutine clearCoroutine =
          new ClearLocalFavoritesCoroutine(favoritesManager, null);
      // The coroutine is handed to C_2.u with the manager's own scope, not this coroutine's scope.
      C_2.u(favoritesManager.scope, null, 0, clearCoroutine, 3);
      viewModel.contentFavoritesRepository.clearAll();
      viewModel.favoritesRepository.clearAll();
      // Runs last, after both repositories have been cleared.
      favoritesManager.syncFavorites();
    } catch (Exception e) {
      Log.e("SettingsViewModel", "Error clearing favorites", e);
    }
    return s3.r_2.a;
  }
}
