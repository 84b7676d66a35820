/*
 * Request body whose only field is the e-mail, set by setEmail.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

public class UpdateUserDetailsRequest {

    String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
