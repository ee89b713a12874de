package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.mivatra.main.mission.MissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriProxyActivityTest {

    private static String target(String uri) {
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertTrue(proxy.isFinishing());
        Intent last = null;
        for (Intent next; (next = shadowOf(proxy).getNextStartedActivity()) != null; ) last = next;
        return last.getComponent().getClassName();
    }

    @Test
    public void eachLinkKindReachesItsScreen() {
        assertEquals(MissionActivity.class.getName(), target("eagles://mission"));
        assertEquals(NewMainActivity.class.getName(), target("eagles://plan"));
        assertEquals(SsoActivity.class.getName(), target("eagles://fc-mypage?to=mypage/coupon/couponList"));
        assertEquals(NewMainActivity.class.getName(), target("http://127.0.0.1:8089/earles-app-dia/x"));
        assertEquals(SplashActivity.class.getName(), target("https://other.example/"));
    }
}
