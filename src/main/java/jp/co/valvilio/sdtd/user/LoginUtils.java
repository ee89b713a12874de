/*
 * Static helpers shared by the login service. They provide a main-thread guard, factories for the
 * default service and a Volley request queue, and the token id scheme "authType/qualifier/userId".
 * They also convert between AuthResponse and cached TokenData through the provider's model
 * mapping.
 */
package jp.co.valvilio.sdtd.user;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.Locale;

import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.auth.AuthProvider;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenData;

public class LoginUtils {

    /**
     * Static switch for tests; once set by disableUiThreadCheck it stays off for the rest of the
     * process, since nothing resets it.
     */
    private static boolean DISABLE_UITHREAD_CHECK = false;

    private LoginUtils() {
        // Utility-class. Do not instantiate!
    }

    static void checkNonUiThread() {
        // Compares the main looper's thread with the calling thread, so any thread other than the
        // main one passes.
        if (Looper.getMainLooper().getThread() == Thread.currentThread() &&
                !DISABLE_UITHREAD_CHECK) {
            throw new BlockingOperationOnMainThreadException();
        }
    }

    static LoginService createDefaultLoginService(
            Context context,
            RequestQueue queue,
            AccountService accountService,
            TokenCache tokenCache
    ) {
        return new LoginServiceImpl(
                context,
                queue,
                accountService,
                tokenCache
        );
    }

    static RequestQueue createRequestQueue(Context context) {
        // A queue with no response cache and an HttpURLConnection-based stack. It is started here,
        // so callers can add requests right away.
        RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();

        return requestQueue;
    }

    @VisibleForTesting
    public static void disableUiThreadCheck() {
        DISABLE_UITHREAD_CHECK = true;
    }

    static String getAuthTypeFromTokenId(String tokenId) {
        // The -1 limit keeps trailing empty parts. Index 0 is the text before the first '/', so
        // "rae/q/alice" gives "rae", and an id without '/' gives the whole id.
        String[] split = tokenId.split("/", -1);
        return split[0];
    }

    static String getTokenId(String authType, AuthProvider<?> authProvider, String userId) {
        // Locale.ENGLISH keeps formatting independent of the device locale. For example "rae",
        // qualifier "q" and user "alice" give "rae/q/alice".
        return String.format(Locale.ENGLISH, "%s/%s/%s", authType, authProvider.getTokenQualifier(), userId);
    }

    static boolean isValidAuthType(String authType) {
        // Throws NullPointerException for null; for example "" and "a/b" are false and "rae" is
        // true.
        return ((authType.length() > 0) && (-1 == authType.indexOf('/')));
    }

    /**
     * Rebuilds a response from a cached token, unpacking the stored data into the provider's model
     * with toModel.
     */
    static <T> AuthResponse<T> toAuthResponse(TokenData tokenData, AuthProvider<T> authProvider) {
        return new AuthResponse<>(
                tokenData.getToken(),
                tokenData.getValidUntil(),
                authProvider.toModel(tokenData.getTokenData())
        );
    }

    /**
     * The inverse of toAuthResponse: the provider's fromModel packs the response's model data for
     * storage in the cache.
     */
    static <T> TokenData toTokenData(String tokenId, AuthResponse<T> authResponse, AuthProvider<T> authProvider) {
        return new TokenData(
                tokenId,
                authResponse.getToken(),
                authProvider.fromModel(authResponse.getData()),
                authResponse.getValidUntil()
        );
    }
}
