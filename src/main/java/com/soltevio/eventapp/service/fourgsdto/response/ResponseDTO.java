/*
 * Base for responses that may carry a ServiceError4GS; subclasses inherit the error field and its
 * accessors.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class ResponseDTO {

    private ServiceError4GS error;

    public ResponseDTO(ServiceError4GS error) {
        this.error = error;
    }

    /**
     * Leaves error null; subclass constructors that call super() implicitly start without an
     * error.
     */
    public ResponseDTO() {
    }

    /**
     * Get error from response
     *
     * @return error
     */
    public ServiceError4GS getError() {
        return error;
    }

    public void setError(ServiceError4GS error) {
        this.error = error;
    }

}
