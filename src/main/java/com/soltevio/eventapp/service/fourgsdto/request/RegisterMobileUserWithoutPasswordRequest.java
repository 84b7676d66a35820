/*
 * Request body for registering a mobile user by email alone.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

import java.util.Locale;

public class RegisterMobileUserWithoutPasswordRequest {

    String email;
    String language;

    public RegisterMobileUserWithoutPasswordRequest(String mail) {
        this.email = mail;
        // The language comes from the device's default locale at construction time and has no
        // setter.
        language = Locale.getDefault().getLanguage();
    }

    public String getMail() {
        return email;
    }

    public void setMail(String mail) {
        this.email = mail;
    }
}
