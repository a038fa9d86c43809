/*
 * Request event carrying a search string under the request code handed to RequestEvent, stored
 * without any check.
 */
package com.dalvoto.api.events.request;

public class SearchRequestEvent extends RequestEvent{

    private String searchString;

    public SearchRequestEvent(long requestCode,String searchString) {
        super(requestCode);
        this.searchString = searchString;
    }

    public String getSearchString() {
        return searchString;
    }

}
