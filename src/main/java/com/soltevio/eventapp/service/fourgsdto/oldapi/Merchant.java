package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

/**
 * The merchant of the current token; id is the merchant id stored after login.
 */
public class Merchant extends ResponseDTO {

    /**
     * A long id; this class shares its name with entity.Merchant but is a separate type.
     */
    private long id;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Merchant{" +
                "id=" + id +
                '}';
    }
}
