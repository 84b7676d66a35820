package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * Page of the offers the user has already taken.
 */
public class OffersForUserResponse extends pagesDTO {
    private List<Content> content;
    /**
     * Count as stated by the response for this page; it is not derived from content.
     */
    private int numberOfElements;

    public List<Content> getContent() {
        return content;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }
}
