package jp.co.valvilio.sdtd.user.auth;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Provides functionality regarding authentication.
 *
 */
public abstract class AuthProvider<T> {
    /**
     * Maps any failure to a VolleyError and never returns normally. A TimeoutException becomes a
     * TimeoutError. A VolleyError is rethrown as is. An ExecutionException is unwrapped when its
     * cause is a VolleyError.
     */
    protected void processAndRethrow(Exception ex) throws VolleyError {
        if (ex instanceof TimeoutException) {
            throw new TimeoutError();
        } else if (ex instanceof VolleyError) {
            throw (VolleyError) ex;
        } else if (ex instanceof ExecutionException) {
            Throwable cause = ex.getCause();
            if (cause instanceof VolleyError) {
                throw (VolleyError) cause;
            }
        }
        // Everything else is wrapped here, keeping the original exception as the cause. This
        // includes an ExecutionException whose cause is not a VolleyError.
        throw new VolleyError(ex.getMessage(), ex);
    }

    /**
     * Gets the current users tracking identifier
     * <b>Note:</b> This function may block!
     *
     * @param queue Volley request queue.
     * @param accessToken Current access token
     * @return Tracking identifier iff one exists and success; null in all other cases.
     */
    @Nullable
    public abstract String requestTrackingIdentifierWithToken(@Nullable RequestQueue queue,
                                                              @Nullable String accessToken);

    /**
     * Regresh a token.
     *
     * @param queue Volley request queue.
     * @param token Token to refresh.
     * @return Token result or exception containing details returned from the server.
     */
    public AuthResponse<T> refreshToken(RequestQueue queue,
                                               T token) throws VolleyError, UnsupportedOperationException {
        // Providers without refresh support inherit this, so callers must be ready for
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(getClass() + ".refreshToken() not supported");
    }

    /**
     * Cancel the token - Depending on implementation this can be a no-op.
     *
     * @param queue Volley request queue.
     * @param accesstoken Token of the account
     * @param refreshToken Referesh token of the account
     */
    public void cancelToken(RequestQueue queue,
                                   String accesstoken,
                                   T refreshToken) throws VolleyError, UnsupportedOperationException {
        // Same default as refreshToken. Subclasses override it when the server supports
        // revocation.
        throw new UnsupportedOperationException(getClass() + ".cancelToken() not supported");
    }

    /**
     * A unique description of the token. It's intended to be used as RequestQueue tag.
     *
     * @return Token qualifier.
     */
    public abstract String getTokenQualifier();

    /**
     * Requests a token.
     *
     * @param queue Volley request queue.
     * @param username User name.
     * @param password Password.
     * @return Token result or exception containing details returned from the server.
     */
    public abstract AuthResponse<T> requestToken(RequestQueue queue,
                                                        String username,
                                                        String password) throws VolleyError;

    /**
     * JSON representation of the AuthProvider-specific token model.
     * @param token The token to serialize.
     * @return String containing the JSON representation.
     */
    public abstract String fromModel(final T token);

    /**
     * Create the token from a JSON representation.
     * @param json The JSON representation to deserialize.
     * @return The token model.
     */
    public abstract T toModel(String json);
}
