package com.soltevio.eventapp.service.fourgsdto.response;

/**
 * A partner service; its page opens at websiteURL followed by the spot id.
 */
public class ThirdPartyService {
    private String name;
    private String imageURL;
    private String websiteURL;

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Used as a prefix: the spot id is appended with nothing in between.
     */
    public String getWebsiteURL() {
        return websiteURL;
    }
}
