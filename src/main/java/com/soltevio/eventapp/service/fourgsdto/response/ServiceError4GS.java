package com.soltevio.eventapp.service.fourgsdto.response;

import java.util.List;

/**
 * Error carried by a response; only the first message is shown.
 */
public class ServiceError4GS {

    private int code;
    private List<String> messages;

    /**
     * An error built here has no messages, so getMessages returns null.
     */
    public ServiceError4GS(int code) {
        this.code = code;
    }

    public List<String> getMessages() {
        return messages;
    }
}
