/*
 * Dagger factory that builds a new AutoRestartManager from the Context its provider returns on
 * each get call. create wraps the provider and newInstance performs the construction.
 */
package com.drareza.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AutoRestartManager_Factory implements Factory<AutoRestartManager> {
  private final Provider<Context> contextProvider;

  public AutoRestartManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AutoRestartManager get() {
    return newInstance(contextProvider.get());
  }

  public static AutoRestartManager_Factory create(Provider<Context> contextProvider) {
    return new AutoRestartManager_Factory(contextProvider);
  }

  /**
   * Usable directly when a Context is already available.
   */
  public static AutoRestartManager newInstance(Context context) {
    return new AutoRestartManager(context);
  }
}
