/*
 * Fills the ten named service fields of a ServiceCollector from ten providers. The constructor or
 * the static create factory stores the providers. injectMembers calls each provider's get once per
 * injection and writes the result into the matching public field, which is why those fields cannot
 * be private. Providers are matched by position: the first argument fills userDataService and the
 * tenth fills apiValidationService, in the same order as the fields are declared.
 */
package com.dalvoto.api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceCollector_MembersInjector implements MembersInjector<ServiceCollector> {
  /**
   * One provider per field; whether get returns a shared or a fresh service depends on how the
   * binding is scoped.
   */
  private final Provider<AbstractService> userDataServiceProvider;
  private final Provider<AbstractService> ordersWorkflowServiceProvider;
  private final Provider<AbstractService> stationsServiceProvider;
  private final Provider<AbstractService> dictionariesServiceProvider;
  private final Provider<AbstractService> ratingServiceProvider;
  private final Provider<AbstractService> pushServiceProvider;
  private final Provider<AbstractService> payServiceProvider;
  private final Provider<AbstractService> initialSyncProvider;
  private final Provider<AbstractService> quasaViaServiceProvider;
  private final Provider<AbstractService> apiValidationServiceProvider;

  /**
   * The argument order must match the field order in injectMembers, because all ten share one type
   * and a swap would still compile.
   */
  public ServiceCollector_MembersInjector(Provider<AbstractService> userDataServiceProvider, Provider<AbstractService> ordersWorkflowServiceProvider, Provider<AbstractService> stationsServiceProvider, Provider<AbstractService> dictionariesServiceProvider, Provider<AbstractService> ratingServiceProvider, Provider<AbstractService> pushServiceProvider, Provider<AbstractService> payServiceProvider, Provider<AbstractService> initialSyncProvider, Provider<AbstractService> quasaViaServiceProvider, Provider<AbstractService> apiValidationServiceProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, at its get call in injectMembers.
    assert userDataServiceProvider != null;
    this.userDataServiceProvider = userDataServiceProvider;
    assert ordersWorkflowServiceProvider != null;
    this.ordersWorkflowServiceProvider = ordersWorkflowServiceProvider;
    assert stationsServiceProvider != null;
    this.stationsServiceProvider = stationsServiceProvider;
    assert dictionariesServiceProvider != null;
    this.dictionariesServiceProvider = dictionariesServiceProvider;
    assert ratingServiceProvider != null;
    this.ratingServiceProvider = ratingServiceProvider;
    assert pushServiceProvider != null;
    this.pushServiceProvider = pushServiceProvider;
    assert payServiceProvider != null;
    this.payServiceProvider = payServiceProvider;
    assert initialSyncProvider != null;
    this.initialSyncProvider = initialSyncProvider;
    assert quasaViaServiceProvider != null;
    this.quasaViaServiceProvider = quasaViaServiceProvider;
    assert apiValidationServiceProvider != null;
    this.apiValidationServiceProvider = apiValidationServiceProvider;
  }

  @Override
  public void injectMembers(ServiceCollector instance) {
    // A null target fails at once with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Injecting the same ServiceCollector again overwrites every field with whatever each provider
    // returns at that time.
    instance.userDataService = userDataServiceProvider.get();
    instance.ordersWorkflowService = ordersWorkflowServiceProvider.get();
    instance.stationsService = stationsServiceProvider.get();
    instance.dictionariesService = dictionariesServiceProvider.get();
    instance.ratingService = ratingServiceProvider.get();
    instance.pushService = pushServiceProvider.get();
    instance.payService = payServiceProvider.get();
    instance.initialSync = initialSyncProvider.get();
    instance.quasaViaService = quasaViaServiceProvider.get();
    instance.apiValidationService = apiValidationServiceProvider.get();
  }

  /**
   * Same as the constructor, but typed as the MembersInjector interface so callers do not depend
   * on this class.
   */
  public static MembersInjector<ServiceCollector> create(Provider<AbstractService> userDataServiceProvider, Provider<AbstractService> ordersWorkflowServiceProvider, Provider<AbstractService> stationsServiceProvider, Provider<AbstractService> dictionariesServiceProvider, Provider<AbstractService> ratingServiceProvider, Provider<AbstractService> pushServiceProvider, Provider<AbstractService> payServiceProvider, Provider<AbstractService> initialSyncProvider, Provider<AbstractService> quasaViaServiceProvider, Provider<AbstractService> apiValidationServiceProvider) { 
      return new ServiceCollector_MembersInjector(userDataServiceProvider, ordersWorkflowServiceProvider, stationsServiceProvider, dictionariesServiceProvider, ratingServiceProvider, pushServiceProvider, payServiceProvider, initialSyncProvider, quasaViaServiceProvider, apiValidationServiceProvider);
  }
}
