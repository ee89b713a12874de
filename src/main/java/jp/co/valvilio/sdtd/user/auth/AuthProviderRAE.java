/*
 * Authenticates against an engine client using credentials, scopes and flags gathered by a
 * Builder, whose build() checks the required ones before the private constructor copies them into
 * final fields and creates an EngineClient and a MemberInformationApi for the same domain.
 * requestToken, refreshToken and cancelToken queue a request tagged "user__ignoreAuthRequest" on
 * the caller's Volley queue and block on a RequestFuture for up to ten seconds, sending failures
 * through processAndRethrow. toAuthResponse turns each TokenResult into an AuthResponse with a
 * shortened cache expiry, and fromModel/toModel convert TokenResult to and from JSON with Gson.
 */
package jp.co.valvilio.sdtd.user.auth;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.GsonBuilder;

import app.valrovio.ValroVioClient;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.valvilio.api.rae.engine.EngineClient;
import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.SolvedChallenge;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedValroVioResult;
import jp.co.valvilio.api.rae.memberinformation.MemberInformationApi;
import jp.co.valvilio.api.rae.memberinformation.MemberInformationException;
import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.challenges.Challenge;
import jp.co.valvilio.sdtd.user.internal.Logger;
import jp.co.valvilio.sdtd.user.member.NameInfo;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Authentication with RAE.
 *
 */
public class AuthProviderRAE extends AuthProvider<TokenResult> {
    private final Logger logger = new Logger(AuthProviderRAE.class.getSimpleName());

    /**
     * Base domains for the engine, member-information and tracking clients; the Builder starts
     * with DOMAIN_PROD_24x7.
     */
    public static final String DOMAIN_PROD_REGULAR = "https://app.example";
    public static final String DOMAIN_STG_REGULAR = "https://stg.app.example";
    public static final String DOMAIN_PROD_24x7 = "https://24x7.app.example";
    public static final String DOMAIN_STG_24x7 = "https://stg.24x7.app.example";

    /**
     * Each token type carries the grant type that requestToken puts in its TokenParam; JAPAN_ID
     * maps to the password grant.
     */
    public enum TokenType {
        JAPAN_ID(GrantType.PASSWORD);

        private final GrantType grantType;

        TokenType(GrantType grantType) {
            this.grantType = grantType;
        }
    }

    /**
     * The returned Builder has only the token type preset; client credentials and scopes still
     * have to be set or build() throws.
     */
    public static Builder createJapanIdProvider() {
        return (new Builder())
                .tokenType(TokenType.JAPAN_ID);
    }

    /**
     * Lombok adds fluent accessors for fields without a hand-written method of that name, so
     * setters such as mallId(...) or useRefresh(...) return the builder and can be chained.
     */
    @Getter
    @Setter
    @Accessors(fluent = true)
    public static class Builder {
        private String clientId;
        private String clientSecret;
        /**
         * mallId, loginRoute and serviceId are optional; null values are passed on to TokenParam
         * as they are.
         */
        @Nullable
        private String mallId;
        @Nullable
        private String loginRoute;
        @Nullable
        private String serviceId;
        private TokenType tokenType = null;
        private String domain = DOMAIN_PROD_24x7;
        private Set<String> scopes;
        /**
         * With cacheToken true, toAuthResponse computes an expiry time; with false the expiry
         * stays 0.
         */
        private boolean cacheToken = true;
        private boolean useRefresh = true;
        private boolean agreeMarketplaceTerms = false;
        /**
         * Milliseconds subtracted from the server-given lifetime so the cached token is treated as
         * expired early; 60000 is one minute.
         */
        private long cacheExpireOffsetMs = 60000;

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder client(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder scopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        /**
         * Parsed by AuthUtils.string2Scopes, which splits on commas, trims and drops empty pieces,
         * so " a, b,,c " gives {a, b, c}.
         */
        public Builder scopes(String scopes) {
            return scopes(AuthUtils.string2Scopes(scopes));
        }

        /**
         * Takes seconds and stores milliseconds, so 30 becomes 30000.
         */
        public Builder cacheExpiryOffset(int timeInSeconds) {
            this.cacheExpireOffsetMs = TimeUnit.SECONDS.toMillis(timeInSeconds);
            return this;
        }

        /**
         * Checks in order domain, client id, client secret, token type and scopes; the first one
         * missing or empty throws IllegalArgumentException. An empty scope set passes.
         */
        public AuthProviderRAE build() {
            if (TextUtils.isEmpty(domain)) {
                throw new IllegalArgumentException("Domain not set");
            }
            if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("Client-Id not set");
            }
            if (TextUtils.isEmpty(clientSecret)) {
                throw new IllegalArgumentException("Client-Secret not set");
            }
            if (tokenType == null) {
                throw new IllegalArgumentException("Tokentype not set");
            }
            if (scopes == null) {
                throw new IllegalArgumentException("Scope not set");
            }

            return new AuthProviderRAE(this);
        }
    }

    /**
     * A unique description of the token. It's intended to be used as RequestQueue tag.
     *
     * @return Token qualifier.
     */
    @Override
    public String getTokenQualifier() {
        // Built once in the constructor from domain, client id, mall id, service id and scopes; a
        // null mall id appears literally as "mallid=null".
        return tokenQualifier;
    }

    /**
     * Gets the JID name information object build from the firstname and lastname.
     * <b>Note:</b> This function may block!
     *
     * @param queue Volley request queue.
     * @param japanIdToken Current japan access token
     * @return Name info or null if not present.
     */
    public NameInfo getNameInfo(RequestQueue queue, String japanIdToken) {
        try {
            // The member-information client is created in the constructor, so in practice this
            // branch is the one taken.
            if (japanMemberInfoClient != null) {
                logger.debug("Getting JID name info");

                RequestFuture<GetNameResult> resultFuture = RequestFuture.newFuture();
                // The access token is stored on the client instance that this provider reuses
                // between calls, and is set before getName builds the request.
                japanMemberInfoClient.setAccessToken(japanIdToken);
                japanMemberInfoClient
                        .getName(resultFuture, resultFuture)
                        .setTag("user__ignoreAuthRequest")
                        .queue(queue);

                /// This is a blocking call!
                final GetNameResult result = resultFuture.get(60, TimeUnit.SECONDS);

                // Blocks the calling thread for up to 60 seconds waiting for the queued request.
                return new NameInfo(result.getFirstName(), result.getLastName());
            }
            return null;
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            // For an ExecutionException the cause is the error the request reported; for a timeout
            // or interrupt it is normally null and falls to the error log.
            Throwable cause = e.getCause();

            // A member-information error with code "system_error" is treated as the user having no
            // profile and logged at info level; both branches return null.
            if (cause instanceof MemberInformationException &&
                    ((MemberInformationException) cause).getErrorCode().equals("system_error")) {
                logger.info("No profile available");
            } else {
                logger.error("Could not retrieve name info", e);
            }

            return null;
        }
    }


    /**
     * Requests the encrypted easy id that serves as tracking identifier.
     * <b>Note:</b> This function may block!
     *
     * @param queue       Volley request queue.
     * @param accessToken Current access token
     * @return Tracking identifier iff one exists and success; null in all other cases.
     */
    @Override
    @Nullable
    @WorkerThread
    public String requestTrackingIdentifierWithToken(@Nullable RequestQueue queue, @Nullable String accessToken) {
        // Although both parameters are marked nullable, a null queue or an empty token throws
        // instead of returning null.
        if (queue == null) {
            throw new IllegalArgumentException("RequestQueue is null");
        }
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Token is empty");
        }

        RequestFuture<GetEncryptedValroVioResult> resultFuture = RequestFuture.newFuture();

        // A new client is built on each call with the caller's token and this provider's domain.
        ValroVioClient client = ValroVioClient.builder()
                .accessToken(accessToken).domain(domain).build();
        // Unlike the token requests, this one is added to the queue directly, without the
        // ignore-auth tag.
        queue.add(client.getEncryptedValroVio(resultFuture, resultFuture));

        try {
            // Waits at most ten seconds; a timeout, interrupt or request error is only logged and
            // the method returns null.
            final GetEncryptedValroVioResult result = resultFuture.get(10, TimeUnit.SECONDS);
            return result.getValroVio();
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("Could not retrieve tracking identifier", e);
        }

        return null;
    }

    @Override
    protected void processAndRethrow(Exception ex) throws VolleyError {
        // Unwrap the exception thrown by the request future
        if (ex instanceof ExecutionException) {
            // Only an Exception cause is unwrapped; an Error cause leaves the ExecutionException
            // to the base class.
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) {
                ex = (Exception)cause;
            }
        }

        // Three engine errors become AuthFailureError: invalid_request and invalid_client only
        // with their exact messages, invalid_grant with any message. For example an
        // ExecutionException wrapping an invalid_grant EngineException ends as AuthFailureError.
        if (ex instanceof EngineException) {
            // Known engine errors are reported as authentication failures
            final EngineException engineException = (EngineException)ex;
            if ("invalid_request".equals(engineException.getErrorCode()) &&
                   "required parameter is wrong".equals(engineException.getMessage())) {
                throw new AuthFailureError(engineException.getMessage(), ex);
            }

            if ("invalid_grant".equals(engineException.getErrorCode())){
                throw new AuthFailureError(engineException.getMessage(), ex);
            }

            if ("invalid_client".equals(engineException.getErrorCode()) &&
                    "client has no permission to publish token".equals(engineException.getMessage())) {
                throw new AuthFailureError(engineException.getMessage(), ex);
            }

            // otherwise, rethrow the EngineException
            throw engineException;
        }

        // The base class turns TimeoutException into TimeoutError, rethrows a VolleyError as is
        // and wraps anything else in a new VolleyError, so this method throws on every path.
        super.processAndRethrow(ex);
    }

    /**
     * Requests a token from RAE.
     *
     * @param queue       Volley request queue.
     * @param japanEmail  JID.
     * @param japanPass   JID password.
     * @return Token result or exception containing details returned from the server.
     */
    @Override
    public AuthResponse<TokenResult> requestToken(RequestQueue queue, @Nullable String japanEmail,
                                                  @Nullable String japanPass) throws VolleyError {
        try {
            SolvedChallenge solvedChallenge = null;

            // Solving the challenge is best effort: a null LoginManager, challenge service,
            // challenge or guess, or an IOException, is logged and the token request goes on with
            // no solved challenge.
            try {
                Challenge captcha = Objects.requireNonNull(Objects.requireNonNull(
                        LoginManager.getInstance())
                        .getChallengeService()).challenge();
                String guess = Objects.requireNonNull(captcha).guess();
                solvedChallenge = SolvedChallenge.builder()
                        .pageId(captcha.pageId())
                        .sealedEnvelope(captcha.sealedEnvelope())
                        .guess(Objects.requireNonNull(guess))
                        .build();
            } catch (IOException | NullPointerException e) {
                logger.error("Could not retrieve challenge", e);
            }

            // The grant type comes from the configured token type; the privacy policy version is a
            // fixed value sent with every password request.
            TokenParam param = TokenParam.builder()
                    .grantType(this.tokenType.grantType)
                    .username(japanEmail)
                    .password(japanPass)
                    .scopes(scopes)
                    .mallId(mallId)
                    .loginRoute(loginRoute)
                    .serviceId(serviceId)
                    .privacyPolicyVersion("20170213")
                    .solvedChallenge(solvedChallenge)
                    .build();
            RequestFuture<TokenResult> result = RequestFuture.newFuture();
            engineClient.token(param, result, result)
                    .setTag("user__ignoreAuthRequest")
                    .queue(queue);

            // Waits up to 10000 ms for the engine's reply before converting it.
            return toAuthResponse(result.get(10000L, TimeUnit.MILLISECONDS));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            processAndRethrow(e);
        }

        // Not reached in practice, since processAndRethrow always throws.
        return null;
    }

    /**
     * Example: expiresIn 3600 with the default offset gives now + 3,600,000 - 60,000 ms,
     * fifty-nine minutes ahead; if the lifetime is shorter than the offset, for example 30
     * seconds, the expiry is already in the past.
     */
    protected AuthResponse<TokenResult> toAuthResponse(TokenResult result) {

        long currentTime = System.currentTimeMillis();
        long expirationOffset = TimeUnit.SECONDS.toMillis(result.getExpiresIn());
        long expirationTime = 0;

        if ( cacheToken ) {
            expirationTime = currentTime + expirationOffset - cacheExpireOffsetMs;
        }

        return new AuthResponse<>(result.getAccessToken(), expirationTime, result);
    }

    /**
     * Regresh a token.
     *
     * @param queue     Volley request queue.
     * @param model     Current token.
     * @return Token result or exception containing details returned from the server.
     */
    @Override
    public AuthResponse<TokenResult> refreshToken(RequestQueue queue,
                                                         TokenResult model) throws VolleyError,
            UnsupportedOperationException {
        // With useRefresh off this behaves like the base class and refuses to refresh.
        if (!useRefresh) {
            throw new UnsupportedOperationException(getClass() + ".refreshToken() not supported");
        }

        try {
            // The refresh request sends only the stored refresh token and the configured scopes,
            // without challenge, mall, route or service values.
            TokenParam param = TokenParam.builder()
                    .grantType(GrantType.REFRESH_TOKEN)
                    .refreshToken(model.getRefreshToken())
                    .scopes(scopes)
                    .build();
            RequestFuture<TokenResult> result = RequestFuture.newFuture();
            engineClient.token(param, result, result)
                    .setTag("user__ignoreAuthRequest")
                    .queue(queue);

            return toAuthResponse(result.get(10000L, TimeUnit.MILLISECONDS));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            processAndRethrow(e);
        }

        return null;
    }

    /**
     * Cancel the token.
     *
     * @param queue Volley request queue.
     * @param accesstoken Token of the account
     * @param refreshToken Referesh token of the account
     */
    @Override
    public void cancelToken(RequestQueue queue,
                                   String accesstoken,
                                   TokenResult refreshToken) throws VolleyError,
            UnsupportedOperationException {
        // Revokes the given access token through the engine and waits up to ten seconds; errors
        // are mapped by processAndRethrow.
        try {
            RequestFuture<Void> result = RequestFuture.newFuture();
            engineClient.revokeToken(accesstoken, result, result)
                    .setTag("user__ignoreAuthRequest")
                    .queue(queue);

            result.get(10000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            processAndRethrow(e);
        }
    }

    /**
     * JSON representation of the RAE model.
     * @param token The token to serialize.
     * @return String containing the JSON representation.
     */
    @Override
    public String fromModel(final TokenResult token) {
        // A Gson instance with the AutoParcel type adapter factory is built on each call; toModel
        // uses the same setup so the two formats match.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .toJson(token);
    }

    /**
     * Create the TokenResult from a JSON representation.
     * @param json The JSON representation to deserialize.
     * @return The token model.
     */
    @Override
    public TokenResult toModel(final String json) {
        // Malformed JSON makes Gson throw its own parse exception, which is not caught here.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(json, TokenResult.class);
    }

    // <editor-fold defaultstate="collapsed" desc="Members">
    private final String tokenQualifier;
    /**
     * Shared by all getNameInfo calls, which set its access token before each request.
     */
    private final MemberInformationApi japanMemberInfoClient;
    private final EngineClient engineClient;
    private final Set<String> scopes;
    private final String domain;
    /**
     * Optional values copied from the builder and also written into the token qualifier.
     */
    @Nullable
    private String mallId;
    @Nullable
    private String loginRoute;
    @Nullable
    private String serviceId;
    private final TokenType tokenType;
    private final boolean agreeMarketplaceTerms;
    private final boolean useRefresh;
    private final boolean cacheToken;
    private final long cacheExpireOffsetMs;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Construction">
    private AuthProviderRAE(Builder builder) {
        // mdi-clang-format-off
        engineClient = EngineClient.builder()
                .clientId(builder.clientId)
                .clientSecret(builder.clientSecret)
                .domain(builder.domain)
                .build();
        japanMemberInfoClient = MemberInformationApi.newBuilder()
                .domain(builder.domain)
                .build();

        // mdi-clang-format-on

        domain = builder.domain;
        // A copy, so later changes to the builder's set do not alter the scopes sent in requests.
        scopes = new HashSet<>(builder.scopes);
        mallId = builder.mallId;
        loginRoute = builder.loginRoute;
        serviceId = builder.serviceId;
        tokenType = builder.tokenType;
        agreeMarketplaceTerms = builder.agreeMarketplaceTerms;
        useRefresh = builder.useRefresh;
        cacheToken = builder.cacheToken;
        cacheExpireOffsetMs = builder.cacheExpireOffsetMs;

        // Example: domain D, client C, no mall or service, scopes {a} give
        // "domain=D;clientid=C;mallid=null;serviceid=null;scopes=a".
        tokenQualifier = "domain=" + builder.domain  +
                    ";clientid=" + builder.clientId +
                    ";mallid=" + builder.mallId +
                    ";serviceid=" + builder.serviceId +
                    ";scopes=" + AuthUtils.scopes2String(builder.scopes);
    }
    // </editor-fold>
}
