package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.StubServer;
import com.mivatra.main.mission.MissionActivity;

import localserver.Server;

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

    /**
     * The main screen handed a dynamic link: Play services resolves the link and puts its data in the
     * VIEW intent; the app reads it back through Firebase Dynamic Links.
     */
    private static NewMainActivity linked(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/earles-app-dia/x"));
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, "https://team.example" + path, 0, 0, null, null),
                view, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class, view).setup().get();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(proxy).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen of the given type that the main screen started (it may also ask for a login). */
    private static Intent started(NewMainActivity main, Class<?> type) {
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void dynamicLinkPathsLeadWhereTheMainScreenSendsThem() throws Exception {
        Server server = StubServer.start();
        NewMainActivity plan = linked("/plan");
        assertEquals(R.id.navigation_plans, ((BottomNavigationView) plan.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        Intent web = started(linked("/webview?url=" + Uri.encode("http://127.0.0.1:8089/page/") + "&webview_title=News"), ModalActivity.class);
        assertEquals("http://127.0.0.1:8089/page/", web.getStringExtra("url"));
        assertEquals("News", web.getStringExtra("title"));

        Intent coupons = started(linked("/coupon-list"), SsoActivity.class);
        assertTrue(coupons.getStringExtra("url").endsWith("couponList"));

        assertTrue(linked("/mymemory").myMemoryRequested);
        server.stop();
    }
}
