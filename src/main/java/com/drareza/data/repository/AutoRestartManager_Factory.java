package com.drareza.data.repository;

import android.content.Context;

import di.Provider3;

/**
 * Builds an AutoRestartManager from a Context alone. Each get() fetches the context and constructs
 * a new manager.
 */
public final class AutoRestartManager_Factory implements Provider3<AutoRestartManager> {
  private final Provider3<Context> contextProvider;

  public AutoRestartManager_Factory(Provider3<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AutoRestartManager get() {
    return newInstance(contextProvider.get());
  }

  public static AutoRestartManager_Factory create(Provider3<Context> contextProvider) {
    return new AutoRestartManager_Factory(contextProvider);
  }

  public static AutoRestartManager newInstance(Context context) {
    return new AutoRestartManager(context);
  }
}
