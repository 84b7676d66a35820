/*
 * Result of updating user details: an optional error plus the id and active flag of a user matched
 * by email.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class UpdateUserDetailsResponse extends ResponseDTO{

    /**
     * Primitive int, unlike the Integer in the registration response, so it cannot be null and
     * defaults to 0.
     */
    int matchingUserByEmailUserId;
    Boolean matchingUserByEmailIsActive;

    /**
     * Passes the error to ResponseDTO; the two-argument constructor below leaves error null.
     */
    public UpdateUserDetailsResponse(ServiceError4GS error, int userId, Boolean isActive){
        super(error);
        this.matchingUserByEmailUserId = userId;
        this.matchingUserByEmailIsActive = isActive;
    }

    public UpdateUserDetailsResponse(int userId, Boolean isActive){
        this.matchingUserByEmailUserId = userId;
        this.matchingUserByEmailIsActive = isActive;
    }

    public int getMatchingUserByEmailUserId() {
        return matchingUserByEmailUserId;
    }

    public void setMatchingUserByEmailUserId(int matchingUserByEmailUserId) {
        this.matchingUserByEmailUserId = matchingUserByEmailUserId;
    }

    public Boolean getMatchingUserByEmailIsActive() {
        return matchingUserByEmailIsActive;
    }

    public void setMatchingUserByEmailIsActive(Boolean matchingUserByEmailIsActive) {
        this.matchingUserByEmailIsActive = matchingUserByEmailIsActive;
    }
}
