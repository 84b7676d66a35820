/*
 * One page of loyalty gifts; the last-page flag comes from pagesDTO and the gifts sit in content.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.soltevio.eventapp.service.entity.LoyaltyGiftResponse;

import java.util.ArrayList;

public class GetLoyaltyGiftsResponse extends pagesDTO {
    /**
     * Stays null until it is set or filled from the response data.
     */
    private ArrayList<LoyaltyGiftResponse> content;

    public GetLoyaltyGiftsResponse() {
    }

    public ArrayList<LoyaltyGiftResponse> getContent() {
        return content;
    }

    public void setContent(ArrayList<LoyaltyGiftResponse> content) {
        this.content = content;
    }
}
