/*
 * Request event bundling payment request info with a public id and an API secret string, built
 * without any user session.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.quasavia.CloudPaymentRequestInfo;

public class OnCloudPaymentRequest extends RequestEvent {

    /**
     * Not final, but nothing here reassigns these fields after the constructor.
     */
    private CloudPaymentRequestInfo paymentInfo;

    private String publicId;

    private String apiSecret;

    public OnCloudPaymentRequest(long requestCode, CloudPaymentRequestInfo info, String publicId, String apiSecret) {
        super(requestCode);
        this.paymentInfo = info;
        this.publicId = publicId;
        this.apiSecret = apiSecret;
    }

    public CloudPaymentRequestInfo getPaymentInfo() {
        return paymentInfo;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getApiSecret() {
        return apiSecret;
    }

}
