/*
 * Wraps an AsyncTask that asks the login manager's account service for a user's account with the
 * two name fields, and hands the result to a callback on the main thread. The returned handle only
 * lets the caller cancel the lookup.
 */
package jp.co.valvilio.sdtd.user.ui.internal;

import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Arrays;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.account.AccountInfo;

/**
 * Loads the stored account of a user with the first and last name, off the main thread. The
 * callback gets null when there is none.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AccountHolderNameTask {

    public interface Callback {
        void onAccountInfo(@Nullable AccountInfo account);
    }

    private final AsyncTask<Void, Void, AccountInfo> task;

    private AccountHolderNameTask(final String userId, final Callback callback) {
        task = new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... unused) {
                // Every failure, including an account that is not stored, becomes null for the
                // callback instead of an error.
                try {
                    return LoginManager.getInstance()
                            .getAccountService()
                            .getInfo(userId, Arrays.asList("_firstName", "_lastName"));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccountInfo account) {
                // Not reached once the task is cancelled, because AsyncTask then calls onCancelled
                // instead, so the callback never fires after cancel.
                callback.onAccountInfo(account);
            }
        };
    }

    public static AccountHolderNameTask execute(String userId, Callback callback) {
        AccountHolderNameTask nameTask = new AccountHolderNameTask(userId, callback);
        // The thread pool executor runs this alongside other AsyncTasks rather than queuing it
        // behind them on the default serial executor.
        nameTask.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return nameTask;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
    }
}
