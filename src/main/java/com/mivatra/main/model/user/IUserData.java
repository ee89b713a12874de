package com.mivatra.main.model.user;

import android.content.Context;

public interface IUserData {
    /**
     * Reports the outcome of getAccessToken. In the shown implementations, result is
     * RESULT_SUCCESS with a token, or RESULT_ERROR with a null token.
     */
    public interface TokenListener {
        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;

        void onGetAccessToken(int result, String accessToken);
    }

    //region lifecycle methods

    /**
     * Init the instance.
     * @param context Context
     */
    void init(Context context);

    /**
     * Dispose the instance.
     */
    void dispose(Context context);

    //endregion

    /**
     * Get an access token.
     * @param context Context
     * @param listener Calls when this process finished.
     */
    void getAccessToken(Context context, TokenListener listener);

    /**
     * Fetch user information.
     * @param context Context
     * @param accessToken Access token
     * @param listener Calls when this process finished.
     */
    void fetchData(Context context, String accessToken, UserModel.OnFetchDataListener listener);

}
