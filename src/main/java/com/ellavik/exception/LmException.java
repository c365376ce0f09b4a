package com.ellavik.exception;

/**
 * The unchecked exception of the licence manager, thrown when a connection or a licence
 * operation fails.
 */
public class LmException extends RuntimeException {

    public LmException(String message) {
        super(message);
    }
}
