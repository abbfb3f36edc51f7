// Stand-in for Facebook Audience Network's com.facebook.ads.AdError.
package com.facebook.ads;

/**
 * Drops the error code, which Facebook's AdError keeps and returns from getErrorCode.
 */
public class AdError {
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
