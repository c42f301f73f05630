/*
 * Dagger factory that constructs a new FavoritesRepository from the Context its provider returns,
 * once per get call. create wraps the provider and newInstance does the construction.
 */
package com.drareza.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FavoritesRepository_Factory implements Factory<FavoritesRepository> {
  private final Provider<Context> contextProvider;

  public FavoritesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FavoritesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static FavoritesRepository_Factory create(Provider<Context> contextProvider) {
    return new FavoritesRepository_Factory(contextProvider);
  }

  /**
   * Direct construction path reused by get.
   */
  public static FavoritesRepository newInstance(Context context) {
    return new FavoritesRepository(context);
  }
}
