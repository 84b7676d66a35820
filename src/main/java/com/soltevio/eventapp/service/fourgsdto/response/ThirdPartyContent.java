/*
 * Describes a third-party service entry: the service, its activation state as a string, and an
 * array of links.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class ThirdPartyContent {

    private ThirdPartyService thirdPartyService;
    private String activationState;
    /**
     * C-style array declaration, the same as Links[] links; it is null until set.
     */
    private Links links[];

    public ThirdPartyService getThirdPartyService() {
        return thirdPartyService;
    }

    public void setThirdPartyService(ThirdPartyService thirdPartyService) {
        this.thirdPartyService = thirdPartyService;
    }

    public String getActivationState() {
        return activationState;
    }

    public void setActivationState(String activationState) {
        this.activationState = activationState;
    }

    public Links[] getLinks() {
        return links;
    }

    /**
     * Stores the passed array itself, so later changes the caller makes to it show through
     * getLinks().
     */
    public void setLinks(Links[] links) {
        this.links = links;
    }
}
