package com.soltevio.eventapp.service.entity;

/**
 * A link of a resource: rel names the relation, href ends with the id of the target.
 */
public class Link {
    /**
     * No setters; both values come only from the parsed payload.
     */
    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
