/*
 * Second step of the logout chain: with the session token from the OpenID request, it logs out
 * through TicketModel and on success hands control back to the fragment's startLogout. On failure
 * it dismisses the loading dialog and shows an error whose callback restarts the whole chain with
 * requestLogout.
 */
package com.mivatra.main.content.config;

import com.android.volley.VolleyError;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.richiba.RIchibaUserInfoModel;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.ErrorDialogs;

class OpenIdResultListener implements RIchibaUserInfoModel.RIchibaUserInfoListener {

	private final OpenIdTokenListener tokenListener;

	OpenIdResultListener(final OpenIdTokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	@Override
	public final void onOpenIDResult(final String openId, final String nameKey, final String sessionToken) {
		TicketModel.getInstance().logout(
			tokenListener.fragment.getContext(),
			sessionToken,
			result -> onLogoutComplete(result),
			error -> onError(error)
		);
	}

	@Override
	public final void onError(final VolleyError error) {
		LoadingDialog.dismissCurrent();
		ErrorDialogs.showError(
			tokenListener.fragment.getContext(), error,
			() -> logoutFragment(tokenListener.fragment)
		);
	}

	private static void logoutFragment(final ConfigFragment fragment) {
		fragment.requestLogout();
	}

	private void onLogoutComplete(final Void result) {
		tokenListener.fragment.startLogout();
	}
}
