package com.digits.sdk.android;

/**
 * Stand-in for the Digits error, with its error code.
 */
public class DigitsException extends RuntimeException {

    private final int errorCode;

    public DigitsException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
