package com.dalvoto.activities;

import com.squareup.otto.Bus;

/**
 * Lets an object attach itself to a given Otto bus and detach itself later.
 */
public interface IBusRegistration {
    public void register(Bus bus);

    public void unregister(Bus bus);
}
