/*
 * Lists the kinds of timeline entry, each with a priority. ODB_ERROR has 100, every order kind has
 * 1 and FAB_EMPTY has -1. fromOrderStatus picks the order kind that matches a status.
 */
package com.dalvoto.model;

public enum TimeLineType {
    ODB_ERROR(100), ORDER_CREATED(1),
    ORDER_DONE(1), ORDER_PAID(1),
    ORDER_PROCESS(1), ORDER_WAIT(1), ORDER_CLOSED(1),
    ORDER_ACCEPTED(1), ORDER_CANCELLED(1),
    FAB_EMPTY(-1);
    /**
     * Package-private and not final, so code in this package can change a constant's priority.
     */
    int priority;

    TimeLineType(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Has one case for each of the eight OrderStatus constants, so no current status reaches the
     * FAB_EMPTY default. A null status makes the switch throw NullPointerException, so callers
     * must pass a value.
     */
    public static TimeLineType fromOrderStatus(OrderStatus orderStatus) {
        TimeLineType timeLineType;
        switch (orderStatus) {
            case Created:
                timeLineType = ORDER_CREATED;
                break;
            case WaitForProposal:
                timeLineType = ORDER_WAIT;
                break;
            case Cancelled:
                timeLineType = ORDER_CANCELLED;
                break;
            case Accepted:
                timeLineType = ORDER_ACCEPTED;
                break;
            case Process:
                timeLineType = ORDER_PROCESS;
                break;
            case Done:
                timeLineType = ORDER_DONE;
                break;
            case Paid:
                timeLineType = ORDER_PAID;
                break;
            case Closed:
                timeLineType = ORDER_CLOSED;
                break;
            default:
                timeLineType = FAB_EMPTY;
                break;
        }
        return timeLineType;
    }
}
