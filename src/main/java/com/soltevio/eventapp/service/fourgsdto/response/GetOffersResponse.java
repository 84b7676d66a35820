/*
 * A page of offers with public fields: a last-page flag and a list of nested Offer records.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.ArrayList;

public class GetOffersResponse
{
    public boolean last;

    public ArrayList<Offer> content;

    /**
     * Static nested class, so Offer instances can be made without an outer GetOffersResponse.
     */
    public static class Offer
    {
        public long pk;
        public String title;
        public String description;
        public double value;
        public String state;
        public Unit  unit;
        public long counter;
        public String image;
    }
}
