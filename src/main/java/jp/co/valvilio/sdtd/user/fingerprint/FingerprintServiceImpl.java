/*
 * Runs a biometric check and, once the device accepts the fingerprint, signs the user in on the
 * server through the login service. startAuthentication builds the prompt and keeps one
 * BiometricPrompt in a field. The prompt's callbacks run on the executor and pass their results to
 * the main thread through mainHandler. A recognized fingerprint leads to authenticateOnServer,
 * which runs the blocking ssoLogin on the same executor and reports loading, then success or
 * error. stopAuthentication has to clear the prompt before another start, because a non-null
 * prompt makes startAuthentication report an error instead of prompting.
 */
package jp.co.valvilio.sdtd.user.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvilio.sdtd.user.LoginService;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.internal.Analytics;
import jp.co.valvilio.sdtd.user.internal.Logger;

@TargetApi(23)
@RestrictTo(RestrictTo.Scope.LIBRARY)
class FingerprintServiceImpl implements FingerprintService {
    private static final Logger LOGGER = new Logger("Fingerprint");
    /**
     * Every listener callback from the prompt or the server login is posted here, so the caller
     * hears results on the main thread whichever thread the executor uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final LoginService loginService;
    /**
     * Shared by the prompt callbacks and the server login; with the default single-thread executor
     * they run one at a time, in submission order.
     */
    private final Executor executor;
    /**
     * Non-null from a started authentication until stopAuthentication, and doubles as the guard
     * against opening a second prompt.
     */
    private BiometricPrompt biometricPrompt;

    FingerprintServiceImpl(Context context, LoginService loginService) {
        // The default gives one background thread to both the prompt callbacks and the server
        // login.
        this(context, loginService, Executors.newSingleThreadExecutor());
    }

    FingerprintServiceImpl(Context context, LoginService loginService, ExecutorService executor) {
        this.context = context;
        this.loginService = loginService;
        this.executor = executor;
    }

    @Override
    public boolean isFingerprintSupported() {
        // True only for BIOMETRIC_SUCCESS; any other status, such as no hardware or nothing
        // enrolled, counts as unsupported.
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void startAuthentication(@NonNull FragmentActivity activity, @NonNull final String userId, @Nullable Bundle configuration, @NonNull final FingerprintVerificationCallback listener) {
        // Both error branches call the listener directly on the caller's thread, unlike prompt
        // results, which go through mainHandler.
        if (!isFingerprintSupported()) {
            listener.onFingerprintVerificationError(new IllegalStateException("Fingerprint is not supported"));
        } else if (biometricPrompt != null) {
            // A prompt left from an earlier call blocks a new one until stopAuthentication clears
            // the field.
            listener.onFingerprintVerificationError(new IllegalStateException("BiometricPrompt resource was not released properly"));
        } else {
            LOGGER.debug("#startAuthentication(userId:", userId, ")");

            // The description comes from the optional "message" entry and is null when
            // configuration is null or lacks it; the negative button is the password fallback.
            BiometricPrompt.PromptInfo promptInfo =
                    new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(activity.getString(R.string.user__fingerprint_title))
                            .setSubtitle(System.lineSeparator())
                            .setDescription(configuration != null ? configuration.getString("message") : null)
                            .setNegativeButtonText(activity.getString(R.string.user__use_password))
                            .build();

            biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence message) {
                    super.onAuthenticationError(errorCode, message);
                    LOGGER.error("Error code:", errorCode, ", message", message, ")");
                    // The negative button is reported as a switch to password verification,
                    // ERROR_CANCELED is dropped, and every other error code reaches the listener
                    // as a cancellation rather than an error.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        mainHandler.post(() -> {
                            listener.onUsePasswordVerification();
                        });
                    } else if (errorCode != BiometricPrompt.ERROR_CANCELED) {
                        mainHandler.post(listener::onFingerprintVerificationCancelled);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A rejected finger is only logged and tracked as a failed verification; the
                    // prompt stays open, so the listener is not told.
                    LOGGER.error("Fingerprint rejected");
                    Analytics.trackVerificationEnded(context, Analytics.RESULT_FAILED);
                }


                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    LOGGER.info("Fingerprint recognized");
                    // Runs on the executor thread; the server login is queued behind this callback
                    // on the same executor.
                    authenticateOnServer(userId, listener);
                }
            });
            biometricPrompt.authenticate(promptInfo);
        }
    }

    @Override
    public void stopAuthentication() {
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
            // Clearing the field after cancelling is what lets the next startAuthentication build
            // a new prompt.
            biometricPrompt = null;
        }
    }

    private void authenticateOnServer(final String userId, final FingerprintVerificationCallback listener) {
        LOGGER.debug("Authenticating on server");

        // ssoLogin blocks, so it runs off the main thread, with onLoading posted before it starts.
        executor.execute(() -> {
            try {
                mainHandler.post(listener::onLoading);
                loginService.ssoLogin(userId);

                mainHandler.post(() -> {
                    LOGGER.debug("Authentication success");
                    listener.onFingerprintVerificationSuccess();
                });
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    LOGGER.error("Authentication failed", e);
                    listener.onFingerprintVerificationError(e);
                });
            }
        });
    }
}
