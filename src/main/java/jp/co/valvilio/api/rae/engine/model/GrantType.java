package jp.co.valvilio.api.rae.engine.model;

/**
 * OAuth grant of a token request; the value is the grant_type form field.
 */
public enum GrantType {
    PASSWORD("password"),
    REFRESH_TOKEN("refresh_token"),
    AUTHORIZATION_CODE("authorization_code"),
    CLIENT_CREDENTIALS("client_credentials"),
    GLOBAL_ID("global_id");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
