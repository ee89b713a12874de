/*
 * A Volley error that carries an API error code and message. It can also hold the request and
 * network response it came from, and an underlying cause. getMessage returns the API message
 * instead of the superclass one, and toString appends the code. The two-argument constructor
 * leaves the request, response and cause null. MemberInformationRequest uses the five-argument one
 * to rewrap errors with that context.
 */
package jp.co.valvilio.api.rae.memberinformation;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public class MemberInformationException extends VolleyError {

    private final String mErrorCode;
    private final String mErrorMessage;
    private final Request<?> mRequest;

    public MemberInformationException(final String errorCode,
                                      final String errorMessage) {
        this(errorCode, errorMessage, null, null, null);
    }

    public MemberInformationException(final String errorCode,
                               final String errorMessage,
                               @Nullable Request<?> request,
                               @Nullable NetworkResponse networkResponse,
                               @Nullable Throwable cause) {
        super(networkResponse);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;
        // Skipping null leaves the cause unset, since Throwable.initCause may be called only once.
        if (cause != null) {
            initCause(cause);
        }
    }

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
        // super.toString includes the overridden getMessage, so code "E1" with message "bad" reads
        // as the class name, ": bad, Code: E1".
        return super.toString() + ", Code: " + mErrorCode;
    }

}
