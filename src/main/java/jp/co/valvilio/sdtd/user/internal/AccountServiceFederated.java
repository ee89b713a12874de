/*
 * Keeps at most one signed-in account in an encrypted store named "user", along with its password,
 * modification time and extra fields. login writes the password, user id and time; when a
 * different user with a stored password is present, it first wipes the store. logout and
 * removeAccount wipe the store only while the given user is logged in. Reads and setInfo go
 * through checkAccountExists, so any id other than the stored one throws AccountNotFoundException.
 * Every public method is synchronized on the instance, so a login or logout never interleaves with
 * another call on the same object.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import jp.co.valvilio.sdtd.user.account.AccountInfo;
import jp.co.valvilio.sdtd.user.account.AccountNotFoundException;
import jp.co.valvilio.sdtd.user.account.AccountService;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AccountServiceFederated implements AccountService {
    private static final Logger LOGGER = new Logger("Account");
    private final EncryptedDataStore user;

    AccountServiceFederated(Context context) {
        user = new EncryptedDataStore(context, "user");
    }

    /**
     * Make sure the given account is the one currently stored
     *
     * @throws AccountNotFoundException if account not found.
     */
    private void checkAccountExists(String userId) throws AccountNotFoundException {
        String loggedUserId = currentUserId();
        // A null stored id fails the check too, so when nobody is logged in every id counts as
        // unknown.
        if (loggedUserId == null || !loggedUserId.equals(userId)) {
            throw new AccountNotFoundException("Account not found: " + userId);
        }
    }

    @Nullable
    private String currentUserId() {
        return user.get(Fields.USER_ID, null);
    }

    @Override
    public synchronized List<AccountInfo> getAccounts(@Nullable Collection<String> fields) throws AuthException {
        LOGGER.debug("#getAccounts(fields:", fields, ")");
        String userId = user.get(Fields.USER_ID, null);
        if (userId == null) {
            // With no stored user the list is empty; otherwise it holds exactly the one stored
            // account.
            return Collections.emptyList();
        } else {
            AccountInfo info = getInfo(userId, fields);
            List<AccountInfo> accounts = new ArrayList<>(1);
            accounts.add(info);
            return accounts;
        }
    }

    @Override
    public synchronized AccountInfo getInfo(String userId, Collection<String> fields) throws AuthException {
        checkAccountExists(userId);
        Set<String> fs = user.getAllKeys();
        HashMap<String, String> fieldsMap = new HashMap<>(fs.size());
        // Only keys with the "x-" prefix become extras, and the prefix is stripped, e.g. key
        // "x-name" becomes extra "name"; null values are skipped.
        for (String key : fs) {
            if (key.startsWith(Fields.EXTRA_PREFIX)) {
                String value = user.get(key, null);
                if (value != null) {
                    fieldsMap.put(key.substring(Fields.EXTRA_PREFIX.length()), value);
                }
            }
        }

        long modificationTime;
        // A missing or unparseable time falls back to 0 instead of failing the read.
        try {
            String val = user.get(Fields.MODIFICATION_TIME, null);
            modificationTime = val == null ? 0 : Long.parseLong(val);
        } catch (NumberFormatException e) {
            modificationTime = 0L;
        }

        String password = user.get(Fields.PASSWORD, null);
        return new AccountInfoWithPassword(userId, password, fieldsMap, modificationTime);
    }

    @Nullable
    @Override
    public synchronized String getPassword(String userId) throws AuthException {
        checkAccountExists(userId);
        return user.get(Fields.PASSWORD, null);
    }

    @Override
    public synchronized boolean isLoggedIn(String userId) {
        LOGGER.debug("#isLoggedIn(userId:", userId, ")");
        String loggedUserId = currentUserId();
        // Logged in means the id matches and a password is still stored; a stored id without a
        // password counts as logged out.
        return loggedUserId != null && loggedUserId.equals(userId) && user.get(Fields.PASSWORD, null) != null;
    }

    @Override
    public synchronized void login(String userId, @Nullable String password) throws AuthException {
        LOGGER.debug("#login(userId:", userId, ", password:", password != null ? "#########" : null, ")");
        String loggedUserId = currentUserId();
        boolean isLoggedIn = loggedUserId != null;
        boolean differentUser = isLoggedIn && !userId.equals(loggedUserId);
        // Switching users wipes the previous user's data, extras included, before the new
        // credentials are written, provided that user still had a password stored.
        if (isLoggedIn && differentUser) {
            logout(loggedUserId);
        }

        // A null password reuses the stored one, which re-logs the same user and only refreshes
        // the time; for a different user no password is left, so the call throws.
        if (password == null) {
            password = user.get(Fields.PASSWORD, null);
        }
        if (password == null) {
            throw new NotLoggedInException("No password provided");
        }

        // Update the entry
        if (!user.put(Fields.PASSWORD, password)
                || !user.put(Fields.USER_ID, userId)
                || !user.put(Fields.MODIFICATION_TIME, String.valueOf(System.currentTimeMillis()))) {
            // The puts short-circuit in order: password, user id, then time. If any write fails,
            // the whole store is cleared, extras included, so no half-written login remains.
            user.clear();
            throw new NotLoggedInException("Could not persist credentials");
        }
    }

    @Override
    public synchronized void logout(String userId) {
        LOGGER.debug("#logout(userId:", userId, ")");
        if (isLoggedIn(userId)) {
            user.clear();
        }
    }

    @Override
    public synchronized void removeAccount(String userId) {
        LOGGER.debug("#removeAccount(userId:", userId, ")");
        logout(userId);
    }

    /**
     * @see AccountService#setInfo(String, Map)
     */
    @Override
    public synchronized void setInfo(String userId, Map<String, String> fields) throws AuthException {
        checkAccountExists(userId);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Each entry is stored under "x-" plus its key, so getInfo returns it under the same
            // key it was given.
            user.put(Fields.EXTRA_PREFIX + entry.getKey(), entry.getValue());
        }
    }

    /**
     * Short keys in the encrypted store; extras sit under a prefix, so an extra named "u" is
     * stored as "x-u" and cannot overwrite the user id.
     */
    private interface Fields {
        String USER_ID = "u";
        String PASSWORD = "p";
        String MODIFICATION_TIME = "mt";
        String EXTRA_PREFIX = "x-";
    }

    /**
     * AccountInfo that also carries the stored password; getInfo returns this type.
     */
    private static class AccountInfoWithPassword extends AccountInfo {
        final String password;


        AccountInfoWithPassword(String userId, String password, @Nullable Map<String, String> extras, long lastAuthentication) {
            super(userId, extras, lastAuthentication);
            this.password = password;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only for the same class, equal base fields and equal passwords; hashCode keeps
            // the base value, which stays consistent because equal objects already share base
            // fields.
            return o != null && o.getClass() == getClass() && super.equals(o) && password.equals(((AccountInfoWithPassword) o).getPassword());
        }

        public String getPassword() {
            return password;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
