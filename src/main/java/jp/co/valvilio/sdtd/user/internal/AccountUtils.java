package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;

import androidx.annotation.RestrictTo;

import jp.co.valvilio.sdtd.user.account.AccountService;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The account service that keeps the one logged-in account in the store "user".
     */
    public static AccountService createDefaultAccountService(Context context) {
        return new AccountServiceFederated(context);
    }
}
