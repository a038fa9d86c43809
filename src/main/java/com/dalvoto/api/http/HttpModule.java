/*
 * Dagger module that supplies the ten HTTP service implementations, each as a singleton
 * AbstractService under its own name. Injection points therefore pick a service by qualifier
 * rather than by type. Every provider calls a no-argument constructor, so no adapter or base URL
 * is given to any service here.
 */
package com.dalvoto.api.http;

import com.dalvoto.api.AbstractService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class HttpModule {

    /**
     * All providers return the same declared type, so the Named value is the only thing that tells
     * them apart. It must match the qualifier used at the injection point.
     */
    @Named("userDataService")
    @Singleton
    @Provides
    public AbstractService getUserDataService() {
        return new HttpUserDataService();
    }

    @Named("ordersWorkflowService")
    @Singleton
    @Provides
    public AbstractService ordersWorkflowService() {
        return new HttpOrdersWorkflowService();
    }

    @Named("stationsService")
    @Singleton
    @Provides
    public AbstractService getStationsService() {
        return new HttpStationsService();
    }

    @Named("dictionariesService")
    @Singleton
    @Provides
    public AbstractService getDictionariesService() {
        return new HttpDictionariesService();
    }

    @Named("ratingService")
    @Singleton
    @Provides
    public AbstractService getRatingService() {
        return new HttpRatingService();
    }

    @Named("pushService")
    @Singleton
    @Provides
    public AbstractService getPushService() {
        return new HttpPushService();
    }

    @Named("payService")
    @Singleton
    @Provides
    public AbstractService getPayService() {
        return new HttpPaymentService();
    }

    @Named("initialSync")
    @Singleton
    @Provides
    public AbstractService getDictionariesSync() {
        return new HttpInitialInitialSyncServices();
    }

    @Named("quasaVia")
    @Singleton
    @Provides
    public AbstractService getQuasaViaService() {
        return new HttpQuasaViaService();
    }

    @Named("apiValidation")
    @Singleton
    @Provides
    public AbstractService getApiValidationService() {
        return new HttpApiValidationService();
    }

}
