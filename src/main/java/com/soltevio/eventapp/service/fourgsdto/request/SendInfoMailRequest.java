package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Mail sent on behalf of the merchant, e.g. a card order.
 */
public class SendInfoMailRequest {
    /**
     * The merchant id is an int here, unlike the long ids in other requests.
     */
    int mercFgsId;
    String from;
    String to;
    String subject;
    String body;

    public SendInfoMailRequest(int mercFgsId, String from, String to, String subject, String body) {
        this.mercFgsId = mercFgsId;
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }
}
