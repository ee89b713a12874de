/*
 * Robolectric tests of how incoming links are routed. The package manager resolves a VIEW intent
 * against the manifest's filters, and UriProxyActivity hands it on and finishes. NewMainActivity
 * then reacts to links delivered through onNewIntent or through Firebase Dynamic Link data.
 * Helpers build the resolved intent, run the proxy and drain the started-activity queue to find
 * the final target. Tests that need the network start the stub server themselves and stop it at
 * the end.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.StubServer;
import com.mivatra.main.mission.MissionActivity;
import com.mivatra.main.model.user.UserModel;

import localserver.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UriProxyActivityTest {

    /** A link opened from elsewhere, with the activity the package manager picks from the manifest's filters; null if none takes it. */
    private static Intent resolved(String uri) {
        // BROWSABLE with MATCH_DEFAULT_ONLY limits resolution to activities whose filters accept
        // links opened from a browser, so an unclaimed host such as other.example resolves to
        // null.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        // setClassName pins the intent to the resolved activity and returns the same intent, so
        // callers receive view itself.
        return taker == null ? null : view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
    }

    private static String target(String uri) {
        Intent view = resolved(uri);
        assertEquals(UriProxyActivity.class.getName(), view.getComponent().getClassName());
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class, view).setup().get();
        assertTrue(proxy.isFinishing());
        Intent last = null;
        // Drains the queue and keeps only the last intent, since the proxy may start other
        // activities before the final one.
        for (Intent next; (next = shadowOf(proxy).getNextStartedActivity()) != null; ) last = next;
        return last.getComponent().getClassName();
    }

    @Test
    public void eachLinkKindReachesItsScreen() {
        assertEquals(MissionActivity.class.getName(), target("eagles://mission"));
        assertEquals(NewMainActivity.class.getName(), target("eagles://plan"));
        assertEquals(SsoActivity.class.getName(), target("eagles://fc-mypage?to=mypage/coupon/couponList"));
        // An http link under the app's dynamic-link path on the local host also goes through the
        // proxy to the main screen.
        assertEquals(NewMainActivity.class.getName(), target("http://127.0.0.1:8089/earles-app-dia/x"));
        assertNull(resolved("https://other.example/"));
    }

    @Test
    public void stadiumLinkSwitchesTheMainScreenToTheStadiumTab() throws Exception {
        Server server = StubServer.start();
        // The user model is logged in as a guest before the main screen is built, so the tab
        // switch runs with a signed-in user.
        UserModel.getInstance().login(RuntimeEnvironment.getApplication(), null, "guestId", "dummy");
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        shadowOf(main.get()).clearNextStartedActivities();

        Intent link = resolved("mivatra://open/?targetTab=stadium");
        assertEquals(NewMainActivity.class.getName(), link.getComponent().getClassName());
        // newIntent delivers the link to the running activity; idling the main looper runs the
        // work it posts before the selected tab is read.
        main.newIntent(link);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_navi, ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).getSelectedItemId());
        // No intent started after the link may target ModalActivity: the stadium link only
        // switches the tab.
        for (Intent next; (next = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ModalActivity.class.getName(), next.getComponent().getClassName());
        }

        // A link's page of the app's server opens in the app; another server's page in the browser.
        main.newIntent(resolved("mivatra://open/?url=" + Uri.encode("http://127.0.0.1:8089/page/")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8089/page/", shadowOf(main.get()).getNextStartedActivity().getStringExtra("url"));
        main.newIntent(resolved("mivatra://open/?url=" + Uri.encode("https://other.example/page")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main.get()).getNextStartedActivity();
        // A null component marks an implicit VIEW intent, handled outside the app, carrying the
        // page as its data.
        assertNull(browser.getComponent());
        assertEquals("https://other.example/page", browser.getDataString());
        server.stop();
    }

    /**
     * The main screen handed a dynamic link: Play services resolves the link and puts its data in the
     * VIEW intent; the app reads it back through Firebase Dynamic Links.
     */
    private static NewMainActivity linked(String path) {
        Intent view = resolved("http://127.0.0.1:8089/earles-app-dia/x");
        // Serializes link data whose URL is a fixed host plus the given path into the extra that
        // Firebase Dynamic Links reads; the remaining fields are null or zero.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, "https://team.example" + path, 0, 0, null, null),
                view, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class, view).setup().get();
        // The main screen is built from the proxy's first started intent, which is how the link
        // data reaches it.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(proxy).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen of the given type that the main screen started (it may also ask for a login). */
    private static Intent started(NewMainActivity main, Class<?> type) {
        // Skips other started intents, such as a login screen, and returns the first one of the
        // requested type; if the queue empties first, the test fails.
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

        // The coupon path goes through SsoActivity, whose url extra ends with the coupon list
        // page.
        Intent coupons = started(linked("/coupon-list"), SsoActivity.class);
        assertTrue(coupons.getStringExtra("url").endsWith("couponList"));

        // The my-memory path is checked through the public myMemoryRequested flag rather than
        // through a started intent.
        assertTrue(linked("/mymemory").myMemoryRequested);
        server.stop();
    }
}
