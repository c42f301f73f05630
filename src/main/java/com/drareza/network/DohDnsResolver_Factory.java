/*
 * Stateless Dagger factory for DohDnsResolver. Each get() or newInstance() call constructs a new
 * resolver with no arguments.
 */
package com.drareza.network;

import dagger.internal.Factory;

public final class DohDnsResolver_Factory implements Factory<DohDnsResolver> {
  @Override
  public DohDnsResolver get() {
    return newInstance();
  }

  public static DohDnsResolver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DohDnsResolver newInstance() {
    return new DohDnsResolver();
  }

  /**
   * The nested holder defers building INSTANCE until create() first touches it; after that the
   * same factory is returned.
   */
  public static final class InstanceHolder {
    static final DohDnsResolver_Factory INSTANCE = new DohDnsResolver_Factory();

    private InstanceHolder() {}
  }
}
