/*
 * Registers the device for push messages with GCMRegistrator on a new background thread. When
 * registration returns 0, it reads the registration id and posts PushRegisteredEvent back through
 * a Handler. The same class subscribes to that event and only logs it.
 */
package com.dalvoto.api.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.IPushService;
import com.dalvoto.api.events.request.PerformPushRegistration;
import com.dalvoto.api.events.respond.PushRegisteredEvent;
import com.dalvoto.gcm.GCMRegistrator;

public class HttpPushService extends ApiDataService 
								implements IPushService {

	/**
	 * Created in init, so it is bound to the looper of the thread that calls init, and runnables
	 * posted to it run on that thread.
	 */
	private Handler mainHandler;
	
	@Override
	public void init(Bus eventBus, Context c) {
		super.init(eventBus, c);
		// init must run before a registration request, or mainHandler is still null when the
		// worker tries to post.
		mainHandler = new Handler();
	}

	@Override
	@Subscribe
	public void onChangePushStatus(PushRegisteredEvent event) {
		Log.e("GCM", "push token registered");
	}
	
	@Override
	@Subscribe
	public void onPushRegistrationEvent(final PerformPushRegistration event) {
		
		// Registration runs on its own thread so the bus thread is not held up; a non-zero result
		// posts nothing.
		new Thread(){
			public void run() {
				final GCMRegistrator registratorGCM = GCMRegistrator.getInstance();
				int resp = registratorGCM.registerInBackground(DalvoToApp.getContext());
				// 0 means the registration succeeded
				if(resp == 0){
					final String push = registratorGCM.
							getRegistrationId(DalvoToApp.getContext());
					// The event is posted through the handler rather than from the worker thread,
					// so subscribers receive it on the handler's thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							eventBus.post(new PushRegisteredEvent(event,push));
						}
					});
				}
			};
		}.start();
	}
}
