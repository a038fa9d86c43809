/*
 * Base for request services: init stores the bus and context and registers the service on the Otto
 * bus, while buildRestAdapter does nothing unless overridden.
 */
package com.dalvoto.api;

import android.content.Context;

import com.squareup.otto.Bus;

public abstract class AbstractService
{
	protected Context context;
    protected Bus eventBus;

	public void init(Bus eventBus, final Context context){
        this.eventBus = eventBus;
		this.context = context;
        eventBus.register(this);
    }

	public void buildRestAdapter(final String baseUrl){

	}
}
