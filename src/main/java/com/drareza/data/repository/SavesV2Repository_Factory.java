package com.drareza.data.repository;

import com.drareza.data.api.SavesApiService;

import q3.d_2;

public final class SavesV2Repository_Factory implements d_2 {
  private final d_2 savesApiServiceProvider;

  private final d_2 profileManagerProvider;

  public SavesV2Repository_Factory(d_2 savesApiServiceProvider,
      d_2 profileManagerProvider) {
    this.savesApiServiceProvider = savesApiServiceProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public SavesV2Repository get() {
    // The API service is fetched and cast here. The profile provider is passed to q3.b_2.a as the
    // provider itself, not via get().
    return newInstance((SavesApiService) savesApiServiceProvider.get(), q3.b_2.a(profileManagerProvider));
  }

  public static SavesV2Repository_Factory create(
      d_2 savesApiServiceProvider,
      d_2 profileManagerProvider) {
    return new SavesV2Repository_Factory(savesApiServiceProvider, profileManagerProvider);
  }

  public static SavesV2Repository newInstance(SavesApiService savesApiService,
      i3.a_2 profileManager) {
    return new SavesV2Repository(savesApiService, profileManager);
  }
}
