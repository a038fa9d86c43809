/*
 * A Dagger module that supplies one singleton AbstractService per name, each backed by a class
 * from this package, so any injection point that asks for one of these names gets the empty or
 * sample implementation. The @Named strings are the keys an injection point must match exactly;
 * for example, "quasaVia" yields a MockQuasaViaService. With @Singleton, a component creates each
 * service once and reuses it.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
@SuppressWarnings("unused")
public class MockModule {

    @Provides @Singleton @Named("userDataService")
    public AbstractService getUserDataService(){
        return new MockUserDataService();
    }

    @Provides @Singleton @Named("ordersWorkflowService")
    public AbstractService ordersWorkflowService(){
        return new MockOrdersWorkflowService();
    }

    @Provides @Singleton @Named("stationsService")
    public AbstractService getStationsService(){
        return new MockStationsService();
    }

    @Provides @Singleton @Named("dictionariesService")
    public AbstractService getDictionariesService(){
        return new MockDictionariesService();
    }

    @Provides @Singleton @Named("ratingService")
    public AbstractService getRatingService(){ return new MockRatingService();}

    @Provides @Singleton @Named("pushService")
    public AbstractService getPushService(){ return new MockPushService();}

    /**
     * MockPaymentService extends ApiDataService, and it can be returned as an AbstractService only
     * because that base class is itself an AbstractService subtype.
     */
    @Provides @Singleton @Named("payService")
    public AbstractService getPayService(){return new MockPaymentService();}

    @Provides @Singleton @Named("initialSync")
    public AbstractService getDictionariesSync(){ return new MockInitialSyncServices(); }

    @Provides @Singleton @Named("quasaVia")
    public AbstractService getQuasaViaService(){ return new MockQuasaViaService(); }

    @Provides @Singleton @Named("apiValidation")
    public AbstractService getApiValidationService(){ return new MockApiValidationService(); }
}
