/*
 * Read-only holder for one offer as parsed from the API, with every number kept as a string, so
 * callers must parse value and the limits themselves.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * One redeemable offer. Numbers come as strings; ofrLimit (stock) and ofrLimitPerUser are null
 * when unlimited.
 */
public class OfferContent {
    private String pk;
    private String title;
    private String description;
    private String image;
    private String value;
    private String ofrLimit;
    private String ofrLimitPerUser;
    private Unit unit;
    private List<Links> links;

    public String getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }

    /**
     * Parsing a null limit would fail, so test for null before converting it.
     */
    public String getOfrLimit() {
        return ofrLimit;
    }

    public String getOfrLimitPerUser() {
        return ofrLimitPerUser;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Holds the offer's links, among them the self link that a taken offer's Content points to.
     */
    public List<Links> getLinks() {
        return links;
    }
}
