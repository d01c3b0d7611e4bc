// Stand-in for the in-app billing helper's IabResult, which can't be had here: a response code
// (0 is success) and a message.
package com.IabUtils;

public class IabResult {

    public static final int OK = 0;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
