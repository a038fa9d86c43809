/*
 * Car class search scoped to one brand id and a search string; it extends RequestEvent directly,
 * so it stores the string itself rather than through SearchRequestEvent.
 */
package com.dalvoto.api.events.request;

public class OnCarClassesSearchEvent extends RequestEvent {

    private final String brandId;
    private final String searchString;

    public OnCarClassesSearchEvent(long requestCode, String brandId, String searchString) {
        super(requestCode);
        this.brandId = brandId;
        this.searchString = searchString;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getSearchString() {
        return searchString;
    }
}
