/*
 * Receives the result of the user-data fetch that MembershipAuthCallback starts, and fills the
 * header's name view through that callback's activity and view. A name result is shown through the
 * activity's ellipsizing helper with a suffix from resources, while null data or an error hides
 * the view.
 */
package com.mivatra.main;

import android.view.View;

import com.mivatra.main.model.user.SsoUserData;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.value.UserDataParamType;

import jp.co.valvilio.sdtd.user.R;

class UserNameListener implements UserModel.OnFetchDataListener {
        final MembershipAuthCallback callback;

        @Override
        public void onFetchData(UserDataParamType paramType, Object userData) {

            if (userData == null) {
                callback.nameText.setVisibility(View.GONE);
                return;
            }

            // Only the name parameter type is handled; results of other types leave the view as it
            // was.
            if (paramType == UserDataParamType.RakutenName) {
                SsoUserData data = (SsoUserData) userData;
                // The last name is placed before the first name with no separator.
                callback.activity.setEllipsizedText(callback.nameText, data._lastName + data._firstName, callback.activity.getString(R.string.name_suffix));
                callback.nameText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onErrorFetchData(UserDataParamType paramType, Object userData) {
            callback.nameText.setVisibility(View.GONE);
        }

        UserNameListener(MembershipAuthCallback callback) {
            this.callback = callback;
        }
    }
