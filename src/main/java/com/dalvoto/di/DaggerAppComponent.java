/*
 * Wires the app's object graph. HttpModule supplies ten AbstractService bindings and ECUModule
 * supplies an ECU, and the component holds each one in a caching provider. initialize builds those
 * providers first and then the members injectors that read from them, so each inject call fills an
 * instance with the shared, once-created objects. Callers get the component through Builder or
 * create, which supply a default instance for any module not set.
 */
package com.dalvoto.di;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.ServiceCollector_MembersInjector;
import com.dalvoto.api.http.HttpModule;
import com.dalvoto.api.http.HttpModule_GetApiValidationServiceFactory;
import com.dalvoto.api.http.HttpModule_GetQuasaViaServiceFactory;
import com.dalvoto.api.http.HttpModule_GetDictionariesServiceFactory;
import com.dalvoto.api.http.HttpModule_GetDictionariesSyncFactory;
import com.dalvoto.api.http.HttpModule_GetPushServiceFactory;
import com.dalvoto.api.http.HttpModule_GetRatingServiceFactory;
import com.dalvoto.api.http.HttpModule_GetStationsServiceFactory;
import com.dalvoto.api.http.HttpModule_GetUserDataServiceFactory;
import com.dalvoto.api.http.HttpModule_GetPayServiceFactory;
import com.dalvoto.api.http.HttpModule_OrdersWorkflowServiceFactory;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.fragments.ObdLoadingFragment;
import com.dalvoto.fragments.ObdLoadingFragment_MembersInjector;
import com.dalvoto.obd2.ECUModule;
import com.dalvoto.obd2.ECUModule_ProvideECUFactory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import pro.bradazo.ecu.ECU;

/**
 * Implements AppComponent by holding one provider per binding and one members injector per class
 * with fields to fill; cached objects belong to the component instance, so two separately built
 * components hold separate objects.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each of these ten providers is a ScopedProvider, so the HttpModule factory method runs on the
   * first get and later gets return that same AbstractService.
   */
  private Provider<AbstractService> getUserDataServiceProvider;
  private Provider<AbstractService> ordersWorkflowServiceProvider;
  private Provider<AbstractService> getStationsServiceProvider;
  private Provider<AbstractService> getDictionariesServiceProvider;
  private Provider<AbstractService> getRatingServiceProvider;
  private Provider<AbstractService> getPushServiceProvider;
  private Provider<AbstractService> getPayServiceProvider;
  private Provider<AbstractService> getDictionariesSyncProvider;
  private Provider<AbstractService> getQuasaViaServiceProvider;
  private Provider<AbstractService> getApiValidationServiceProvider;
  /**
   * Reads the ten service providers above in the argument order given to
   * ServiceCollector_MembersInjector.create; because all ten share the AbstractService type, a
   * wrong order would still compile but fill the wrong fields.
   */
  private MembersInjector<ServiceCollector> serviceCollectorMembersInjector;
  private Provider<ECU> provideECUProvider;
  /**
   * Fills ObdLoadingFragment's ECU field from provideECUProvider; its AbstractAppFragment
   * superclass gets a no-op injector because that class declares nothing to inject.
   */
  private MembersInjector<ObdLoadingFragment> obdLoadingFragmentMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which makes sure both module fields are
   * non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for a component with default HttpModule and ECUModule instances.
   */
  public static AppComponent create() {
    return builder().build();
  }

  /**
   * Order matters: the service providers and provideECUProvider must be assigned before the
   * injectors that capture them, or the injectors would hold null references and fail on the first
   * inject call.
   */
  private void initialize(final Builder builder) {

    // ScopedProvider wraps the factory so the module method is called at most once per component.
    this.getUserDataServiceProvider =
        ScopedProvider.create(HttpModule_GetUserDataServiceFactory.create(builder.httpModule));

    this.ordersWorkflowServiceProvider =
        ScopedProvider.create(HttpModule_OrdersWorkflowServiceFactory.create(builder.httpModule));

    this.getStationsServiceProvider =
        ScopedProvider.create(HttpModule_GetStationsServiceFactory.create(builder.httpModule));

    this.getDictionariesServiceProvider =
        ScopedProvider.create(HttpModule_GetDictionariesServiceFactory.create(builder.httpModule));

    this.getRatingServiceProvider =
        ScopedProvider.create(HttpModule_GetRatingServiceFactory.create(builder.httpModule));

    this.getPushServiceProvider =
        ScopedProvider.create(HttpModule_GetPushServiceFactory.create(builder.httpModule));

    this.getPayServiceProvider =
        ScopedProvider.create(HttpModule_GetPayServiceFactory.create(builder.httpModule));

    this.getDictionariesSyncProvider =
        ScopedProvider.create(HttpModule_GetDictionariesSyncFactory.create(builder.httpModule));

    this.getQuasaViaServiceProvider =
        ScopedProvider.create(HttpModule_GetQuasaViaServiceFactory.create(builder.httpModule));

    this.getApiValidationServiceProvider =
        ScopedProvider.create(HttpModule_GetApiValidationServiceFactory.create(builder.httpModule));

    this.serviceCollectorMembersInjector =
        ServiceCollector_MembersInjector.create(
            getUserDataServiceProvider,
            ordersWorkflowServiceProvider,
            getStationsServiceProvider,
            getDictionariesServiceProvider,
            getRatingServiceProvider,
            getPushServiceProvider,
            getPayServiceProvider,
            getDictionariesSyncProvider,
            getQuasaViaServiceProvider,
            getApiValidationServiceProvider);

    // The ECU is cached the same way, so every ObdLoadingFragment injected by this component gets
    // the same ECU object.
    this.provideECUProvider =
        ScopedProvider.create(ECUModule_ProvideECUFactory.create(builder.eCUModule));

    this.obdLoadingFragmentMembersInjector =
        ObdLoadingFragment_MembersInjector.create(
            MembersInjectors.<AbstractAppFragment>noOp(), provideECUProvider);
  }

  @Override
  public void inject(DalvoToApp app) {
    // DalvoToApp has nothing to inject, so this call leaves the instance unchanged.
    MembersInjectors.<DalvoToApp>noOp().injectMembers(app);
  }

  @Override
  public void inject(ServiceCollector serviceCollector) {
    // Sets each ServiceCollector service field from its provider; the first request for a given
    // service triggers its creation in HttpModule.
    serviceCollectorMembersInjector.injectMembers(serviceCollector);
  }

  @Override
  public void inject(ObdLoadingFragment obdLoadingFragment) {
    obdLoadingFragmentMembersInjector.injectMembers(obdLoadingFragment);
  }

  /**
   * Collects optional module overrides; build replaces any module left unset with a new default
   * instance.
   */
  public static final class Builder {
    private HttpModule httpModule;
    private ECUModule eCUModule;

    private Builder() { }

    public AppComponent build() {
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      if (eCUModule == null) {
        this.eCUModule = new ECUModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null up front, because build would otherwise silently replace a null module with a
     * default; a later call overwrites an earlier one.
     */
    public Builder httpModule(HttpModule httpModule) {
      if (httpModule == null) {
        throw new NullPointerException("httpModule");
      }
      this.httpModule = httpModule;
      return this;
    }

    public Builder eCUModule(ECUModule eCUModule) {
      if (eCUModule == null) {
        throw new NullPointerException("eCUModule");
      }
      this.eCUModule = eCUModule;
      return this;
    }
  }
}
