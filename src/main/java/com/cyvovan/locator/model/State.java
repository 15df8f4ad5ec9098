/*
 * Six request and response states; Friend stores their names and parcels ordinals.
 */
package com.cyvovan.locator.model;

public enum State {

    REQUEST_DELIVERED, REQUEST_SEND, REQUEST_NOT_SEND, REQUEST_NOT_DELIVERED, RESPONSE_DENIED, RESPONSE_SUCCESS
}
