/*
 * Dagger module that provides one shared ECU instance per component for injection.
 */
package com.dalvoto.obd2;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import pro.bradazo.ecu.ECU;

@Module
public class ECUModule {
    @Provides @Singleton
    ECU provideECU() {
        return new ECU();
    }
}
