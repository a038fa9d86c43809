/*
 * Sends a three-string confirmation request through the billing connector on a background thread
 * while the owner's loading dialog is shown, then passes the response to the owner's listener. The
 * task reads and writes fields of its ChargeTask owner: onPreExecute creates the shared progress
 * dialog if it is absent, and onPostExecute hides it. The response's success flag then chooses
 * between the listener's success and error callbacks.
 */
package ru.quasavia.sdk.view;

import android.os.AsyncTask;

import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.business.connector.billing.BillingConnector;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.utils.Logger;

class PayConfirmTask extends AsyncTask<String, Void, BaseResponse> {

    final ChargeTask owner;

    PayConfirmTask(ChargeTask owner) {
        this.owner = owner;
    }

    @Override
    protected BaseResponse doInBackground(String... strings) {
        // The task must be started with at least three strings, which go in order to post3ds with
        // the owner's activity.
        return new BillingConnector().post3ds(owner.activity, strings[0], strings[1], strings[2]);
    }

    @Override
    protected void onPostExecute(BaseResponse result) {

        Logger.log("HttpPayConfirmTask.onPostExecute " + result);

        if (owner.progressDialog != null)
            owner.progressDialog.hide();

        if (result.success) {
            if (owner.listener != null) {
                owner.listener.success(result);
            }
        } else {
            if (owner.listener != null) {
                owner.listener.error(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {

        Logger.log("HttpPayConfirmTask.onPreExecute");

        // The dialog is stored on the owner, so later tasks for the same owner reuse it instead of
        // building another.
        if (owner.progressDialog == null)
            owner.progressDialog = LoadingDialog.create(owner.activity);
        try {
            // The dialog is shown only for a PaymentWidget activity not yet flagged destroyed, and
            // any exception from show is swallowed so the request still runs.
            if (owner.activity != null
                    && owner.activity instanceof PaymentWidget
                    && !((PaymentWidget) owner.activity).isDestroyed) {
                owner.progressDialog.show();
            }
        } catch (Exception e) {
        }
    }
}
