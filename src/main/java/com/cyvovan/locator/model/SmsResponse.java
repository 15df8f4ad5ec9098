package com.cyvovan.locator.model;

import java.io.Serializable;

/**
 * The body of an answer SMS: a location with RESPONSE_SUCCESS, or RESPONSE_DENIED alone.
 */
public class SmsResponse implements Serializable {

    private double lat;
    private double lon;
    private State status;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public State getStatus() {
        return status;
    }

    public void setStatus(State status) {
        this.status = status;
    }
}
