/*
 * Reply carrying one boolean flag. The false initializer is always overwritten by the constructor
 * argument.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class PayConfirmRespondEvent extends RespondEvent{

    private boolean isTrue = false;

    public PayConfirmRespondEvent(RequestEvent ev, boolean flag) {
        super(ev);
        this.isTrue = flag;
    }

    public boolean isTrue() {
        return isTrue;
    }

}
