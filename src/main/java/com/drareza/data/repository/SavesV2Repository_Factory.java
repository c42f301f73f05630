/*
 * Dagger factory for SavesV2Repository. create() captures an API service provider and a profile
 * provider, and each get() returns a new repository through newInstance(), with the service
 * already resolved and the profile manager still pending behind a Lazy.
 */
package com.drareza.data.repository;

import com.drareza.data.api.SavesApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SavesV2Repository_Factory implements Factory {
  private final Provider savesApiServiceProvider;

  private final Provider profileManagerProvider;

  public SavesV2Repository_Factory(Provider savesApiServiceProvider,
      Provider profileManagerProvider) {
    this.savesApiServiceProvider = savesApiServiceProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public SavesV2Repository get() {
    // The API service is fetched and cast here. The profile provider is passed to DoubleCheck.lazy as the
    // provider itself, not via get().
    return newInstance((SavesApiService) savesApiServiceProvider.get(), dagger.internal.DoubleCheck.lazy(profileManagerProvider));
  }

  public static SavesV2Repository_Factory create(
      Provider savesApiServiceProvider,
      Provider profileManagerProvider) {
    return new SavesV2Repository_Factory(savesApiServiceProvider, profileManagerProvider);
  }

  /**
   * DoubleCheck caches the first result of the Lazy, so later calls on the same handle return the
   * same profile manager object.
   */
  public static SavesV2Repository newInstance(SavesApiService savesApiService,
      dagger.Lazy profileManager) {
    return new SavesV2Repository(savesApiService, profileManager);
  }
}
