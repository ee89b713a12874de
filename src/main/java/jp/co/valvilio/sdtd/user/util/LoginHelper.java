package jp.co.valvilio.sdtd.user.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.AuthIntentException;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.LoginService;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.account.AccountInfo;
import jp.co.valvilio.sdtd.user.account.AccountNotFoundException;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.fingerprint.FingerprintException;
import jp.co.valvilio.sdtd.user.internal.Utils;

/**
 * Provides basic authentication tasks.
 * <p>
 * The tasks run in the background via {@link LoginService}.
 */
public final class LoginHelper {
    /**
     * Generic callback for auth tasks.
     *
     * @param <T> The type of succeeded data.
     */
    public interface AuthCallback<T> extends AuthSuccessCallback<T>, AuthErrorCallback {}

    /**
     * Kept as separate single-method interfaces so each half can be written as a lambda.
     */
    public interface AuthSuccessCallback<T> {
        void onAuthSuccess(final T data);
    }

    public interface AuthErrorCallback {
        void onAuthError(final Exception exception);
    }

    /**
     * A factory method for {@link AuthCallback}.
     * <p>
     * This method should be used when {@link AuthSuccessCallback} and {@link AuthErrorCallback}
     * can be defined as lambda.
     *
     * @param success The callback for success
     * @param error The callback for failure
     * @param <T> The type of succeeded data
     * @return An instance of {@link AuthCallback}.
     */
    public static <T> AuthCallback<T> authCallback(@Nullable final AuthSuccessCallback<T> success, @Nullable final AuthErrorCallback error) {
        // A null half silently discards that outcome.
        return new AuthCallback<T>() {
            @Override
            public void onAuthSuccess(final T data) {
                if (success != null) {
                    success.onAuthSuccess(data);
                }
            }

            @Override
            public void onAuthError(final Exception exception) {
                if (error != null) {
                    error.onAuthError(exception);
                }
            }
        };
    }

    /**
     * Sends an authentication request of the given type.
     *
     * @param grantType The grant type
     * @param callback The callback to run onAuthSuccess and onAuthError
     * @return The {@link AsyncTask} executing this method
     * @see LoginService#authRequest(String)
     */
    public static <T> AsyncTask<Void, Void, AuthResponse<T>> authRequest(
            final String grantType, final AuthCallback<AuthResponse<T>> callback) {
        // Checked on the caller's thread, so a null argument throws here before any task is
        // started.
        Objects.requireNonNull(grantType);
        Objects.requireNonNull(callback);
        // Runs on the shared thread pool, so several auth tasks can run at the same time instead
        // of queuing.
        return new AsyncTask<Void, Void, AuthResponse<T>>() {
            // Set in the background and read in onPostExecute. A non-null value selects the error
            // path, while a null response with no exception is still reported as success.
            Exception exception;

            @Override
            protected AuthResponse<T> doInBackground(final Void... args) {
                try {
                    return LoginManager.getInstance().getLoginService().authRequest(grantType);
                } catch (final Exception ex) {
                    exception = ex;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final AuthResponse<T> response) {
                if (exception == null) {
                    callback.onAuthSuccess(response);
                } else {
                    callback.onAuthError(exception);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retrieves the available accounts with their first and last names.
     *
     * @param callback The callback to run onAuthSuccess and onAuthError
     * @return The {@link AsyncTask} executing this method
     */
    public static AsyncTask<Void, Void, List<AccountInfo>> getAvailableAccounts(
            final AuthCallback<List<AccountInfo>> callback) {
        Objects.requireNonNull(callback);
        return new AsyncTask<Void, Void, List<AccountInfo>>() {
            private Exception exception;

            @Override
            protected List<AccountInfo> doInBackground(final Void... args) {
                try {
                    // Only first and last name fields are requested for each account.
                    return LoginManager.getInstance()
                            .getAccountService()
                            .getAccounts(Arrays.asList("_firstName", "_lastName"));
                } catch (final Exception ex) {
                    exception = ex;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<AccountInfo> accounts) {
                if (exception == null) {
                    callback.onAuthSuccess(accounts);
                } else {
                    callback.onAuthError(exception);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Login with the given userId/password
     *
     * @param userId The userId
     * @param password The password, or null to use SSO.
     * @param callback The callback to run onAuthSuccess and onAuthError
     * @return The {@link AsyncTask} executing this method
     * @see LoginService#login(String, String)
     * @see LoginService#ssoLogin(String)
     */
    public static AsyncTask<Void, Void, Void> login(final String userId, final @Nullable String password,
            final AuthCallback<Void> callback) {
        Objects.requireNonNull(userId);
        Objects.requireNonNull(callback);
        return new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            @Override
            protected Void doInBackground(final Void... args) {
                try {
                    LoginService loginService = LoginManager.getInstance().getLoginService();
                    // A null password selects SSO login for the given user id.
                    if (password == null) {
                        loginService.ssoLogin(userId);
                    } else {
                        loginService.login(userId, password);
                    }
                } catch (final Exception ex) {
                    exception = ex;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (exception == null) {
                    // Success carries no data, so callbacks always receive null here.
                    callback.onAuthSuccess(null);
                } else {
                    callback.onAuthError(exception);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Log out the current user.
     *
     * @param callback The callback to run onAuthSuccess and onAuthError (may be null)
     * @return The {@link AsyncTask} executing this method
     * @see LoginService#logout()
     */
    public static AsyncTask<Void, Void, Void> logout(@Nullable final AuthCallback<Void> callback) {
        // With a null callback the logout still runs but its outcome, including any exception, is
        // dropped.
        return new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            @Override
            protected Void doInBackground(final Void... args) {
                try {
                    LoginManager.getInstance().getLoginService().logout();
                } catch (final Exception ex) {
                    exception = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (callback != null) {
                    if (exception == null) {
                        callback.onAuthSuccess(null);
                    } else {
                        callback.onAuthError(exception);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Attempts to resolve an exception into a meaningful message and displays it on the screen
     * <p>
     * If the exception provided is an AuthIntentException, its intent is started instead.
     *
     * @param context The activity used to show the error
     * @param exception The exception caused by login
     * @return True if the error has been resolved
     */
    @MainThread
    public static boolean resolveError(final Activity context, final Exception exception) {
        // An AuthIntentException is resolved by starting its intent, not by showing a message.
        // Other exception types return false and are left to the caller.
        if (exception instanceof AuthIntentException) {
            context.startActivity(((AuthIntentException) exception).getIntent());
            return true;
        } else if (exception instanceof VolleyError || exception instanceof AuthException) {
            Utils.showError(context, toLocalizedMessage(context, exception));
            return true;
        }

        return false;
    }

    /**
     * Converts an exception into a localized user readable message
     *
     * @param context The context of the app.
     * @param exception The exception caused by login
     * @return The user readable message.
     */
    public static String toLocalizedMessage(final Context context, final Exception exception) {
        // The cause is only looked at for an AuthFailureError wrapping an EngineException.
        Throwable engineException = exception.getCause();

        if (exception instanceof NotLoggedInException) {
            return context.getString(R.string.user__error_not_logged_in);
        } else if (exception instanceof AccountNotFoundException) {
            return context.getString(R.string.user__error_account_not_found);
        } else if (exception instanceof AuthFailureError
                && engineException instanceof EngineException
                && ((EngineException) engineException).getErrorCode().equals("invalid_client")) {
                    return context.getString(R.string.user__error_invalid_client);
        } else if (exception instanceof AuthFailureError) {
            return context.getString(R.string.user__error_invalid_credentials);
        } else if (exception instanceof NoConnectionError) {
            return context.getString(R.string.user__error_no_connection);
        } else if (exception instanceof TimeoutError) {
            return context.getString(R.string.user__error_timeout);
        } else if (exception instanceof ServerError) {
            return context.getString(R.string.user__error_server_error);
        } else if (exception instanceof FingerprintException) {
            // The fingerprint exception's own message is returned as is, which may be null.
            return exception.getMessage();
        } else if (exception instanceof AuthException && "invalid_username".equals(exception.getMessage())) {
                return context.getString(R.string.user__error_invalid_username);
        } else {
            return context.getString(R.string.user__error_other);
        }
    }
}
