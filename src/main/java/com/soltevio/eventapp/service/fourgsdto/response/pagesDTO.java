/*
 * Base for paged responses, holding the last-page flag.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.google.gson.annotations.SerializedName;

public class pagesDTO {
    /**
     * Maps the JSON key last onto lastPage, so subclasses read it through isLastPage().
     */
    @SerializedName("last")
    private boolean lastPage;

    public pagesDTO() {
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
