package com.linecorp.linesdk;

/** Stand-in for the LINE SDK's response codes. */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
