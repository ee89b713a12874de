package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import java.util.Set;

/**
 * トークンリクエストのパラメータ。
 * このクラスのインスタンスを生成するには{@link TokenParam#passwordToken}、
 * {@link TokenParam#authorizationCodeToken}、
 * {@link TokenParam#clientCredentialsToken}、
 * {@link TokenParam#globalIdToken}、または
 * {@link TokenParam#refreshToken}を使用する。
 * {@link TokenParam#edit()} を使うとBuilderを返すことができる。
 */
@AutoParcelGson
public abstract class TokenParam implements Parcelable {

    /** 割り込み結果 */
    @Nullable
    public abstract SolvedChallenge getSolvedChallenge();

    /** ユーザ名 */
    @Nullable
    public abstract String getUsername();

    /** ログイン時に入力するパスワード */
    @Nullable
    public abstract String getPassword();

    /** システム使用項目: ログインルート */
    @Nullable
    public abstract String getLoginRoute();

    /** リフレッシュトークンリクエストの場合：リフレッシュトークン */
    @Nullable
    public abstract String getRefreshToken();

    /** 認可コードトークンリクエストの場合：認可コード */
    @Nullable
    public abstract String getAuthorizationCode();

    /** スコープ */
    public abstract Set<String> getScopes();

    /** サービスID */
    @Nullable
    public abstract String getServiceId();

    /** ショップID */
    @Nullable
    @Deprecated
    public abstract String getMallId();

    /** ポリシーバージョン */
    @Nullable
    public abstract String getPrivacyPolicyVersion();

    /** Request Grant Type */
    public abstract GrantType getGrantType();

    /**
     * Returns a builder seeded with every value of this instance, so a changed copy can be built
     * from it.
     */
    public Builder edit() {
        return new AutoParcelGson_TokenParam.Builder(this);
    }

    @Deprecated
    public static Builder builder() {
        return new AutoParcelGson_TokenParam.Builder();
    }

    /**
     * Returns an unbuilt Builder so callers can add more fields. No factory sets scopes, so
     * scopes(...) must still be called before build().
     */
    public static Builder passwordToken(String username, String password) {
        return builder().grantType(GrantType.PASSWORD).username(username).password(password);
    }

    /**
     * Only the grant type and the authorization code are set here. Username and password stay
     * unset.
     */
    public static Builder authorizationCodeToken(String code) {
        return builder().grantType(GrantType.AUTHORIZATION_CODE).authorizationCode(code);
    }

    /**
     * Only the grant type is set. No user credentials are attached.
     */
    public static Builder clientCredentialsToken() {
        return builder().grantType(GrantType.CLIENT_CREDENTIALS);
    }

    /**
     * Sets the same fields as passwordToken. The two differ only in grant type.
     */
    @Deprecated
    public static Builder globalIdToken(String username, String password) {
        return builder().grantType(GrantType.GLOBAL_ID).username(username).password(password);
    }

    /**
     * Only the grant type and the refresh token are set. Username and password stay unset.
     */
    public static Builder refreshToken(String refreshToken) {
        return builder().grantType(GrantType.REFRESH_TOKEN).refreshToken(refreshToken);
    }

    public abstract static class Builder {
        /**
         * 割り込み結果の値を設定する。
         * @param solvedChallenge チャレンジ結果。
         * @return Builder インスタンス。
         */
        public abstract Builder solvedChallenge(@Nullable SolvedChallenge solvedChallenge);

        /**
         * ユーザ名を設定する。
         * @param username ユーザ名。
         * @return Builder インスタンス。
         */
        public abstract Builder username(@Nullable String username);

        /**
         * パスワードを設定する。
         * @param password パスワード。
         * @return Builder インスタンス。
         */
        public abstract Builder password(@Nullable String password);

        /**
         * ログインルートを設定する。
         * @param loginRoute ログインルート。
         * @return Builder インスタンス。
         */
        public abstract Builder loginRoute(@Nullable String loginRoute);

        /**
         * リフレッシュトークンを設定する。
         * @param refreshToken 前のトークンから取得したリフレッシュトークン。
         * @return Builder インスタンス。
         */
        public abstract Builder refreshToken(@Nullable String refreshToken);

        /**
         * 認可コードを設定する。
         * @param code 認可コード。
         * @return Builder インスタンス。
         */
        public abstract Builder authorizationCode(@Nullable String code);

        /**
         * TokenのScopesを設定する。
         * @param scopes Tokenのscopes。
         * @return Builder インスタンス。
         */
        public abstract Builder scopes(Set<String> scopes);

        /**
         * サービスIDを設定する。
         * @param serviceId サービスID。
         * @return Builder インスタンス。
         */
        public abstract Builder serviceId(@Nullable String serviceId);

        /**
         * ショップIDを設定する。
         * @param mallId ショップ ID。
         * @return Builder インスタンス。
         */
        @Deprecated
        public abstract Builder mallId(@Nullable String mallId);

        /**
         * ポリシーバージョンを設定する。
         * @param privacyPolicyVersion PrivacyPolicyのバージョン。
         * @return Builder インスタンス。
         */
        public abstract Builder privacyPolicyVersion(@Nullable String privacyPolicyVersion);

        /**
         * 認証Request Grant Typeを設定する。
         * @param grantType Grant type。
         * @return Builder インスタンス。
         */
        public abstract Builder grantType(GrantType grantType);

        /**
         * TokenParamを生成する。
         * @return TokenParam インスタンス。
         */
        public abstract TokenParam build();
    }
}
