/*
 * Interface for a sign-in client: start sign-in, take account and sign-in responses, and clear the
 * account.
 */
package app.signin;

import responses.SignInResponse;

public interface SignInClient extends com.google.android.gms.common.api.a_2.f {

    void startSignIn();

    void handleAccountResponse(com.google.android.gms.common.internal.e_2 account, boolean required);

    void handleSignInResponse(SignInResponse response);

    void clearAccount();

}
