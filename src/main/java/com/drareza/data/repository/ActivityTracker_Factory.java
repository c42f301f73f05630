/*
 * Dagger factory that builds an ActivityTracker from a single CredentialsManager provider,
 * resolving it anew on each get call and returning a new tracker every time.
 */
package com.drareza.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActivityTracker_Factory implements Factory<ActivityTracker> {
  private final Provider<CredentialsManager> credentialsManagerProvider;

  public ActivityTracker_Factory(Provider<CredentialsManager> credentialsManagerProvider) {
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public ActivityTracker get() {
    return newInstance(credentialsManagerProvider.get());
  }

  public static ActivityTracker_Factory create(
      Provider<CredentialsManager> credentialsManagerProvider) {
    return new ActivityTracker_Factory(credentialsManagerProvider);
  }

  /**
   * Direct construction path used by get; callers that already hold a CredentialsManager can skip
   * the provider.
   */
  public static ActivityTracker newInstance(CredentialsManager credentialsManager) {
    return new ActivityTracker(credentialsManager);
  }
}
