/*
 * Requests info for a list of code strings; the list is stored and returned by reference, so
 * caller edits show through.
 */
package com.dalvoto.api.events.request;

import java.util.List;

/**
 * Event for query codes info.
 */
public class OnGetOBDIssuesByCodesEvent extends RequestEvent {

    private List<String> codes;

    public OnGetOBDIssuesByCodesEvent(long requestCode, List<String> codes) {
        super(requestCode);
        this.codes = codes;
    }

    public List<String> getCodes() {
        return codes;
    }

}
