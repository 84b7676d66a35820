/*
 * Read-only holder for one page of redeemable offers: its offer entries and their count, beside
 * the paging fields of pagesDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * Page of offers the user can redeem.
 */
public class OfferResponse extends pagesDTO {
    private List<OfferContent> content;
    private int numberOfElements;

    public List<OfferContent> getContent() {
        return content;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }
}
