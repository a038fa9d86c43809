/*
 * Reply carrying a list of help page contents for the request it answers. The constructor takes
 * the list first and the request second, and keeps the list by reference.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.HelpPageContent;

import java.util.List;

public class OnHelpContent extends RespondEvent {

    private List<HelpPageContent> response;

    public OnHelpContent(List<HelpPageContent> content, RequestEvent event) {
        super(event);
        this.response = content;
    }

    public List<HelpPageContent> getResponse() {
        return response;
    }

}
