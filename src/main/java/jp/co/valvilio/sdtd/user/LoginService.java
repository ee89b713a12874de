package jp.co.valvilio.sdtd.user;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.volley.VolleyError;

import jp.co.valvilio.sdtd.user.auth.AuthProvider;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;

/**
 * Interface to manage a single account login.
 *
 * <p>Implement this interface to provide support for other authentication schemes.
 */
public interface LoginService {

  /**
   * Check if the user is currently logged into the system.
   *
   * @return true if the user is logged in
   */
  boolean isLoggedIn();

  /**
   * Log in with the given username and password.
   *
   * <p>You should be prepared for any of the thrown exceptions.
   * <p>This call occurs on the same thread it was called on.
   *
   * @param username the username to authenticate
   * @param password the password to authenticate
   */
  @WorkerThread
  void login(String username, String password)
      throws AuthException, VolleyError, BlockingOperationOnMainThreadException;

  /**
   * Run an auth request through a registered auth provider.
   *
   * <p>The provider must be registered through
   * {@link #registerAuthProvider(String, AuthProvider)}
   *
   * <p>This call occurs on the same thread it was called on.
   *
   * @param providerName the name used to register the auth provider
   * @return the response from the requested endpoint
   * @throws AuthException this exception is thrown when an error occurs
   * @throws BlockingOperationOnMainThreadException this exception is thrown when running on the
   * main thread
   */
  @WorkerThread
  <T> AuthResponse<T> authRequest(String providerName)
          throws AuthException, VolleyError,
          BlockingOperationOnMainThreadException;

  /**
   * Log in through single sign-on.
   *
   * <p>This call occurs on the same thread it was called on.
   *
   * @param jidMobileNameToken the name used to register our rae auth provider
   * @throws AuthException this exception is thrown when an error occurs
   * @throws BlockingOperationOnMainThreadException this exception is thrown when running on the
   * main thread
   */
  @WorkerThread
  void ssoLogin(String jidMobileNameToken)
      throws AuthException, VolleyError, BlockingOperationOnMainThreadException;

  /**
   * Log the user out of the service.
   *
   * <p>This call occurs on the same thread it was called on.
   *
   * @throws AuthException this exception is thrown if any errors occur
   * @throws BlockingOperationOnMainThreadException this exception is thrown when running
   * on the
   * main thread
   */
  @WorkerThread
  void logout() throws AuthException, VolleyError,
      BlockingOperationOnMainThreadException;

  /**
   * @return user's identification
   */
  @Nullable
  String getUserId();

  /**
   * Register an auth provider under the given name for use by
   * {@link #authRequest(String)}.
   *
   * @param name the name used to register the auth
   * provider
   * @param provider provider to register against the name
   */
  void registerAuthProvider(String name, AuthProvider<?> provider);

}
