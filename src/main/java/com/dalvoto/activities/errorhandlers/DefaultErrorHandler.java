/*
 * Shows errors from the bus to the user through showError. An API error event shows the message of
 * its first error and shows nothing for a null or empty list. A Retrofit error is logged and then
 * mapped by its kind to a string resource.
 */
package com.dalvoto.activities.errorhandlers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.model.api.ApiError;

import java.util.List;

import retrofit.RetrofitError;

public class DefaultErrorHandler extends AbstractUIErrorHandler {

  public DefaultErrorHandler(Activity activity, LayoutInflater inflater) {
    super(activity, inflater);
  }

  @Override
  @Subscribe
  public void onApiError(ApiErrorEvent event) {
    List<ApiError> errors = event.getErrors();
    // Only the first error is shown; any others in the list are dropped.
    if (errors != null && errors.size() > 0) {
      ApiError apiErr = errors.get(0);
      showError(apiErr.getMessage());
    }
  }

  @Override
  @Subscribe
  public void onRetrofitError(RetrofitErrorEvent event) {
    RetrofitError error = event.getError();

    Log.e("Exception", error.toString(), error);

    Context context = DalvoToApp.getContext();
    // Each Retrofit kind gets its own message; only UNEXPECTED uses the cause's text, falling back
    // to a generic string when that text is null.
    RetrofitError.Kind errorKind = error.getKind();
    switch (errorKind) {
      case HTTP:
        showError(context.getString(R.string.error_status_error));
        break;
      case NETWORK:
        showError(context.getResources().getString(R.string.error_network_error));
        break;
      case CONVERSION:
        showError(context.getString(R.string.error_conversion_error));
        break;
      case UNEXPECTED:
        String message = error.getCause().getMessage();
        if (message == null) {
          message = context.getString(R.string.error_unexpected_error);
        }
        showError(message);
        break;
    }
  }
}
