/*
 * Request body carrying a user identifier and an optional email for sending an activation mail.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

public class SendActivationMailRequest {

    String userFgsId;
    String email;


    public SendActivationMailRequest(String userFgsId){
        this.userFgsId = userFgsId;
    }

    /**
     * Leaves both fields null so the caller can fill them through the setters.
     */
    public SendActivationMailRequest(){
    }

    public String getUserFgsId() {
        return userFgsId;
    }

    public void setUserFgsId(String userFgsId) {
        this.userFgsId = userFgsId;
    }

    public String getMail() {
        return email;
    }

    public void setMail(String mail) {
        this.email = mail;
    }

    @Override
    public String toString() {
        // Prints only userFgsId; the email field is left out of the text.
        return "SendActivationMailRequest{" +
                "userFgsId='" + userFgsId + '\'' +
                '}';
    }
}
