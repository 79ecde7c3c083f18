package com.facebook;

/* Stand-in for the Facebook SDK's FacebookRequestError (facebook-core): a Graph error's type and exception. */
public class FacebookRequestError {
    private final String errorType;
    private final FacebookException exception;

    FacebookRequestError(String errorType, String message) {
        this.errorType = errorType;
        this.exception = new FacebookException(message);
    }

    public String getErrorType() {
        return errorType;
    }

    public FacebookException getException() {
        return exception;
    }
}
