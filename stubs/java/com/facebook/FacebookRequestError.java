// Stand-in for the Facebook Android SDK's FacebookRequestError.
package com.facebook;

public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * The SDK's toString lists status code and error fields instead.
     */
    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
