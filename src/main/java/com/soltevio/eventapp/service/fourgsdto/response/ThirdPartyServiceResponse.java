/*
 * Read-only holder for one page of third-party service activations, adding to the paging fields of
 * pagesDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * Page of the merchant's third-party service activations.
 */
public class ThirdPartyServiceResponse extends pagesDTO {
    private List<ThirdPartyContent> content;
    /**
     * Counts entries over all pages, whereas numberOfElements counts only those in content.
     */
    private long totalElements;
    private int numberOfElements;

    public List<ThirdPartyContent> getContent() {
        return content;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }
}
