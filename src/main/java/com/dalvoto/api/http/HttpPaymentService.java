/*
 * Forwards payment requests from the event bus to the Retrofit payment endpoints, each sent with
 * the session's API key, and posts the server's answer as a response event that wraps the original
 * request. Requests that carry no session are dropped without any response. buildRestAdapter must
 * run before any handler, since it creates the service they call.
 */
package com.dalvoto.api.http;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IPaymentService;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.request.RequestPaymentConfirm;
import com.dalvoto.api.events.request.RequestPaymentEvent;
import com.dalvoto.api.events.request.SendBillingInfoEvent;
import com.dalvoto.api.events.respond.OnBillingInfoEvent;
import com.dalvoto.api.events.respond.PayConfirmRespondEvent;
import com.dalvoto.api.events.respond.PayRequestRespondEvent;
import com.dalvoto.api.http.retrofit.IRetrofitPaymentService;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.UserSession;

public class HttpPaymentService extends ApiDataService
									implements IPaymentService {

	/**
	 * Retrofit proxy for the payment endpoints, created in buildRestAdapter.
	 */
	private IRetrofitPaymentService service;

	@Override
	public void buildRestAdapter(String url) {
		super.buildRestAdapter(url);
		service = restAdapter.create(IRetrofitPaymentService.class);
	}

	@Override
	@Subscribe
	public void onPaymentConfirm(final RequestPaymentConfirm ev) {

		UserSession session = ev.getSession();

		// With a null session nothing is sent and subscribers receive no response.
		if(session != null){
			final String key = session.getApiKey();
			service.requestPaymentConfirm(key, ev.getPayConfirm(), 
					new ApiCallback<Boolean>(ev) {

						@Override
						public void handleDataSet(Boolean dataSet,
								RequestEvent initial) {
							// The Boolean returned by the server is passed through unchanged,
							// together with the request it answers.
							PayConfirmRespondEvent response =
									new PayConfirmRespondEvent(initial,dataSet);
							eventBus.post(response);
						}
					});
		}
	}

	@Override
	@Subscribe
	public void sendBillingInfo(final SendBillingInfoEvent ev) {

		UserSession session = ev.getSession();

		if(session != null){
			final String key = session.getApiKey();
			// Only the order id is sent, and the server replies with the BillingInfo for that
			// order.
			service.sendBilling(key, ev.getOrderId(), 
					new ApiCallback<BillingInfo>(ev) {

						@Override
						public void handleDataSet(BillingInfo dataSet,
								RequestEvent initial) {
							OnBillingInfoEvent response =
									new OnBillingInfoEvent(initial,dataSet);
							eventBus.post(response);
						}
			});
		}
	}

	@Override
	@Subscribe
	public void onPaymentRequest(final RequestPaymentEvent ev) {

		UserSession session = ev.getSession();

		if(session != null){
			final String key = session.getApiKey();
			service.requestPayment(key, ev.getPayRequest(), 
					new ApiCallback<Boolean>(ev) {

						@Override
						public void handleDataSet(Boolean dataSet,
								RequestEvent initial) {
							// Mirrors onPaymentConfirm: the server's Boolean answer is wrapped
							// with the original payment request.
							PayRequestRespondEvent response = new PayRequestRespondEvent(initial,dataSet);
							eventBus.post(response);
						}
			});
		}
	}
}
