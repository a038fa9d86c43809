/*
 * Sets up process-wide state when the app starts: it stores the application context, creates one
 * event bus that must be used from the main thread, builds the dependency graph, and then hands
 * the bus to the service collector and the user data manager. Static getters give the rest of the
 * app the context, the bus and the graph, so they only work after onCreate has run.
 */
package com.dalvoto;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.http.HttpModule;
import com.dalvoto.di.AppComponent;
import com.dalvoto.di.DaggerAppComponent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.obd2.ECUModule;

public class DalvoToApp extends MultiDexApplication {

    private static Context context;

    private static Bus eventBus;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so that startup code can load classes from the secondary dex
        // files.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        //create bus
        eventBus = new Bus(ThreadEnforcer.MAIN);

        //setup dependencies
        setupGraph();

        //init some necessary instances

        ServiceCollector.getInstance().initInstance(eventBus, context);
        UserDataManager.getInstance().initInstance(eventBus);
    }

    private AppComponent component;

    private void setupGraph() {
        component = DaggerAppComponent.builder().httpModule(new HttpModule()).eCUModule(new ECUModule()).build();
        component.inject(this);
    }

    public static Context getContext() {
        return context;
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    public static AppComponent component() {
        // The cast holds because the stored context is the application object itself. If this is
        // called before onCreate, the context is null and reading the component throws.
        return ((DalvoToApp)getContext()).component;
    }

}
