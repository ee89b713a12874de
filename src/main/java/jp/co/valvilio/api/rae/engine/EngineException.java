/*
 * A VolleyError subtype that carries a server error code and message, plus the request, network
 * response and cause when they are known. getMessage returns the stored message instead of the
 * superclass one, and toString adds the code.
 */
package jp.co.valvilio.api.rae.engine;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Exception class for Engine API errors
 */
public class EngineException extends VolleyError {

    private final String mErrorCode;
    private final String mErrorMessage;
    private final Request<?> mRequest;

    /**
     * Leaves the request, network response and cause empty. EngineRequest rewraps such instances
     * later to attach them.
     */
    public EngineException(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, null, null, null);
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
        return super.toString() + ", Code: " + mErrorCode;
    }

    public EngineException(String errorCode,
                    String errorMessage,
                    @Nullable Request<?> request,
                    @Nullable NetworkResponse networkResponse,
                    @Nullable Throwable cause) {
        super(networkResponse);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;
        // Skipped when cause is null, so getCause stays null in that case.
        if (cause != null) {
            initCause(cause);
        }
    }
}
