// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. Why an ad did not load.
package com.facebook.ads;

public class AdError {
    /** The code of a load without a placement id. */
    public static final int INVALID_REQUEST_CODE = 1;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
