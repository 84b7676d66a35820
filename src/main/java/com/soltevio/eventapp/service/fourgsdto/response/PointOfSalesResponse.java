package com.soltevio.eventapp.service.fourgsdto.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Page of points of sale of a shop.
 */
public class PointOfSalesResponse extends pagesDTO {
    /**
     * Keeps the JSON key "content" bound to this field even if the field is renamed.
     */
    @SerializedName("content")
    private ArrayList<SaleResponse> content;

    public ArrayList<SaleResponse> getContent() {
        return content;
    }
}
