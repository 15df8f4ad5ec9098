/*
 * Declares an empty event class carrying no fields or methods.
 */
package com.cyvovan.locator.event;

public class RegisterEvent {
}
