/*
 * Stateless Dagger factory for CronetManager. get() and newInstance() both call the no-argument
 * constructor, so each call yields a new manager.
 */
package com.drareza.network;

import dagger.internal.Factory;

public final class CronetManager_Factory implements Factory<CronetManager> {
  @Override
  public CronetManager get() {
    return newInstance();
  }

  public static CronetManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CronetManager newInstance() {
    return new CronetManager();
  }

  /**
   * INSTANCE is built when InstanceHolder is first initialized, so every create() call returns the
   * same factory.
   */
  public static final class InstanceHolder {
    static final CronetManager_Factory INSTANCE = new CronetManager_Factory();

    private InstanceHolder() {}
  }
}
