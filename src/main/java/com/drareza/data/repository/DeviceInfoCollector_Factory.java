package com.drareza.data.repository;

import android.content.Context;

import app.parental.ParentalControls;

import di.Provider3;

public final class DeviceInfoCollector_Factory implements Provider3<DeviceInfoCollector> {
  private final Provider3<Context> contextProvider;

  /**
   * Named pinManagerProvider but typed as a ParentalControls provider. The collector receives it
   * under the name pinManager.
   */
  private final Provider3<ParentalControls> pinManagerProvider;

  public DeviceInfoCollector_Factory(Provider3<Context> contextProvider,
      Provider3<ParentalControls> pinManagerProvider) {
    this.contextProvider = contextProvider;
    this.pinManagerProvider = pinManagerProvider;
  }

  @Override
  public DeviceInfoCollector get() {
    // The context is resolved before the parental controls, and a new collector is built on each
    // call.
    return newInstance(contextProvider.get(), pinManagerProvider.get());
  }

  public static DeviceInfoCollector_Factory create(Provider3<Context> contextProvider,
      Provider3<ParentalControls> pinManagerProvider) {
    return new DeviceInfoCollector_Factory(contextProvider, pinManagerProvider);
  }

  public static DeviceInfoCollector newInstance(Context context, ParentalControls pinManager) {
    return new DeviceInfoCollector(context, pinManager);
  }
}
