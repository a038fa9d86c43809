/*
 * Wraps a Retrofit callback so that every request reports its start and end on the application's
 * event bus. Building a callback posts a start event, and success or failure posts a stop event.
 * After that, success hands the data to the subclass's handleDataSet, and failure posts either an
 * API error event or a Retrofit error event. The initial request event travels with each posted
 * event, so listeners can match it to its request.
 */
package com.dalvoto.api;

import com.squareup.otto.Bus;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.progress.RequestStartsEvent;
import com.dalvoto.api.events.progress.RequestStopsEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.http.retrofit.errorhandling.ApiException;
import com.dalvoto.model.api.ApiError;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ApiCallback<T> implements Callback<T>
{

        /**
         * The request event that led to this call, attached to every start, stop and error event.
         */
        protected RequestEvent initial;
        private final Bus eventBus;


        protected ApiCallback(RequestEvent initial)
        {
            this.initial = initial;
            eventBus = DalvoToApp.getEventBus();
            // Runs from the constructor, so a subclass override runs before that subclass's own
            // fields are set.
            doBeforeCall();
        }

        protected void doBeforeCall()
        {
            eventBus.post(new RequestStartsEvent(System.currentTimeMillis(), initial));
        }

        protected void doAfterCall()
        {
            eventBus.post(new RequestStopsEvent(System.currentTimeMillis(), initial));
        }

        /**
         * Signals the end of the request and passes the received
         * dataSet on to handleDataSet
         *
         * @param dataSet
         */
        @Override
        public void success(T dataSet, Response response)
        {
            doAfterCall();
            handleDataSet(dataSet, initial);
        }

    public void handleApiError(List<ApiError> msg, RequestEvent initial) {
        ApiErrorEvent errorEvent = new ApiErrorEvent(initial, msg);
		eventBus.post(errorEvent);
	}

        /**
         * Handles failure of the request:
         * - an ApiException cause goes to handleApiError
         * - anything else goes to onRetrofitError
         *
         * @param retrofitError
         */
        @Override
        public void failure(RetrofitError retrofitError)
        {
            doAfterCall();

             if (retrofitError.getCause() instanceof ApiException)
             {
                 // The message comes from the RetrofitError, and listeners get a list holding
                 // exactly one ApiError.
                 ApiError error = new ApiError();
                 error.setMessage(retrofitError.getMessage());
                 handleApiError(Arrays.asList(error), initial);
             } else {
                 onRetrofitError(retrofitError, initial);
             }
        }

        /**
         * Subclasses may override this to handle transport errors themselves; the default posts a
         * RetrofitErrorEvent.
         */
        protected void onRetrofitError(RetrofitError retrofitError, RequestEvent initial)
        {
             handleRetrofitError(retrofitError, initial);
        }

        private void handleRetrofitError(RetrofitError retrofitError, RequestEvent initial)
        {
            eventBus.post(new RetrofitErrorEvent(initial, retrofitError));
        }


        /**
         * method that should be implemented in the children,
         * will be called when dataSet were successfully received
         *
         * @param dataSet
         */
        public abstract void handleDataSet(T dataSet, RequestEvent initial);


    }
