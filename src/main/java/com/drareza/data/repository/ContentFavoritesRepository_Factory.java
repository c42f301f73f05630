/*
 * Dagger factory that creates a new ContentFavoritesRepository from the Context supplied by its
 * provider each time get is called. create wraps the provider and newInstance does the
 * construction.
 */
package com.drareza.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContentFavoritesRepository_Factory implements Factory<ContentFavoritesRepository> {
  private final Provider<Context> contextProvider;

  public ContentFavoritesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentFavoritesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ContentFavoritesRepository_Factory create(Provider<Context> contextProvider) {
    return new ContentFavoritesRepository_Factory(contextProvider);
  }

  /**
   * Direct build path shared with get.
   */
  public static ContentFavoritesRepository newInstance(Context context) {
    return new ContentFavoritesRepository(context);
  }
}
