/*
 * Robolectric tests that open ModalActivity with a contentType extra and check the screen it
 * shows. open builds and sets up the activity synchronously, so each assertion runs on the created
 * views with no server involved.
 */
package com.mivatra.main.content.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about, licence and old settings screens, opened in ModalActivity by their content ids. */
@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {
    private static ModalActivity open(int contentType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("contentType", contentType);
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    @Test
    public void aboutShowsVersionAndHidesEmptySavedText() {
        // The version text must equal AppHelper's version name, and on a fresh run with nothing
        // stored the text container is GONE.
        ModalActivity about = open(2131886284);
        assertEquals(AppHelper.getInstance().getVersionName(about), ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.text_container).getVisibility());
    }

    @Test
    public void licencesShowOneCellPerEntry() {
        ModalActivity licences = open(2131886287);
        String[] titles = licences.getResources().getStringArray(R.array.licence_list_titles);
        // The container id comes from the login module's resources, not the app's R.
        ViewGroup cells = licences.findViewById(jp.co.valvilio.sdtd.user.R.id.container);
        // One cell per entry of the licence title array, in order, so the second cell shows the
        // second title.
        assertEquals(titles.length, cells.getChildCount());
        assertEquals(titles[1], ((TextView) cells.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void oldSettingsShowsLoginForVisitors() {
        ModalActivity config = open(2131886283);
        // With no one logged in, the login button is visible and the logout button is gone.
        assertEquals(View.VISIBLE, config.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, config.findViewById(R.id.btn_logout).getVisibility());
    }
}
