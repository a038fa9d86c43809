/*
 * Base for timeline entries built around one order, which it hands unchanged to the wrapper.
 */
package com.dalvoto.customview.timeline;

import com.dalvoto.model.OrderInfo;

public abstract class AbstractOrderTimeLine extends TimeLineWrapper<OrderInfo> {

    public AbstractOrderTimeLine(OrderInfo info) {
        super(info);
    }
}
