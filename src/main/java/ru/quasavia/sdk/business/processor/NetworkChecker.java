/*
 * Reports network availability as a BaseResponse, so BillingConnector can return a failed check
 * directly as its own result. Success is true when any network listed by ConnectivityManager is in
 * the CONNECTED state.
 */
package ru.quasavia.sdk.business.processor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

public class NetworkChecker {

    /*
    * Основная проверка на доступ к интернету. Использует разрешение Manifest.permission.ACCESS_NETWORK_STATE.
    * */
    public static BaseResponse isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return new BaseResponse(false, "ConnectivityManager is null");
        }
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        if (netInfo != null) {
            // The first connected entry decides. A null or empty array falls through to the
            // failure response.
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return new BaseResponse(true, "network_is_available");
                }
            }
        }
        return new BaseResponse(false, "Network is not available");
    }

}
