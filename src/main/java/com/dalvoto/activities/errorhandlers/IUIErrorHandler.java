/*
 * Contract for bus-registered handlers that receive API and Retrofit error events and display an
 * error message string.
 */
package com.dalvoto.activities.errorhandlers;

import com.dalvoto.activities.IBusRegistration;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;

public interface IUIErrorHandler extends IBusRegistration {



  void onApiError(ApiErrorEvent event);

  void onRetrofitError(RetrofitErrorEvent event);

  void showError(String error);



}
