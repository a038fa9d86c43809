package com.dalvoto.api.events.local;

/**
 * Event that informs that we have initialized background registry.
 */
public class OnBGRegistryInitialized {

    /**
     * Set once and never read inside this class.
     */
    private long timestamp;

    public OnBGRegistryInitialized(long timestamp) {
        this.timestamp = timestamp;
    }
}
