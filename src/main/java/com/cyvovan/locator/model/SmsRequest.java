package com.cyvovan.locator.model;

/**
 * The body of a location request SMS. Its JSON, {"type":"locator_request"}, tells it apart from
 * an answer (SmsResponse, which has a status) and from any other SMS.
 */
public class SmsRequest {

    public static final String TYPE = "locator_request";

    private String type = TYPE;

    public boolean isRequest() {
        return TYPE.equals(type);
    }
}
