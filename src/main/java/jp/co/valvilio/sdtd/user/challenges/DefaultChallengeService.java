/*
 * Obtains a challenge from a remote service and, for response type 127, solves a proof-of-work
 * puzzle on the device before returning the result as a Challenge. challenge() first fetches a
 * challenge response. For type 127 it then fetches puzzle parameters using that response's sealed
 * envelope, solves the puzzle within five seconds and broadcasts timing stats. On a timeout it
 * starts over with a fresh challenge. Both network calls go through checkedResult, so failures
 * reach the caller as IOException. The builder-set base URL, page id and Context are read again on
 * every attempt.
 */
package jp.co.valvilio.sdtd.user.challenges;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.sdtd.analytics.EventBroadcaster;
import jp.co.valvilio.sdtd.user.challenges.internal.Challenger;
import jp.co.valvilio.sdtd.user.challenges.internal.ProofOfWork;
import jp.co.valvilio.sdtd.user.challenges.internal.TimeoutStatsException;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Request;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Response;
import jp.co.valvilio.sdtd.user.challenges.internal.get.parameters.ProofOfWorkParams;

import lombok.Builder;
import lombok.Value;

@Builder
public class DefaultChallengeService implements ChallengeService {

    /**
     * Number of extra attempts allowed after a proof-of-work timeout, so one challenge() call
     * fetches at most four challenges.
     */
    private static final int RETRIES = 3;

    public static final String DEFAULT_STAGING_BASE_URL =
            "https://stg-challenger.api.staging.example/v1.0/";

    public static final String DEFAULT_PRODUCTION_BASE_URL =
            "https://challenger.api.production.example/v1.0/";

    public static final String DEFAULT_PAGE_ID =
            "00000000-0000-0000-0000-000000000000";

    @NonNull
    String baseUrl;
    @NonNull
    String pageId;
    @NonNull
    Context context;


    @NonNull
    private <T> T checkedResult(@NonNull String description,
                                @NonNull IOCallable<T> callable) throws IOException {
        try {
            // A null body fails requireNonNull here; Retrofit leaves body() null for a non-2xx
            // reply. That failure is wrapped in an IOException like any other runtime error, while
            // IOExceptions from execute() pass through unwrapped.
            return Objects.requireNonNull(callable.call());
        } catch (RuntimeException e) {
            throw new IOException("While requesting " + description, e);
        }
    }

    @Nullable
    @WorkerThread
    @Override
    @CheckResult
    public Challenge challenge() throws IOException {
        return challenge(RETRIES);
    }

    /**
     * attemptsLeft counts down from RETRIES. Each recursion builds a new Api and requests a new
     * challenge, so an earlier envelope is never reused.
     */
    private Challenge challenge(int attemptsLeft) throws IOException {
        Challenger.Api api = Challenger.create(baseUrl);

        Response response = checkedResult("challenge", () ->
                api.challenge(Request.with(context, pageId).build())
                        .execute()
                        .body()
        );

        String guess;
        switch (response.type()) {
            case 127:
                ProofOfWorkParams params = checkedResult("proof-of-work params", () ->
                        api.proofOfWorkParams(response.sealedEnvelope())
                                .execute()
                                .body()
                );

                final Map<String, String> proofStats = new HashMap<>();
                proofStats.put("seed", params.seed() + "");
                proofStats.put("key", params.key());
                proofStats.put("mask", params.mask());
                // Attempt number starting at 1: with RETRIES = 3, attemptsLeft 3 gives 1 and
                // attemptsLeft 0 gives 4.
                proofStats.put("attempts", (RETRIES + 1 - attemptsLeft) + "");

                TimeUnit timeoutUnit = TimeUnit.SECONDS;
                try {
                    // The solver gets a budget of 5 units of timeoutUnit; the timeout stats below
                    // assume those same numbers.
                    ProofOfWork.Result result = ProofOfWork.solve(
                            params.key(),
                            params.mask(),
                            params.seed(),
                            5,
                            timeoutUnit
                    );
                    guess = result.guess();
                    proofStats.put("bandwidth", result.attemptsPerSecond() + "");
                    proofStats.put("time", result.elapsedMillis() + "");
                    EventBroadcaster.sendEvent(context, "_rem_pow_stats", proofStats);
                } catch (TimeoutStatsException e) {
                    guess = null;
                    // The rate is averaged over the full five-second budget in long integer math:
                    // 20000 attempts give 20000 * 1000 / 5000 = 4000 per second.
                    proofStats.put(
                            "bandwidth",
                            e.attempts() * timeoutUnit.toMillis(1) / timeoutUnit.toMillis(5) + ""
                    );
                    proofStats.put("time", timeoutUnit.toMillis(5) + "");
                    EventBroadcaster.sendEvent(context, "_rem_pow_timeout", proofStats);

                    // Once the attempt made with attemptsLeft 0 also times out, null is returned
                    // instead of throwing.
                    if (attemptsLeft > 0) {
                        return challenge(attemptsLeft - 1);
                    }
                    return null;
                }
                break;
            case 0:
                // Type 0 gets an empty guess, while any type other than 0 or 127 gets null.
                guess = "";
                break;
            default:
                guess = null;
                break;
        }

        return ChallengeImpl.builder()
                .pageId(pageId)
                .sealedEnvelope(response.sealedEnvelope())
                .type(response.type())
                .guess(guess)
                .build();
    }

    /**
     * Like Callable, but narrowed to IOException so checkedResult only has to declare that
     * exception.
     */
    private interface IOCallable<V> {
        V call() throws IOException;
    }

    /**
     * Immutable result handed to callers. guess is null for unhandled types, and sealedEnvelope
     * and type are copied unchanged from the challenge response.
     */
    @Value
    @Builder
    private static class ChallengeImpl implements Challenge {
        @NonNull
        String pageId;
        @NonNull
        String sealedEnvelope;
        @Nullable
        String guess;
        int type;

    }

}
