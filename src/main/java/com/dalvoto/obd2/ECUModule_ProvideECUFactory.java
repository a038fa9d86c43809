/*
 * Supplies ECU instances by calling the module's provideECU on each get, without caching. It
 * throws NullPointerException at once when that method returns null.
 */
package com.dalvoto.obd2;

import pro.bradazo.ecu.ECU;

import dagger.internal.Factory;

/**
 * Dagger 2.0 factory for ECUModule.provideECU(), in the shape the annotation processor generates.
 */
public final class ECUModule_ProvideECUFactory implements Factory<ECU> {
  private final ECUModule module;

  public ECUModule_ProvideECUFactory(ECUModule module) {
    // This check runs only when assertions are enabled; otherwise a null module is stored and
    // fails later in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public ECU get() {
    ECU provided = module.provideECU();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ECU> create(ECUModule module) {
    return new ECUModule_ProvideECUFactory(module);
  }
}
