/*
 * Holds an access token and an optional set of scopes as an immutable Parcelable, built through
 * AutoParcelGson_TokenValidateParam's Builder. builder() starts empty, edit() starts from an
 * existing value, and fromToken builds in one step from a token alone.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import java.util.Set;

/**
 * Token Validation の入力パラメータ。<br>
 * これは Builder を使って構築する。
 */
@AutoParcelGson
public abstract class TokenValidateParam implements Parcelable {

    /**
     * Returns a builder preloaded with this instance's values, so one field can change while the
     * others carry over.
     */
    public TokenValidateParam.Builder edit() {
        return new AutoParcelGson_TokenValidateParam.Builder(this);
    }

    public abstract String getAccessToken();

    @Nullable
    public abstract Set<String> getScopes();

    public static Builder builder() {
        return new AutoParcelGson_TokenValidateParam.Builder();
    }

    /**
     * アクセストークンのみを指定して {@link TokenValidateParam} を生成する。
     */
    public static TokenValidateParam fromToken(String accessToken) {
        // Scopes are left unset here, which is why getScopes is marked nullable.
        return builder().accessToken(accessToken).build();
    }

    public abstract static class Builder {

        /**
         * 必須。
         * @param accessToken 検証したいアクセストークン。
         */
        public abstract TokenValidateParam.Builder accessToken(String accessToken);

        /**
         * オプション。
         * @param scopes 複数scope。
         */
        public abstract TokenValidateParam.Builder scopes(@Nullable Set<String> scopes);

        public abstract TokenValidateParam build();
    }
}
