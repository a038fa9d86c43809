/*
 * Feeds ThreeDsDialog outcomes back into the ChargeTask that opened it. Errors reach its listener
 * as a failed BaseResponse carrying only the description. Results start a PayConfirmTask with
 * publicId, transactionId and paRes, in that order.
 */
package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

class ChargeTaskAuthCallback implements AuthCallback {
    final ChargeTask chargeTask;

    ChargeTaskAuthCallback(ChargeTask chargeTask) {
        this.chargeTask = chargeTask;
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        if (chargeTask.listener != null) {
            chargeTask.listener.error(new BaseResponse(false,
                    "AuthorizationFailed: " + description));
        }
    }

    @Override
    public void onResult(String transactionId, String paRes) {
        new PayConfirmTask(chargeTask).execute(new String[]{chargeTask.publicId, transactionId, paRes});
    }
}
