package jp.co.valvilio.api.rae.idinformation;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Exception thrown when IdInformation returns error code.
 */

public class IdInformationException extends VolleyError {
    private final String mErrorCode;
    private final String mErrorMessage;

    private final Request<?> mRequest;

    /**
     * Constructs an IdInformationException.
     * @param errorCode The error code.
     * @param errorMessage The error message.
     */
    public IdInformationException(String errorCode,
                                  String errorMessage) {
        // Used when there is no request, network response or cause to attach.
        this(errorCode, errorMessage, null, null, null);
    }
    /**
     * Constructs an IdInformationException.
     * @param errorCode The error code.
     * @param errorMessage The error message.
     * @param request Request that thrown the error.
     * @param response Network response.
     * @param cause Cause of the exception.
     */
    public IdInformationException(String errorCode,
                                  String errorMessage,
                                  @Nullable Request<?> request,
                                  @Nullable NetworkResponse response,
                                  @Nullable Throwable cause) {
        // The response may be null; VolleyError keeps whatever is passed.
        super(response);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;

        // initCause may run only once per Throwable. Skipping it for a null cause keeps the cause
        // unset, so initCause can still be called later.
        if (cause != null) {
            initCause(cause);
        }
    }


    /** Get Error code. */
    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mErrorMessage;
    }

    @Nullable
    public Request<?> getRequest() {
        return mRequest;
    }

    @Override
    public String toString() {
        // Throwable.toString() already includes getMessage(), so the result reads like
        // "...IdInformationException: msg, Code: E1".
        return super.toString() + ", Code: " + mErrorCode;
    }
}
