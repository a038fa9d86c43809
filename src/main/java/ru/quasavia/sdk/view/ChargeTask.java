/*
 * Runs a card authorization off the UI thread and routes the outcome to a ChargeTaskListener. run
 * stores the listener and calls execute. onPreExecute shows a LoadingDialog, doInBackground calls
 * BillingConnector.authorize, and onPostExecute passes the reply to handleResult. A reply carrying
 * a paReq opens a ThreeDsDialog, whose ChargeTaskAuthCallback continues the flow; otherwise the
 * listener gets success or error directly. activity, publicId and listener are package-visible
 * because ChargeTaskAuthCallback reads them.
 */
package ru.quasavia.sdk.view;

import android.app.Activity;
import android.os.AsyncTask;

import ru.quasavia.sdk.ICharge;
import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.business.connector.ConnectorException;
import ru.quasavia.sdk.business.connector.billing.BillingConnector;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.quasavia.sdk.utils.Logger;

public class ChargeTask extends AsyncTask implements ICharge {
    Activity activity;
    String publicId;
    LoadingDialog progressDialog;
    ChargeTaskListener listener;

    private String accountId;
    private String invoiceId;
    private String cardCryptogram;
    private String name;
    private double amount;
    private String currency;
    private String description;
    private String termUrl;
    private ChargeTask() { }

    public ChargeTask(Activity activity, String publicId, String accountId, String invoiceId,
            String cardCryptogram, String name, double amount, String currency, String description,
            String termUrl, ChargeTaskListener listener) {
        this.activity = activity;
        this.accountId = accountId;
        this.publicId = publicId;
        this.invoiceId = invoiceId;
        this.cardCryptogram = cardCryptogram;
        this.name = name;
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.termUrl = termUrl;
        this.listener = listener;
    }

    /**
     * Runs on the background thread. It returns null if authorize throws ConnectorException, and
     * handleResult reports that as "result is null".
     */
    protected BaseResponse charge(Object... objects) {
        BaseResponse result = null;
        try {
            BillingConnector connector = new BillingConnector();
            result = connector.authorize(activity, publicId, accountId, invoiceId, cardCryptogram, name, amount, currency, description);
        } catch (ConnectorException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleResult(BaseResponse result) {
        if (progressDialog != null) {
            progressDialog.hide();
        }
        Logger.log("ChargeTask.onPostExecute " + result);

        // Any non-null message counts as a failure, so a failed network check or an exception
        // caught in BillingConnector reaches listener.error with its text. With no listener, the
        // outcome is dropped.
        if (result == null || result.message != null) {
            if (listener != null) {
                listener.error(new BaseResponse(false, result != null ? result.message : "result is null"));
            }
            return;
        }

        // This check comes before the success flag. A CardsAuthResponse whose auth carries a paReq
        // needs the 3-D Secure step, so the outcome continues through ChargeTaskAuthCallback
        // instead of reaching the listener here.
        if (result instanceof CardsAuthResponse && ((CardsAuthResponse) result).auth != null
                && ((CardsAuthResponse) result).auth.paReq != null) {
            CardsAuthResponse response = (CardsAuthResponse) result;
            ThreeDsDialog.create(activity, response.auth.acsUrl,
                    String.valueOf(response.auth.transactionId),
                    response.auth.paReq,
                    termUrl,
                    new ChargeTaskAuthCallback(this)).show();
        } else if (result.success) {
            if (listener != null) {
                listener.success(result);
            }
        } else {
            if (listener != null) {
                listener.error(result);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return charge(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((BaseResponse) o);
    }

    @Override
    protected void onPreExecute() {
        Logger.log("ChargeTask.onPreExecute");
        // The dialog is shown only when the activity is a PaymentWidget that is not destroyed. Any
        // exception while showing it is ignored, so the request still runs.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(activity);
        }
        try {
            if (activity != null && activity instanceof PaymentWidget) {
                if (!((PaymentWidget) activity).isDestroyed) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void run(ChargeTaskListener listener) {
        this.listener = listener;
        execute();
    }
}
