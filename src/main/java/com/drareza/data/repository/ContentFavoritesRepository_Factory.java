package com.drareza.data.repository;

import android.content.Context;

import di.Provider3;

/**
 * Builds a ContentFavoritesRepository from a Context. The factory caches nothing, so two get()
 * calls give two separate repositories.
 */
public final class ContentFavoritesRepository_Factory implements Provider3<ContentFavoritesRepository> {
  private final Provider3<Context> contextProvider;

  public ContentFavoritesRepository_Factory(Provider3<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentFavoritesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ContentFavoritesRepository_Factory create(Provider3<Context> contextProvider) {
    return new ContentFavoritesRepository_Factory(contextProvider);
  }

  public static ContentFavoritesRepository newInstance(Context context) {
    return new ContentFavoritesRepository(context);
  }
}
