package jp.co.valvilio.sdtd.user.auth;

/**
 * A token, the time until which it is used (ms since the epoch) and the provider's token model.
 */
public class AuthResponse<T> {

    private final String token;
    private final long validUntil;
    private final T data;

    public AuthResponse(String token, long validUntil, T data) {
        this.token = token;
        this.validUntil = validUntil;
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public T getData() {
        return data;
    }
}
