/*
 * A user with no sso or guest id: every operation is empty, and getAccessToken only logs without
 * calling its listener, so token requests made through UserModel in visitor state get no answer.
 */
package com.mivatra.main.model.user;

import android.content.Context;

import com.mivatra.main.util.LogUtil;

public class VisitorUserData implements IUserData {
    @Override
    public void dispose(Context context) {
    }

    @Override
    public void fetchData(Context context, String key, UserModel.OnFetchDataListener onFetchDataListener) {
    }

    @Override
    public void getAccessToken(Context context, IUserData.TokenListener tokenListener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0VisitorUserData", "getAccessToken()");
    }

    @Override
    public void init(Context context) {
    }
}
