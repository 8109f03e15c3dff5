package com.linecorp.linesdk;

/** Stand-in for the LINE SDK's API response: data on success, an error otherwise. */
public class LineApiResponse<R> {
    private final R responseData;
    /**
     * Kept but not exposed: unlike the SDK, no getErrorData or response code.
     */
    private final LineApiError errorData;

    private LineApiResponse(R responseData, LineApiError errorData) {
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiError errorData) {
        return new LineApiResponse<>(null, errorData);
    }

    public boolean isSuccess() {
        return errorData == null;
    }

    public R getResponseData() {
        return responseData;
    }
}
