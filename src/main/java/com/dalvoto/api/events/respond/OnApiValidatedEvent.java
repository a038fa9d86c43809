/*
 * Reply carrying an ApiInfo for the request it answers. Its constructor takes the content first
 * and the request second, the reverse of most sibling replies.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.ApiInfo;

public class OnApiValidatedEvent extends RespondEvent {
    private ApiInfo response;

    public OnApiValidatedEvent(ApiInfo content, RequestEvent event) {
        super(event);
        this.response = content;
    }

    public ApiInfo getResponse() {
        return response;
    }

}
