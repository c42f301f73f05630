package com.drareza.network;

import q3.d_2;

public final class DohDnsResolver_Factory implements d_2 {
  @Override
  public DohDnsResolver get() {
    // Returns a new resolver on every call. Only the factory is shared, via the holder below.
    return newInstance();
  }

  public static DohDnsResolver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DohDnsResolver newInstance() {
    return new DohDnsResolver();
  }

  public static final class InstanceHolder {
    static final DohDnsResolver_Factory INSTANCE = new DohDnsResolver_Factory();

    private InstanceHolder() {}
  }
}
