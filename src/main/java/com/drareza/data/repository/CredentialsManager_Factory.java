/*
 * Dagger factory that builds a CredentialsManager from the Context its provider yields. Every get
 * call constructs a new manager, and create only stores the provider.
 */
package com.drareza.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CredentialsManager_Factory implements Factory<CredentialsManager> {
  private final Provider<Context> contextProvider;

  public CredentialsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CredentialsManager get() {
    return newInstance(contextProvider.get());
  }

  public static CredentialsManager_Factory create(Provider<Context> contextProvider) {
    return new CredentialsManager_Factory(contextProvider);
  }

  /**
   * Constructs directly from a given Context; get delegates here.
   */
  public static CredentialsManager newInstance(Context context) {
    return new CredentialsManager(context);
  }
}
