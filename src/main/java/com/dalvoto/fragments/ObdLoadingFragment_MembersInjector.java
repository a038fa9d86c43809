/*
 * Supplies ObdLoadingFragment's dependencies. It first runs the injector for the
 * AbstractAppFragment members it inherits, then fills the ecu field from a provider. A static
 * factory builds it from those two parts, and the constructor's asserts require both to be
 * non-null.
 */
package com.dalvoto.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import pro.bradazo.ecu.ECU;

public final class ObdLoadingFragment_MembersInjector implements MembersInjector<ObdLoadingFragment> {
  private final MembersInjector<AbstractAppFragment> supertypeInjector;
  private final Provider<ECU> ecuProvider;

  public ObdLoadingFragment_MembersInjector(
      MembersInjector<AbstractAppFragment> supertypeInjector, Provider<ECU> ecuProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert ecuProvider != null;
    this.ecuProvider = ecuProvider;
  }

  @Override
  public void injectMembers(ObdLoadingFragment instance) {
    // A null instance is rejected before any injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are injected first, so the subclass field is set last.
    supertypeInjector.injectMembers(instance);
    // ecu is filled with whatever the provider returns at injection time.
    instance.ecu = ecuProvider.get();
  }

  public static MembersInjector<ObdLoadingFragment> create(
      MembersInjector<AbstractAppFragment> supertypeInjector, Provider<ECU> ecuProvider) {
    return new ObdLoadingFragment_MembersInjector(supertypeInjector, ecuProvider);
  }
}
