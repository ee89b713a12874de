package com.mivatra.main.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.main.R;
import com.mivatra.main.SsoActivity;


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

    /** The member taps the header's ticket button: the SSO bridge logs in to the ticket site and hands on to the launcher. */
    static TicketLauncherActivity ticketButton() throws Exception {
        SignIn.asMember().get().findViewById(R.id.btn_ticket).performClick();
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
