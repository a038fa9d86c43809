/*
 * Shows the toolbar progress indicator when a request-start event arrives on the bus and hides it
 * on a request-stop event. Events are not counted, so any stop event hides it.
 */
package com.dalvoto.activities.progresshandler;

import android.app.Activity;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.events.progress.RequestStartsEvent;
import com.dalvoto.api.events.progress.RequestStopsEvent;

public class DefaultProgressController extends AbstractProgressController {



  public DefaultProgressController(Activity rootContext) {
    super(rootContext);
  }

  @Override
  @Subscribe
  public void onRequestStart(RequestStartsEvent event) {
    showProgress();
  }

  @Override
  @Subscribe
  public void onRequestEnd(RequestStopsEvent event) {
    hideProgress();
  }

}
