/*
 * Result of registering a mobile user by email: a user identifier, details of a user matched by
 * that email (id and active flag), and the error inherited from ResponseDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class RegisterMobileUserWithoutPasswordResponse extends ResponseDTO{

    String userFgsId;
    /**
     * Boxed Integer and Boolean stay null after the one-argument constructor, which lets callers
     * tell a missing match from id 0 or false.
     */
    Integer matchingUserByEmailUserId;
    Boolean matchingUserByEmailIsActive;

    public RegisterMobileUserWithoutPasswordResponse(String userFgsId){
        this.userFgsId = userFgsId;
    }

    /**
     * Takes an int that is boxed into the Integer field, so this constructor never leaves the id
     * null; isActive may still be null.
     */
    public RegisterMobileUserWithoutPasswordResponse(String userFgsId, int userId, Boolean isActive){
        this.userFgsId = userFgsId;
        this.matchingUserByEmailUserId = userId;
        this.matchingUserByEmailIsActive = isActive;
    }


    public String getUserFgsId() {
        return userFgsId;
    }

    public void setUserFgsId(String userFgsId) {
        this.userFgsId = userFgsId;
    }

    public Integer getMatchingUserByEmailUserId() {
        return matchingUserByEmailUserId;
    }

    public void setMatchingUserByEmailUserId(Integer matchingUserByEmailUserId) {
        this.matchingUserByEmailUserId = matchingUserByEmailUserId;
    }

    public Boolean getMatchingUserByEmailIsActive() {
        return matchingUserByEmailIsActive;
    }

    public void setMatchingUserByEmailIsActive(Boolean matchingUserByEmailIsActive) {
        this.matchingUserByEmailIsActive = matchingUserByEmailIsActive;
    }
}
