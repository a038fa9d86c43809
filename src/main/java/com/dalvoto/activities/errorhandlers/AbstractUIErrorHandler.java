package com.dalvoto.activities.errorhandlers;

import android.app.Activity;
import android.view.LayoutInflater;

import com.squareup.otto.Bus;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;

/**
 * Shows errors as the app's error notification over the activity. Otto registers only the
 * {@code @Subscribe} methods declared by the concrete class, so subclasses annotate their
 * overrides of the two handlers.
 */
public abstract class AbstractUIErrorHandler implements IUIErrorHandler {

  protected Activity activity;

  protected LayoutInflater inflater;

  public AbstractUIErrorHandler(Activity activity, LayoutInflater inflater) {
    this.activity = activity;
    this.inflater = inflater;
  }

  @Override
  public abstract void onApiError(ApiErrorEvent event);

  @Override
  public abstract void onRetrofitError(RetrofitErrorEvent event);

  @Override
  public void showError(String error) {
    // This goes through the shared provider, so it first dismisses whatever dialog the provider is
    // tracking, even one shown by another screen.
    CroutonDialogProvider.showNotification(activity, NotificationType.Error, error);
  }

  @Override
  public void register(Bus bus) {
    // Otto throws if the same instance is registered twice or unregistered without being
    // registered, so each register needs exactly one matching unregister.
    bus.register(this);
  }

  @Override
  public void unregister(Bus bus) {
    bus.unregister(this);
  }

}
