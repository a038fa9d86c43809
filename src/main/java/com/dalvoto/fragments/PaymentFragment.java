/*
 * Holds the BillingInfo that onCreate reads from the fragment arguments under
 * "PaymentActivity:BILLING_INFO", and exposes it through getBillingInfo. finishPayment forwards
 * completion to whatever listener was set with setPaymentListener. Arguments must be attached
 * before onCreate, since getArguments() is dereferenced without a check.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoto.model.BillingInfo;

public class PaymentFragment extends AbstractAppFragment {
    private OnPaymentCompleteListaner paymentListener;
    private BillingInfo billingInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingInfo = (BillingInfo) getArguments().getSerializable("PaymentActivity:BILLING_INFO");
    }

    /*=================================
                Helpers
    ===================================*/
    protected BillingInfo getBillingInfo() {
        return billingInfo;
    }

    protected void finishPayment() {
        // With no listener set, finishing a payment does nothing.
        if (paymentListener != null) {
            paymentListener.onPaymentComplete();
        }
    }

    /*=================================
                Public methods
    ===================================*/
    public void setPaymentListener(OnPaymentCompleteListaner paymentListener) {
        this.paymentListener = paymentListener;
    }

    /*=================================
               Listeners
    ===================================*/
    public interface OnPaymentCompleteListaner {
        void onPaymentComplete();
    }
}
