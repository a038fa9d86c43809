/*
 * Final outcome callbacks of a charge: success, error, or cancellation.
 */
package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

public interface ChargeTaskListener {
    void success(BaseResponse response);

    void error(BaseResponse response);

    void cancel();
}
