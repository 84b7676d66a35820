package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Request body for linking a new card code to a user at a shop; userFgsId may be null.
 */
public class LinkNewCardToNewUserRequest {
    String code;
    String userFgsId;
    /**
     * merchantId is a long here, while other requests carry ids as strings.
     */
    long merchantId;

    public LinkNewCardToNewUserRequest(String code, String userFgsId, long merchantId) {
        this.code = code;
        this.userFgsId = userFgsId;
        this.merchantId = merchantId;
    }
}
