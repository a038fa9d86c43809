/*
 * Holds the app's ten request services as one lazily built singleton. Its constructor has the
 * app's injection component fill the named fields. initInstance must then run before the services
 * get events, since it hands each one the bus and context and registers it. setupBaseUrl then
 * passes one base URL to the services that build REST adapters.
 */
package com.dalvoto.api;

import android.content.Context;

import com.squareup.otto.Bus;
import com.dalvoto.DalvoToApp;

import javax.inject.Inject;
import javax.inject.Named;

/*
* get all service methods from this collector
* an register all new services here
* */
public class ServiceCollector
{
    @Inject
    @Named("userDataService")
    public AbstractService userDataService;
    @Inject
    @Named("ordersWorkflowService")
    public AbstractService ordersWorkflowService;
    @Inject
    @Named("stationsService")
    public AbstractService stationsService;
    @Inject
    @Named("dictionariesService")
    public AbstractService dictionariesService;
    @Inject
    @Named("ratingService")
    public AbstractService ratingService;
    @Inject @Named("pushService")
    public AbstractService pushService;
    @Inject @Named("payService")
    public AbstractService payService;
    @Inject @Named("initialSync")
    public AbstractService initialSync;
    @Inject @Named("quasaVia")
    public AbstractService quasaViaService;
    @Inject @Named("apiValidation")
    public AbstractService apiValidationService;

    /**
     * Private, so getInstance is the only way to build it, and injection fills every field before
     * the constructor returns.
     */
    private ServiceCollector()
    {
        DalvoToApp.component().inject(this);
    }

    private static ServiceCollector instance;

    public static ServiceCollector getInstance()
    {
        // Locking on the class for every call keeps two threads from building two instances.
        synchronized (ServiceCollector.class)
        {
            if (instance == null)
            {
                instance = new ServiceCollector();
            }
            return instance;
        }
    }

    /**
     * Calls init on every field in declaration order; a field left null by injection throws a
     * NullPointerException here.
     */
    public void initInstance(final Bus eventBus, final Context context)
    {
        userDataService.init(eventBus, context);
        ordersWorkflowService.init(eventBus, context);
        stationsService.init(eventBus, context);
        dictionariesService.init(eventBus, context);
        ratingService.init(eventBus, context);
        pushService.init(eventBus, context);
        payService.init(eventBus, context);
        initialSync.init(eventBus, context);
        quasaViaService.init(eventBus, context);
        apiValidationService.init(eventBus, context);
    }

    /**
     * pushService, quasaViaService and apiValidationService get no base URL here.
     */
    public void setupBaseUrl(final String baseUrl)
    {
        userDataService.buildRestAdapter(baseUrl);
        ordersWorkflowService.buildRestAdapter(baseUrl);
        stationsService.buildRestAdapter(baseUrl);
        dictionariesService.buildRestAdapter(baseUrl);
        ratingService.buildRestAdapter(baseUrl);
        payService.buildRestAdapter(baseUrl);
        initialSync.buildRestAdapter(baseUrl);
    }
}
