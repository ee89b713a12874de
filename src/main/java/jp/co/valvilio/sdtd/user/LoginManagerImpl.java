package jp.co.valvilio.sdtd.user;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.RestrictTo;

import com.android.volley.RequestQueue;

import java.util.Map;

import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.auth.AuthProvider;
import jp.co.valvilio.sdtd.user.auth.AuthProviderRAE;
import jp.co.valvilio.sdtd.user.challenges.ChallengeService;
import jp.co.valvilio.sdtd.user.challenges.DefaultChallengeService;
import jp.co.valvilio.sdtd.user.fingerprint.FingerprintService;
import jp.co.valvilio.sdtd.user.fingerprint.FingerprintUtils;
import jp.co.valvilio.sdtd.user.internal.AccountUtils;
import jp.co.valvilio.sdtd.user.internal.SsoSettings;
import jp.co.valvilio.sdtd.user.internal.TokenCacheUtils;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.ui.LogoutActivity;
import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;
import jp.co.valvilio.sdtd.user.ui.VerificationActivity;

/**
 * Default implementation of {@link LoginManager}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class LoginManagerImpl extends LoginManager {

  private final Context context;
  private final LoginService loginService;
  private final AccountService accountService;
  private final ChallengeService challengeService;
  private final FingerprintService fingerprintService;
  private final TokenCache tokenCache;

  /**
   * Create an instance from the given config. Services left null in the configuration
   * are replaced by default implementations.
   *
   * @param configuration configuration to use
   */
  LoginManagerImpl(LoginManager.Configuration configuration) {
    context = configuration.context;

    // The login and challenge hosts are settings (string resources).
    final String domain = context.getString(configuration.staging
        ? R.string.user__login_domain_staging : R.string.user__login_domain);

    // Use the configured request queue, or create one
    RequestQueue queue;
    // The queue is used only by the default login service. A custom login service never receives
    // it.
    if (configuration.queue == null) {
      queue = LoginUtils.createRequestQueue(context);
    } else {
      queue = configuration.queue;
    }

    // The account service needs to be created before the login service (Account goes to LoginServ)
    if (configuration.accountService == null) {
      accountService = AccountUtils.createDefaultAccountService(context);
    } else {
      accountService = configuration.accountService;
    }

    // Use the configured token cache, or the default one
    if (configuration.tokenCache == null) {
      // Resolved before the login service because the default login service is built from it.
      tokenCache = TokenCacheUtils.createDefaultCache(context);
    } else {
      tokenCache = configuration.tokenCache;
    }

    // Login service depends on account service & token cache
    if (configuration.loginService == null) {
      loginService = LoginUtils.createDefaultLoginService(context, queue, accountService, tokenCache);
    } else {
      loginService = configuration.loginService;
    }

    // The fingerprint service needs to be after login service (LoginServ -> FPServ)
    if (configuration.fingerprintService == null) {
      // The default fingerprint service wraps whichever login service was chosen, whether custom
      // or default.
      fingerprintService = FingerprintUtils.createFingerprintService(context, loginService);
    } else {
      fingerprintService = configuration.fingerprintService;
    }

    // The staging flag only affects the default challenge service. A custom one is used as given.
    if (configuration.challengeService == null) {
      String baseUrl = context.getString(R.string.user__challenge_base_url);
      if (configuration.staging) {
        baseUrl = context.getString(R.string.user__challenge_base_url_staging);
      }
      challengeService = DefaultChallengeService.builder()
              .context(context)
              .baseUrl(baseUrl)
              .pageId("YOUR_PAGE_ID")
              .build();
    } else {
      challengeService = configuration.challengeService;
    }

    // Setup our chain of auth providers
    registerJidAuthProvider(domain);
    // Configured providers are registered after the internal JID provider. One registered under
    // "user__internal_jid" is therefore passed to registerAuthProvider() after it.
    for (Map.Entry<String, AuthProvider<?>> entry : configuration.providers.entrySet()) {
      // Providers go to the chosen login service, even if it is a custom one.
      loginService.registerAuthProvider(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Register the internal JID auth provider, an RAE provider.
   *
   * @param domain domain the provider sends its requests to
   */
  private void registerJidAuthProvider(final String domain) {
    final String internalJidName = "user__internal_jid";
    final AuthProviderRAE.Builder internalAuth = AuthProviderRAE.createJapanIdProvider()
        .client("YOUR_CLIENT_ID", SsoSettings.KEY)
        .scopes(SsoSettings.SCOPE)
        .domain(domain);
    // Called from the constructor, so loginService must already be assigned before this runs.
    loginService.registerAuthProvider(internalJidName, internalAuth.build());
  }

  @Override
  public AccountService getAccountService() {
    return accountService;
  }

  @Override
  public ChallengeService getChallengeService() {
    return challengeService;
  }

  @Override
  Context getContext() {
    return context;
  }

  @Override
  public FingerprintService getFingerprintService() {
    return fingerprintService;
  }

  @Override
  public LoginService getLoginService() {
    return loginService;
  }

  @Override
  public TokenCache getTokenCache() {
    return tokenCache;
  }

  @Override
  public boolean isLoggedIn() {
    // Login state is always taken from the login service, so it follows a custom service's logic.
    return getLoginService().isLoggedIn();
  }

  @Override
  public Intent newLoginIntent() {
    // Built against the application context. The caller starts it with startActivityForResult().
    return new SsoLoginActivity.Builder(context).build();
  }

  @Override
  public Intent newLogoutIntent() {
    return new LogoutActivity.Builder(context).build();
  }

  @Override
  public Intent newVerificationIntent(String message) {
    return new VerificationActivity.Builder(context)
        .message(message)
        .build();
  }
}
