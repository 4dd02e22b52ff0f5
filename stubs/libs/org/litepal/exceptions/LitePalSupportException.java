/*
 * Stand-in for LitePal's LitePalSupportException (LitePal is not served by any registry here),
 * written from the app's callers, which catch it around LitePal queries.
 */
package org.litepal.exceptions;

/**
 * Thrown when a LitePal operation fails in the database or while mapping a model.
 */
public class LitePalSupportException extends RuntimeException {

    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
