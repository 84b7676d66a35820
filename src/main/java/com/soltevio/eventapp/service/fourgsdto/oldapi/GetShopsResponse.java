/*
 * Response wrapper holding the merchant's spots, with a getter and a toString that prints the
 * list.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

import java.util.ArrayList;

/**
 * The merchant's spots; each Spot reads its merc* keys itself.
 */
public class GetShopsResponse extends ResponseDTO {

    private ArrayList<Spot> spots;

    public ArrayList<Spot> getSpots() {
        // Returns the field itself, so changes made by callers alter this response.
        return spots;
    }

    @Override
    public String toString() {
        return "GetShopsResponse{" +
                "spots=" + spots +
                '}';
    }
}
