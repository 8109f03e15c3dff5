package com.google.android.gms.common.api;

/** Stand-in for Play services' ApiException (checked), carrying its status code in the message. */
public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
