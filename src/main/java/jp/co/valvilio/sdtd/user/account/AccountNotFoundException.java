package jp.co.valvilio.sdtd.user.account;

import jp.co.valvilio.sdtd.user.AuthException;

/**
 * No account is stored for the given user id.
 */
public class AccountNotFoundException extends AuthException {

    public AccountNotFoundException(String message) {
        super(message);
    }
}
