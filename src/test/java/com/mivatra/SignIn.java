package com.mivatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mivatra.main.NewMainActivity;
import com.mivatra.main.SelectLoginActivity;
import com.mivatra.main.util.AppHelper;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;
import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the user's taps from the main screen through the login choice (needs StubServer). */
public final class SignIn {
    public static final String MEMBER = "member@example.com";
    public static final String PASSWORD = "member-pass";

    private SignIn() {
    }

    /** The activity that {@code from} asked for, created as Android would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The select screen's member button, up to the password screen with the fields typed and sent. */
    public static PasswordLoginActivity typeCredentials(SelectLoginActivity select, String user, String password) throws Exception {
        select.findViewById(R.id.ssoLoginButton).performClick();
        SsoLoginActivity sso = open(select, SsoLoginActivity.class);
        StubServer.await(() -> shadowOf(sso).peekNextStartedActivity() != null);
        PasswordLoginActivity screen = open(sso, PasswordLoginActivity.class);
        ((EditText) screen.findViewById(R.id.user__userid)).setText(user);
        ((EditText) screen.findViewById(R.id.user__password)).setText(password);
        screen.findViewById(R.id.user__login).performClick();
        return screen;
    }

    /** Member login from the main screen of a visitor who has agreed to the terms; returns the main screen. */
    public static ActivityController<NewMainActivity> asMember() throws Exception {
        return from(select -> {
            PasswordLoginActivity screen = typeCredentials(select, MEMBER, PASSWORD);
            StubServer.await(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            shadowOf(select).receiveResult(LoginManager.getInstance().newLoginIntent(), Activity.RESULT_OK, null);
        });
    }

    /** Guest login from the main screen of a visitor who has agreed to the terms; returns the main screen. */
    public static ActivityController<NewMainActivity> asGuest() throws Exception {
        return from(select -> select.findViewById(R.id.guestLoginButton).performClick());
    }

    private interface Choice {
        void make(SelectLoginActivity select) throws Exception;
    }

    private static ActivityController<NewMainActivity> from(Choice choice) throws Exception {
        AppHelper.getInstance().setLicenceAgreed(RuntimeEnvironment.getApplication(), true);
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity main = controller.get();
        Intent selectIntent = shadowOf(main).peekNextStartedActivity();
        SelectLoginActivity select = open(main, SelectLoginActivity.class);
        choice.make(select);
        StubServer.await(select::isFinishing);
        shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
        return controller;
    }
}
