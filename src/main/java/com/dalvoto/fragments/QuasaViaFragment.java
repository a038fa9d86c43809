/*
 * Runs a card payment screen for the billing item that getBillingInfo supplies: it shows the
 * description and price and checks the card number, expiry, CVV and holder name. It builds a card
 * cryptogram with CardFactory and the item's public id, then posts a cloud payment request on the
 * event bus. The response event picks one of four panels (form, success, error, retry), and the
 * single main button's label and click action are replaced each time to match. A response that
 * needs 3-D Secure opens a D3SDialog, and its completion posts a follow-up request with the
 * transaction id and PaRes.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.api.events.request.On3DSRequestEvent;
import com.dalvoto.api.events.request.OnCloudPaymentRequest;
import com.dalvoto.api.events.respond.OnCloudPaymentRespondEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.quasavia.CloudPaymentErrorResponse;
import com.dalvoto.model.quasavia.CloudPaymentRequestInfo;
import com.dalvoto.model.quasavia.CloudPaymentResponse;
import com.dalvoto.model.quasavia.QuasaViaIncorrectResponse;
import com.dalvoto.model.quasavia.QuasaViaSecureResponse;
import com.dalvoto.utils.PricesUtilities;

import eu.livotov.labs.android.d3s.D3SDialog;

import java.util.Calendar;

import ru.quasavia.sdk.CardFactory;
import ru.quasavia.sdk.ICard;

public class QuasaViaFragment extends PaymentFragment {

    private EditText cardET;
    private EditText expiredET;
    private EditText cvvET;
    private EditText nameET;
    private TextView mainBtnTV;

    /**
     * Only one of these four panels is visible at a time, because every show method hides the
     * other three.
     */
    private View contentScroll;
    private View successLinear;
    private View errorLinear;
    private View retryLinear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cloud_payments_fr, container, false);

        TextView description = (TextView) root.findViewById(R.id.description);
        TextView price = (TextView) root.findViewById(R.id.price);
        cardET = (EditText) root.findViewById(R.id.cardEditText);
        expiredET = (EditText) root.findViewById(R.id.expireEditText);
        cvvET = (EditText) root.findViewById(R.id.cvvEditText);
        nameET = (EditText) root.findViewById(R.id.nameEditText);
        mainBtnTV = (TextView) root.findViewById(R.id.mainButton);

        contentScroll = root.findViewById(R.id.contentScroll);
        successLinear = root.findViewById(R.id.successLinearLayout);
        errorLinear = root.findViewById(R.id.errorLinearLayout);
        retryLinear = root.findViewById(R.id.retryLinearLayout);

        description.setText(getBillingInfo().getDescription());
        price.setText(PricesUtilities.convertPriceToString(getBillingInfo().getPrice()));

        // The screen opens on the form, with the main button set to pay.
        showContent();

        return root;
    }

    /**
     * After a successful payment the main button calls finishPayment.
     */
    private void showSuccessLinear() {
        contentScroll.setVisibility(View.GONE);
        errorLinear.setVisibility(View.GONE);
        retryLinear.setVisibility(View.GONE);
        successLinear.setVisibility(View.VISIBLE);
        mainBtnTV.setText(R.string.text_cloud_payments_fr_next);
        mainBtnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPayment();
            }
        });

    }

    /**
     * Shows the error panel; its retry button returns to the form, where the previously typed card
     * fields are still in place.
     */
    private void showErrorLinear(String error) {
        contentScroll.setVisibility(View.GONE);
        retryLinear.setVisibility(View.GONE);
        successLinear.setVisibility(View.GONE);
        errorLinear.setVisibility(View.VISIBLE);
        TextView errorTV = (TextView) errorLinear.findViewById(R.id.errorText);
        errorTV.setText(error);
        mainBtnTV.setText(R.string.text_cloud_payments_fr_retry);
        mainBtnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContent();
            }
        });
    }

    /**
     * Like showErrorLinear, but used for a bad request, with its own panel and text view.
     */
    private void showRetryLinear(String error) {
        contentScroll.setVisibility(View.GONE);
        successLinear.setVisibility(View.GONE);
        errorLinear.setVisibility(View.GONE);
        retryLinear.setVisibility(View.VISIBLE);
        TextView retryTV = (TextView) retryLinear.findViewById(R.id.retryText);
        retryTV.setText(error);
        mainBtnTV.setText(R.string.text_cloud_payments_fr_retry);
        mainBtnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContent();
            }
        });
    }

    private void showContent() {
        successLinear.setVisibility(View.GONE);
        errorLinear.setVisibility(View.GONE);
        retryLinear.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        mainBtnTV.setText(R.string.text_cloud_payments_fr_pay);
        mainBtnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPayment();
            }
        });
    }

    /**
     * Digits are extracted first, so input like "4111 1111-1111 1111" is accepted. Checks run in
     * order and stop at the first failure, which is shown on that field: at least 16 card digits,
     * exactly four expiry digits in MMYY form (for example "12/27" becomes "1227", month 12, year
     * 27), at least three CVV digits, and a non-empty name. If the SDK rejects the number, a toast
     * is shown and nothing is posted.
     */
    private void launchPayment() {
        String card = cardET.getText().toString().replaceAll("[^\\d]", "");
        if (card.length() < 16) {
            cardET.setError("Incorrect card number");
            return;
        }

        String date = expiredET.getText().toString().replaceAll("[^\\d]", "");
        if (date.length() != 4) {
            expiredET.setError("Incorrect expire date");
            return;
        }

        int endMonth = Integer.parseInt(date.substring(0, 2));
        if (endMonth < 1 || endMonth > 12) {
            expiredET.setError("Incorrect expire date");
            return;
        }
        int endYear = Integer.parseInt(date.substring(2));
        if (!checkExpireDate(endMonth, endYear)) {
            expiredET.setError("Expired validity period");
            return;
        }

        String cvv = cvvET.getText().toString().replaceAll("[^\\d]", "");
        if (cvv.length() < 3) {
            cvvET.setError("Incorrect CVC/CVV");
            return;
        }

        String name = nameET.getText().toString();
        if(name.isEmpty()) {
            nameET.setError("Incorrect cardholder name");
            return;
        }

        // The card factory receives the digits-only MMYY string, not the text as typed.
        ICard iCard = CardFactory.create(card, date, cvv);
        boolean isValid = iCard.isValidNumber();
        if (!isValid) {
            Toast.makeText(getActivity(), "CardNumber is not valid", Toast.LENGTH_SHORT).show();
        } else {
            CloudPaymentRequestInfo info = new CloudPaymentRequestInfo();
            info.setAccountId(getBillingInfo().getAccountId());
            info.setAmount(getBillingInfo().getAmount());
            info.setCardCryptogramPacket(iCard.cardCryptogram(getBillingInfo().getPublicId()));
            info.setCurrency(getBillingInfo().getCurrency());
            info.setDescription(getBillingInfo().getDescription());
            info.setInvoiceId(getBillingInfo().getInvoiceId());
            info.setName(name);
            OnCloudPaymentRequest event = new OnCloudPaymentRequest(105L, info, getBillingInfo().getPublicId(), getBillingInfo().getPassword());
            eventBus.post(event);
        }

    }

    /**
     * Compares the two-digit year with the current year minus 2000. Calendar.MONTH is zero-based,
     * hence endMonth - 1. If the current year gives 25 and MONTH is 2, then 03/25 passes (2 <= 2),
     * 02/25 fails (2 <= 1 is false), and any year from 26 up passes.
     */
    private boolean checkExpireDate(int endMonth, int endYear) {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR) - 2000;
        return thisYear < endYear || (thisYear == endYear && calendar.get(Calendar.MONTH) <= endMonth - 1);
    }

    /**
     * Each response type is cast to its matching subtype. Success sets the timeline-update flag
     * and shows the success panel. A bad request shows its message on the retry panel. An error
     * shows its reason on the error panel.
     */
    @Subscribe
    public void onCloudPaymentResult(OnCloudPaymentRespondEvent event) {
        CloudPaymentResponse response = event.getResponse();
        switch (response.getType()) {
            case SUCCESS: {
                Log.d("QuasaVia", "SUCCESS");
                UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
                showSuccessLinear();
                break;
            }
            case BAD_REQUEST: {
                QuasaViaIncorrectResponse res = (QuasaViaIncorrectResponse) response;
                Log.e("QuasaVia", "BAD REQUEST " + res.getMessage());
                showRetryLinear(res.getMessage());
                break;
            }
            case ERROR: {
                CloudPaymentErrorResponse errorResponse = (CloudPaymentErrorResponse) response;
                Log.e("QuasaVia", "ERROR " + errorResponse.getStatusCode() + " " + errorResponse.getReason());
                showErrorLinear(errorResponse.getReason());
                break;
            }
            case GO_TO_SECURE: {
                QuasaViaSecureResponse secureResult = (QuasaViaSecureResponse) response;
                Log.d("QuasaVia", "SECURE acsUrl " + secureResult.getAcsUrl());
                Log.d("QuasaVia", "SECURE transactionId " + secureResult.getTransactionId());
                Log.d("QuasaVia", "SECURE paReq " + secureResult.getPaReq());
                Log.d("QuasaVia", "SECURE url " + "http://payments.example/");
                // The dialog gets the ACS URL, the transaction id, the PaReq and a fixed return
                // address; its result comes back through secureListener.
                D3SDialog dialog = D3SDialog.newInstance(
                        secureResult.getAcsUrl(),
                        secureResult.getTransactionId(),
                        secureResult.getPaReq(),
                        "http://payments.example/",
                        secureListener);

                dialog.showDialogAndAuthenticate(getActivity());
                break;
            }
        }
    }

    /**
     * On completion, md is parsed as an integer and posted with paRes as a 3-D Secure request. On
     * failure the error is only logged, and the form stays as it was.
     */
    D3SDialog.D3SDialogListener secureListener = new D3SDialog.D3SDialogListener() {
        @Override
        public void onAuthorizationCompleted(String md, String paRes) {
            Log.d("QuasaVia","Success " + md + " " + paRes);
            On3DSRequestEvent event = new On3DSRequestEvent(106L, Integer.parseInt(md), paRes);
            eventBus.post(event);
        }

        @Override
        public void onAuthorizationFailed(int webViewErrorCode,
                                          String webViewErrorDescription,
                                          String webViewFailedUrl)
        {
            Log.e("QuasaVia","Error " + webViewErrorDescription);
        }
    };

}
