package com.soltevio.eventapp.service.entity;

import java.util.ArrayList;

/**
 * Activation of a point of sale on this device; the pointOfSale link ends with the point of sale
 * id.
 */
public class PointsOfSaleActivations {
    /**
     * The activation state as sent, kept as text.
     */
    private String state;
    /**
     * The pointOfSale link is read from here to get the point of sale id.
     */
    private ArrayList<Link> links;

    public String getState() {
        return state;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }
}
