/*
 * Three availability modes; Friend's status column defaults to ALWAYS.
 */
package com.cyvovan.locator.model;

public enum Status {

    ALWAYS, INTERVAL, REQUEST
}
