/*
 * Request event carrying an int transaction id and a paRes string, both final and set once in the
 * constructor beside the inherited request code.
 */
package com.dalvoto.api.events.request;

public class On3DSRequestEvent extends RequestEvent {

    private final int transactionId;

    private final String paRes;

    public On3DSRequestEvent(long requestCode, int transactionId, String pares) {
        super(requestCode);
        this.transactionId = transactionId;
        this.paRes = pares;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getPaRes() {
        return paRes;
    }
}
