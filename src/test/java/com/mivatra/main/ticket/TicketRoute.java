package com.mivatra.main.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.SelectLoginActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.util.AppHelper;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;
import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The way to the ticket screens from the app's start, as a member takes it (stubs/server answers). */
final class TicketRoute {
    private TicketRoute() {
    }

    /** Waits for the app to start an activity of the type (passing over others) and opens it. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        StubServer.await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Waits for the app to start an activity for a result with this action (passing over others). */
    static Intent nextForResult(Activity from, String action) throws Exception {
        Intent[] found = new Intent[1];
        StubServer.await(() -> {
            for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(i.intent.getAction())) {
                    found[0] = i.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The main screen after a visitor who agreed to the terms logs in as the member. */
    static NewMainActivity member() throws Exception {
        AppHelper.getInstance().setLicenceAgreed(RuntimeEnvironment.getApplication(), true);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Intent selectIntent = shadowOf(main).peekNextStartedActivity();
        SelectLoginActivity select = next(SelectLoginActivity.class);
        select.findViewById(R.id.ssoLoginButton).performClick();
        next(SsoLoginActivity.class);
        PasswordLoginActivity password = next(PasswordLoginActivity.class);
        ((EditText) password.findViewById(R.id.user__userid)).setText("member@example.com");
        ((EditText) password.findViewById(R.id.user__password)).setText("member-pass");
        password.findViewById(R.id.user__login).performClick();
        StubServer.await(password::isFinishing);
        shadowOf(select).receiveResult(LoginManager.getInstance().newLoginIntent(), Activity.RESULT_OK, null);
        StubServer.await(select::isFinishing);
        shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
        return main;
    }

    /** The member taps the header's ticket button: the SSO bridge logs in to the ticket site and hands on to the launcher. */
    static TicketLauncherActivity ticketButton() throws Exception {
        member().findViewById(R.id.btn_ticket).performClick();
        next(SsoActivity.class);
        return next(TicketLauncherActivity.class);
    }

    /** The launcher's way to the detail of today's game, its cards loaded. */
    static TicketDetailActivity todaysTicket() throws Exception {
        ticketButton();
        TicketDetailActivity detail = next(TicketDetailActivity.class);
        StubServer.await(() -> detail.findViewById(R.id.gateSeat) != null);
        return detail;
    }
}
