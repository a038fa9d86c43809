package com.dalvoto.hosts;

import java.io.IOException;

/**
 * Starts the payment stand-ins (the card issuer's ACS page and the QuasaVia and Norroren gateways
 * that stand in for the payment hosts) once per JVM and points the app's settings at them:
 * dalvoto.quasavia.url (HttpQuasaViaService, the SDK's BillingConnector) and dalvoto.norroren.url /
 * dalvoto.norroren.test.url (NorrorenManager's RELEASE / DEBUG host). It must run before the app
 * first loads those classes. Nothing here approves a payment.
 */
public final class PaymentHosts {
    public static AcsPage acs;
    public static QuasaViaGateway quasaVia;
    public static NorrorenGateway norroren;

    private PaymentHosts() {
    }

    public static synchronized void start() throws IOException {
        if (acs != null) {
            return;
        }
        acs = new AcsPage();
        acs.start();
        quasaVia = new QuasaViaGateway(acs);
        System.setProperty("dalvoto.quasavia.url", quasaVia.start());
        norroren = new NorrorenGateway(acs);
        System.setProperty("dalvoto.norroren.url", norroren.start());
        System.setProperty("dalvoto.norroren.test.url", norroren.url());
    }

    /** Fresh state for a test: nothing kept, and every payment declined until the test queues answers. */
    public static void reset() {
        acs.reset();
        quasaVia.reset();
        norroren.reset();
    }
}
