/*
 * One page of point-of-sale activation records, with the last-page flag inherited from pagesDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;

import java.util.ArrayList;

public class PointOfSaleActivationsResponse extends pagesDTO {
    /**
     * The content key is pinned by the annotation, so the field can be renamed without changing
     * which JSON key it reads.
     */
    @SerializedName("content")
    private ArrayList<PointsOfSaleActivations> content;

    public PointOfSaleActivationsResponse() {
    }


    public ArrayList<PointsOfSaleActivations> getContent() {
        return content;
    }

    public void setContent(ArrayList<PointsOfSaleActivations> content) {
        this.content = content;
    }
}
