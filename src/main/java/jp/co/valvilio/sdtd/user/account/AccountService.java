package jp.co.valvilio.sdtd.user.account;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.sdtd.user.AuthException;

/**
 * Stores the accounts that logged in on this device: user id, password and extra fields.
 */
public interface AccountService {

    /**
     * The stored accounts, each with the requested extra fields.
     */
    List<AccountInfo> getAccounts(@Nullable Collection<String> fields) throws AuthException;

    AccountInfo getInfo(String userId, Collection<String> fields) throws AuthException;

    @Nullable
    String getPassword(String userId) throws AuthException;

    boolean isLoggedIn(String userId);

    /**
     * Stores the account; a null password keeps the stored one.
     */
    void login(String userId, @Nullable String password) throws AuthException;

    void logout(String userId) throws AuthException;

    void removeAccount(String userId);

    void setInfo(String userId, Map<String, String> fields) throws AuthException;
}
