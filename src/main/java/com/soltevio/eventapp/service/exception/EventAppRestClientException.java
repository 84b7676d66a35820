/*
 * Base checked exception for failed REST calls; it copies the HTTP status, reason and URL from a
 * RetrofitError's response and parses the error body as a ResponseDTO, and the subclasses only
 * pass these through.
 */
package com.soltevio.eventapp.service.exception;

import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

import retrofit.RetrofitError;

public class EventAppRestClientException extends Exception {

    private int httpStatus;
    private String URLCalled;
    private String reason;
    private ResponseDTO body;

    /**
     * No RetrofitError here, so getBody returns null and getHttpStatus returns 0.
     */
    public EventAppRestClientException(String message) {
        super(message);
    }

    public EventAppRestClientException(String message, RetrofitError error) {
        super(message);
        // Without a response, status stays 0 and reason and URL stay null; any exception, even
        // from a null error, swaps the body for an empty ResponseDTO.
        try{
            if(error.getResponse() != null){
                this.reason = error.getResponse().getReason();
                this.httpStatus = error.getResponse().getStatus();
                this.URLCalled = error.getResponse().getUrl();
            }
            this.body = (ResponseDTO)error.getBodyAs(ResponseDTO.class);

        } catch (Exception e){
            this.body = new ResponseDTO();
        }
    }

    public ResponseDTO getBody() {
        return body;
    }

    public String getReason() {
        return reason;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getURLCalled() {
        return URLCalled;
    }
}
