package com.dalvoto.api.events.request;

public class On3DSRequestEvent extends RequestEvent {

    /**
     * The field and getter spell it transacton; the constructor parameter spells it transactionId.
     */
    private final int transactonId;

    private final String paRes;

    /**
     * Pairs a transaction id with the 3-D Secure PaRes value for one request.
     */
    public On3DSRequestEvent(long requestCode, int transactionId, String pares) {
        super(requestCode);
        this.transactonId = transactionId;
        this.paRes = pares;
    }

    public int getTransactonId() {
        return transactonId;
    }

    public String getPaRes() {
        return paRes;
    }
}
