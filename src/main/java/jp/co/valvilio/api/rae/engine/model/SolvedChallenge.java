/*
 * Describes the solved challenge as three required strings read through abstract getters, with an
 * abstract builder whose instances come from AutoParcelGson_SolvedChallenge.Builder. Being
 * Parcelable, it can travel inside a TokenParam's Parcel.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import auto.parcelgson.AutoParcelGson;

/**
 * The solved anti-bot challenge sent with a password token request.
 */
@AutoParcelGson
public abstract class SolvedChallenge implements Parcelable {

    @NonNull
    public abstract String getPageId();

    @NonNull
    public abstract String getSealedEnvelope();

    @NonNull
    public abstract String getGuess();

    /**
     * Each call returns a new, empty builder.
     */
    public static SolvedChallengeBuilder builder() {
        return new AutoParcelGson_SolvedChallenge.Builder();
    }

    public abstract static class SolvedChallengeBuilder {
        public abstract SolvedChallengeBuilder pageId(String pageId);

        public abstract SolvedChallengeBuilder sealedEnvelope(String sealedEnvelope);

        public abstract SolvedChallengeBuilder guess(String guess);

        public abstract SolvedChallenge build();
    }
}
