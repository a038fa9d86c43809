/*
 * Declares the asynchronous order calls: creating and listing orders, then fetching, accepting and
 * approving the proposals for an order. Every request carries the user's apiKey header and results
 * arrive in a Callback, with EmptyResponse where only success matters.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.api.EmptyResponse;
import com.dalvoto.model.api.ListResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Orders and the stations' proposals for them.
 */
public interface IRetrofitOrdersWorkflowService {

    @POST("/orders")
    void createOrder(@Header("apiKey") String apiKey, @Body OrderInfo order, Callback<EmptyResponse> callback);

    @GET("/orders")
    void getOrders(@Header("apiKey") String apiKey, Callback<ListResponse<OrderInfo>> callback);

    /**
     * Retrofit substitutes orderId into the path, URL-encoding it.
     */
    @GET("/orders/{orderId}/proposals")
    void getProposalsForOrder(@Header("apiKey") String apiKey, @Path("orderId") String orderId, Callback<ListResponse<ProposalInfo>> callback);

    /**
     * Accepting sends a whole AcceptedProposal as the JSON body, while approving below names the
     * proposal only in its path.
     */
    @POST("/proposals/accept")
    void acceptProposal(@Header("apiKey") String apiKey, @Body AcceptedProposal accept, Callback<EmptyResponse> callback);

    @POST("/proposals/{proposalId}/approve")
    void approveProposal(@Header("apiKey") String apiKey, @Path("proposalId") String proposalId, Callback<EmptyResponse> callback);
}
