/*
 * Contract for bus-registered controllers that are notified when a request starts and when it
 * stops.
 */
package com.dalvoto.activities.progresshandler;

import com.dalvoto.activities.IBusRegistration;
import com.dalvoto.api.events.progress.RequestStartsEvent;
import com.dalvoto.api.events.progress.RequestStopsEvent;

public interface IProgressController extends IBusRegistration {
  void onRequestStart(RequestStartsEvent event);

  void onRequestEnd(RequestStopsEvent event);


}
