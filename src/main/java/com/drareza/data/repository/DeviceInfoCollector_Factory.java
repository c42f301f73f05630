/*
 * Builds DeviceInfoCollector objects for Dagger from a Context provider and a ParentalControls
 * provider. Both are resolved on each get call, and a new collector is constructed every time.
 */
package com.drareza.data.repository;

import android.content.Context;

import app.parental.ParentalControls;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceInfoCollector_Factory implements Factory<DeviceInfoCollector> {
  private final Provider<Context> contextProvider;

  private final Provider<ParentalControls> pinManagerProvider;

  public DeviceInfoCollector_Factory(Provider<Context> contextProvider,
      Provider<ParentalControls> pinManagerProvider) {
    this.contextProvider = contextProvider;
    this.pinManagerProvider = pinManagerProvider;
  }

  @Override
  public DeviceInfoCollector get() {
    // The Context is fetched before the ParentalControls, matching the constructor's parameter
    // order.
    return newInstance(contextProvider.get(), pinManagerProvider.get());
  }

  public static DeviceInfoCollector_Factory create(Provider<Context> contextProvider,
      Provider<ParentalControls> pinManagerProvider) {
    return new DeviceInfoCollector_Factory(contextProvider, pinManagerProvider);
  }

  /**
   * Direct path for callers already holding both dependencies.
   */
  public static DeviceInfoCollector newInstance(Context context, ParentalControls pinManager) {
    return new DeviceInfoCollector(context, pinManager);
  }
}
