/*
 * Declares the singleton-scoped component that combines HttpModule and ECUModule and injects
 * fields into the app, the service collector and the OBD loading fragment.
 */
package com.dalvoto.di;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.http.HttpModule;
import com.dalvoto.fragments.ObdLoadingFragment;
import com.dalvoto.obd2.ECUModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {HttpModule.class, ECUModule.class})
public interface AppComponent {
    void inject(DalvoToApp app);
    void inject(ServiceCollector serviceCollector);
    void inject(ObdLoadingFragment obdLoadingFragment);
}
