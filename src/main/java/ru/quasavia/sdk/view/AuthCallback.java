/*
 * Outcome of the 3-D Secure page: a load error, or transaction id plus PaRes.
 */
package ru.quasavia.sdk.view;

interface AuthCallback {
    void onError(int errorCode, String description, String failingUrl);

    void onResult(String transactionId, String paRes);
}
