/*
 * Callbacks for payment outcomes and frame start/close; onFail also reports whether a new
 * transaction id is needed.
 */
package ru.norroren.sdk;

public interface PayEventHandler {
    void onSuccess();
    void onFail(String error, boolean errorNeedsNewTransactionID);
    void onNetworkFailure();
    void onStartFrame();
    void onCloseFrame();
}
