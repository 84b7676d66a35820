/*
 * Carries a card code, and optionally a user identifier, as the body of a request that links a
 * card to a user; it has plain fields with getters and setters.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

public class LinkCardToExistingUserRequest {
    String code;
    String userFgsId;

    /**
     * Leaves userFgsId null; use the two-argument constructor when the user identifier is known.
     */
    public LinkCardToExistingUserRequest(String code){
        this.code = code;
    }

    public LinkCardToExistingUserRequest(String code, String userFgsId){
        this.code = code;
        this.userFgsId = userFgsId;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUserFgsId() {
        return userFgsId;
    }

    public void setUserFgsId(String userFgsId) {
        this.userFgsId = userFgsId;
    }
}
