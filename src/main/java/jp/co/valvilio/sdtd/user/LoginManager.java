package jp.co.valvilio.sdtd.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.auth.AuthProvider;
import jp.co.valvilio.sdtd.user.challenges.ChallengeService;
import jp.co.valvilio.sdtd.user.fingerprint.FingerprintService;
import jp.co.valvilio.sdtd.user.internal.Logger;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;

/**
 * LoginManager is a facade that provides easy access to all of User Module's many
 * services.
 *
 * <p>User Module provides a default implementation for the login and account services, and
 * provides access to this service instance.
 *
 * <p>The instance is created once through {@link #initialize(Context)} and
 * {@link Configuration#apply()}; applying a second time throws.
 */
public abstract class LoginManager {

  /**
   * Handle to the singly defined instance
   */
  private static volatile LoginManager INSTANCE;

  /**
   * Returns the instance, or null if {@link Configuration#apply()}
   * has not been called.
   */
  public static LoginManager getInstance() {
    // Null until apply() has run, unless a test has set an instance through setInstance().
    return INSTANCE;
  }

  /**
   * Create an intermediate configurator. Default settings will be initialized with
   * the given context.
   *
   * The Configuration must then call {@link Configuration#apply()} for the settings
   * to take effect.
   *
   * It's important to note that the instance will not be available from {@link #getInstance()}
   * until after that call.
   *
   * <pre>{@code
   * LoginManager instance = LoginManager.initialize(context)
   *     .loginService(new MyCoolLoginService())
   *     .apply();
   * }</pre>
   *
   * @param context context to configure against
   */
  @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
  public static Configuration initialize(Context context) {
    // Nothing is applied here. The configurator only holds settings until apply() builds the
    // instance.
    return new Configuration(context);
  }

  /**
   * Enable or disable debug logging on User Module. Requires an initialized instance.
   */
  public static void setDebug(boolean debug) {
    // The flag is set before the instance is read. A call before apply() still changes logging and
    // then fails on the null instance.
    Logger.DEBUG = debug;
    // Warn developers if they've accidentally deployed DEBUG code
    Context context = getInstance().getContext();
    // FLAG_DEBUGGABLE reflects the manifest's debuggable setting. It is set in debug builds and
    // cleared in release builds.
    boolean debugInManifest = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    // The toast appears only when debug logging is turned on in a non-debuggable build. Turning it
    // off never shows anything.
    if (debug && !debugInManifest) {
      Toast.makeText(
          context,
          String.format(Locale.ENGLISH,
              "'%s' is using User Module in DEBUG mode. Disable before release!",
              context.getPackageName()),
          Toast.LENGTH_LONG
      ).show();
    }
  }


  public abstract AccountService getAccountService();

  public abstract ChallengeService getChallengeService();

  public abstract FingerprintService getFingerprintService();

  public abstract LoginService getLoginService();

  public abstract TokenCache getTokenCache();

  public abstract boolean isLoggedIn();

  /**
   * Create a new {@link Intent} to start a SSO login.
   *
   * <p>Pass this intent to {@link android.app.Activity#startActivityForResult(Intent, int)} for
   * the result.
   */
  public abstract Intent newLoginIntent();

  /**
   * Create a new {@link Intent} to start a logout routine.
   *
   * <p>Pass this intent to {@link android.app.Activity#startActivityForResult(Intent, int)} for
   * the result.
   */
  public abstract Intent newLogoutIntent();

  /**
   * Create a new {@link Intent} to start a verification routine.
   *
   * <p>Pass this intent to {@link android.app.Activity#startActivityForResult(Intent, int)} for
   * the result.
   *
   * @param message message passed to the verification screen
   * @return intent to start the verification screen
   */
  public abstract Intent newVerificationIntent(String message);

  /**
   * Package-private so setDebug() can reach the application context without exposing it publicly.
   */
  abstract Context getContext();


  /**
   * LoginManager.Configuration allows you to set what services are used to drive the user
   * specific data.
   *
   * By calling {@link #apply()}, the instance is created and available
   * through {@link #getInstance()}.
   */
  public static class Configuration {

    /**
     * Always the application context, so neither the configurator nor the instance keeps an
     * Activity alive.
     */
    final Context context;

    /**
     * A service left null here is replaced by its default implementation in LoginManagerImpl.
     */
    @Nullable AccountService accountService = null;
    @Nullable LoginService loginService = null;
    @Nullable FingerprintService fingerprintService = null;
    @Nullable ChallengeService challengeService = null;
    @Nullable TokenCache tokenCache = null;
    @Nullable RequestQueue queue = null;
    /**
     * Adding a second provider under the same name replaces the first in this map. Iteration order
     * is not the order of the addAuthProvider() calls.
     */
    Map<String, AuthProvider<?>> providers = new HashMap<>();

    boolean staging = false;


    private Configuration(Context context) {
      // Storing the application context lets the caller pass an Activity without it being
      // retained.
      this.context = context.getApplicationContext();
    }

    /**
     * Replaces the {@link AccountService} for this instance. Detailed
     * information for how to create your own service are available in the interface.
     *
     * @param service the account service for your instance to use
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration accountService(@Nullable AccountService service) {
      accountService = service;
      return this;
    }

    /**
     * Add a manual or custom auth provider for the LoginService to work with.
     * The provider is registered under the name when the configuration is applied.
     *
     * @param name name of the auth provider
     * @param provider implemented auth provider
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration addAuthProvider(String name, AuthProvider<?> provider) {
      // A duplicate name overwrites the provider added earlier on this configurator.
      this.providers.put(name, provider);
      return this;
    }

    /**
     * Replaces the {@link FingerprintService} for this instance. Detailed
     * information for how to create your own service are available in the interface.
     *
     * @param service the fingerprint service for your instance to use
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration fingerprintService(@Nullable FingerprintService service) {
      fingerprintService = service;
      return this;
    }

    /**
     * Replaces the {@link LoginService} for this instance. Detailed information for
     * how to create your own service are available in the interface.
     *
     * @param service the login service for your instance to use
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration loginService(@Nullable LoginService service) {
      loginService = service;
      return this;
    }

    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration challengeService(@Nullable ChallengeService service) {
      this.challengeService = service;
      return this;
    }

    /**
     * Provide a custom {@link RequestQueue} to use across the system.
     *
     * @param queue custom request queue
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration requestQueue(RequestQueue queue) {
      // A null queue behaves like not calling this at all: a default queue is created on apply().
      this.queue = queue;
      return this;
    }

    /**
     * Set whether the internal network calls go to a staging server. This affects
     * the JID auth provider and the default challenge service.
     *
     * @param b true to go to the staging server
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration staging(boolean b) {
      this.staging = b;
      return this;
    }

    /**
     * Replace the TokenCache service for this instance.
     *
     * @param tokenCache the cache for your instance to use
     * @return configurator containing new TokenCache
     */
    @CheckResult(suggest = "jp.co.valvilio.sdtd.user.LoginManager.Configuration#apply()")
    public Configuration tokenCacheService(@Nullable TokenCache tokenCache) {
      this.tokenCache = tokenCache;
      return this;
    }

    /**
     * Make User Module take instant effect.
     *
     * After this method is called, User Module will be initialized. New changes
     * to this configurator will not affect the already initialized instance.
     */
    public synchronized LoginManager apply() {
      // The lock is this configurator, so it only orders apply() calls made on the same
      // Configuration object.
      return apply(this);
    }

    @SuppressWarnings("ConstantConditions")
    private static LoginManager apply(Configuration builder) {
      // Only a LoginManagerImpl counts as initialized. An instance of another subclass set through
      // setInstance() is replaced without an error.
      if (INSTANCE instanceof LoginManagerImpl) {
        throw new IllegalStateException("LoginManager already initialized!");
      }
      // All configurator fields are read inside the constructor, so later changes to the
      // configurator do not reach this instance. The volatile write publishes the fully built
      // instance to other threads.
      INSTANCE = new LoginManagerImpl(builder);
      return INSTANCE;
    }


  }


  @VisibleForTesting
  static void setInstance(LoginManager manager) {
    // Bypasses the already-initialized check in apply(), so any instance, including null, can be
    // swapped in.
    INSTANCE = manager;
  }
}
