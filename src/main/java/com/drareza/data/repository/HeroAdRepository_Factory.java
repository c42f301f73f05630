/*
 * Builds HeroAdRepository objects, which need no dependencies, so a single factory instance is
 * shared through a holder class.
 */
package com.drareza.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HeroAdRepository_Factory implements Factory<HeroAdRepository> {
  @Override
  public HeroAdRepository get() {
    return newInstance();
  }

  public static HeroAdRepository_Factory create() {
    // Returns the shared factory, which the holder creates on first use; each get on it still
    // builds a new repository.
    return InstanceHolder.INSTANCE;
  }

  public static HeroAdRepository newInstance() {
    return new HeroAdRepository();
  }

  public static final class InstanceHolder {
    static final HeroAdRepository_Factory INSTANCE = new HeroAdRepository_Factory();

    private InstanceHolder() {}
  }
}
