package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * An offer taken by the user; its "offer" link is the self link of that offer.
 */
public class Content {
    /**
     * The offer link is picked from this list by its rel.
     */
    private List<Links> links;

    public List<Links> getLinks() {
        return links;
    }
}
