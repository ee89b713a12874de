/*
 * First logout step: a token result of 0 requests OpenID data with that token and continues in
 * OpenIdResultListener; any other result closes the loading dialog and logs out locally.
 */
package com.mivatra.main.content.config;

import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.richiba.RIchibaUserInfoModel;

class OpenIdTokenListener extends ConfigFragment.AccessTokenListener {

	final ConfigFragment fragment;

	OpenIdTokenListener(final ConfigFragment fragment) {
		// The qualified super call binds the inner AccessTokenListener to this fragment.
		fragment.super();
		this.fragment = fragment;
	}

	@Override public void onGetAccessToken(final int result, final String data) {
		if (result == 0) {
			RIchibaUserInfoModel.getInstance(fragment.getContext())
				.setListener(new OpenIdResultListener(this))
				.requestOpenID(fragment.getContext(), data);
		} else {
			LoadingDialog.dismissCurrent();
			fragment.logoutAfterTokenError();
		}
	}
}
