/*
 * Checks that the application Robolectric builds is DalvoToApp, that its component and event bus
 * exist once started, and that the ServiceCollector singleton holds the HTTP implementation in
 * each of the ten service fields it reads.
 */
package com.dalvoto;

import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.http.HttpApiValidationService;
import com.dalvoto.api.http.HttpDictionariesService;
import com.dalvoto.api.http.HttpInitialInitialSyncServices;
import com.dalvoto.api.http.HttpOrdersWorkflowService;
import com.dalvoto.api.http.HttpPaymentService;
import com.dalvoto.api.http.HttpPushService;
import com.dalvoto.api.http.HttpQuasaViaService;
import com.dalvoto.api.http.HttpRatingService;
import com.dalvoto.api.http.HttpStationsService;
import com.dalvoto.api.http.HttpUserDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's application starts: its Dagger graph gives ServiceCollector the HTTP services.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void appStartsWithItsServices() {
        // This comes first because the later assertions read DalvoToApp's statics, which only
        // describe this app if it is the application Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DalvoToApp);
        assertNotNull(DalvoToApp.component());
        assertNotNull(DalvoToApp.getEventBus());

        // Each field is checked by its runtime type, so a null field or any implementation other
        // than the Http one fails its assertion.
        ServiceCollector services = ServiceCollector.getInstance();
        assertTrue(services.userDataService instanceof HttpUserDataService);
        assertTrue(services.ordersWorkflowService instanceof HttpOrdersWorkflowService);
        assertTrue(services.stationsService instanceof HttpStationsService);
        assertTrue(services.dictionariesService instanceof HttpDictionariesService);
        assertTrue(services.ratingService instanceof HttpRatingService);
        assertTrue(services.pushService instanceof HttpPushService);
        assertTrue(services.payService instanceof HttpPaymentService);
        assertTrue(services.initialSync instanceof HttpInitialInitialSyncServices);
        assertTrue(services.quasaViaService instanceof HttpQuasaViaService);
        assertTrue(services.apiValidationService instanceof HttpApiValidationService);
    }
}
