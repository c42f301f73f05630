/*
 * Logs the user out by wiping state in a fixed order, as a coroutine body for SettingsViewModel.
 * It clears credentials and profile, then favorites (flow, local store via C_2.u, both
 * repositories) and watch progress. Next come the adult history registry, API cache, image loader
 * and the shared player pool. Finally it deletes the top-level contents of the internal and
 * external cache directories. An exception before the cache step skips everything after it and is
 * logged as an error. Cache deletion failures are only warnings and let logout finish.
 */
package app.settings2;

import Y4.B_2;
import Y4.C_2;

import android.content.Context;
import android.util.Log;

import favorites.ClearLocalFavoritesCoroutine;
import favorites.FavoritesManager;

import ads.flow.m0_2;

import com.drareza.data.repository.WatchProgressRepository;
import com.drareza.player.UnifiedPlayerPool;

import java.io.File;

public final class LogoutAction extends z3.i_2 implements H3.n_2 {
  public final SettingsViewModel viewModel;

  public LogoutAction(SettingsViewModel viewModel, x3.c_2 continuation) {
    super(2, continuation);
    this.viewModel = viewModel;
  }

  @Override
  public final x3.c_2 create(Object scope, x3.c_2 continuation) {
    return new LogoutAction(viewModel, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    LogoutAction action =
        (LogoutAction)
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
    Context context = viewModel.context;
    WatchProgressRepository watchProgressRepository = viewModel.watchProgressRepository;
    FavoritesManager favoritesManager = viewModel.favoritesManager;
    y3.a_2 suspended =
        y3.a_2.COROUTINE_SUSPENDED;
    h4.h_2.L(value);
    // Credentials and profile are cleared first, so they are gone even if a later step throws.
    try {
      viewModel.credentialsManager.clearAll();
      viewModel.profileManager.clearProfile();
      t3.v_2 emptyList = t3.v_2.f;
      m0_2 favoritesFlow = favoritesManager.favorites;
      favoritesFlow.getClass();
      favoritesFlow.k(null, emptyList);
      // The favorites flow is set to the empty list a second time here, with the same getClass
      // null check.
      m0_2 favoritesFlow2 = favoritesManager.favorites;
      favoritesFlow2.getClass();
      favoritesFlow2.k(null, emptyList);
      ClearLocalFavoritesCoroutine clearCoroutine =
          new ClearLocalFavoritesCoroutine(favoritesManager, null);
      d5.e_2 scope = favoritesManager.scope;
      C_2.u(scope, null, 0, clearCoroutine, 3);
      viewModel.contentFavoritesRepository.clearAll();
      viewModel.favoritesRepository.clearAll();
      watchProgressRepository.clearAllProgress();
      watchProgressRepository.clearCache();
      viewModel.adultHistoryRegistry.clear();
      viewModel.contentRepository.clearApiCache();
      viewModel.imageLoader.clear();
      UnifiedPlayerPool.INSTANCE.clearPool();
      // Only entries directly inside the cache directory are removed, and the directory itself
      // stays. Subdirectories go to E3.i_2.X, and the result of each file delete is ignored.
      try {
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        if (files != null) {
          for (int i2 = 0; i2 < files.length; i2++) {
            File file = files[i2];
            if (file.isDirectory()) {
              E3.i_2.X(file);
            } else {
              file.delete();
            }
          }
        }
      } catch (Exception cacheError) {
        Log.w("SettingsViewModel", "Failed to clear cache directory", cacheError);
      }
      try {
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir can return null when shared storage is unavailable. In that case
        // this step is skipped without a warning.
        if (externalCache != null) {
          File[] files = externalCache.listFiles();
          if (files != null) {
            for (int i3 = 0; i3 < files.length; i3++) {
              File file = files[i3];
              if (file.isDirectory()) {
                E3.i_2.X(file);
              } else {
                file.delete();
              }
            }
          }
        }
      } catch (Exception externalCacheError) {
        Log.w(
            "SettingsViewModel",
            "Failed to clear external cache directory",
            externalCacheError);
      }
    } catch (Exception e) {
      // Reached only for failures outside the two inner cache blocks. The steps after the failing
      // one do not run.
      Log.e("SettingsViewModel", "\u274c Error during logout", e);
    }
    return s3.r_2.a;
  }
}
