/*
 * Lists the stages of an order, each with a string resource for its display label and a numeric id
 * from 0 to 7 in declaration order. Gson maps the server's status strings through SerializedName,
 * and TimeLineType.fromOrderStatus turns each stage into a timeline kind.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.dalvoto.R;

public enum OrderStatus {

    @SerializedName(value = "Created")
    Created(R.string.order_status_created_label, 0),

    @SerializedName(value = "WaitForProposal")
    WaitForProposal(R.string.order_status_waiting_proposal_label, 1),

    /**
     * The constant is spelled Cancelled, but the JSON value it matches is "Canceled".
     */
    @SerializedName(value = "Canceled")
    Cancelled(R.string.order_status_cancelled_label, 2),

    @SerializedName(value = "Accepted")
    Accepted(R.string.order_status_accepted_label, 3),

    @SerializedName(value = "Process")
    Process(R.string.order_status_process_label, 4),

    @SerializedName(value = "Done")
    Done(R.string.order_status_done_label, 5),

    @SerializedName(value = "Paid")
    Paid(R.string.order_status_paid_label, 6),

    @SerializedName(value = "Closed")
    Closed(R.string.order_status_closed_label, 7);

    private final int resId;
    /**
     * A numeric code for the stage; it matches the ordinal position, which runs from 0 to 7.
     */
    private final int id;

    OrderStatus(int resId, int id) {
        this.resId = resId;
        this.id = id;
    }

    public int getId() {

        return id;
    }

    public int getResId() {

        return resId;
    }
}
