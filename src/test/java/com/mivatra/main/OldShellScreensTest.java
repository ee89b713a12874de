/*
 * Builds three screens without starting the server and checks where each one navigates: the
 * discover screen's back arrow, the coupon page's finish link, and the mobile order page's link
 * handling. The page helper returns the first WebView found depth-first under a view, so the tests
 * do not depend on the layouts' ids. Page loads and headers are read from Robolectric's web view
 * shadow instead of being fetched.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.mivatra.R;
import com.mivatra.main.coupon.MACouponActivity;
import com.mivatra.main.mobileorder.MobileOrderActivity;
import com.mivatra.main.mobileorder.identifier.setting.MobileOrderSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old shell's screens that still build: discover, coupons, mobile order. */
@RunWith(RobolectricTestRunner.class)
public class OldShellScreensTest {

    private static WebView page(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = page(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void discoverBackArrowCloses() {
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        Toolbar toolbar = discover.findViewById(R.id.discoverToolbar);
        // The toolbar's first child is taken as its navigation button; clicking it finishes the
        // screen.
        toolbar.getChildAt(0).performClick();
        assertTrue(discover.isFinishing());
    }

    @Test
    public void couponPageLoadsAndItsFinishLinkReturnsToMain() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MACouponActivity.class)
                .putExtra("url", "https://sp.team.example/app/coupon/list");
        MACouponActivity coupons = Robolectric.buildActivity(MACouponActivity.class, open).setup().get();
        WebView web = page(coupons.getWindow().getDecorView());
        // The URL given in the "url" extra is the one the web view loads.
        assertEquals("https://sp.team.example/app/coupon/list", shadowOf(web).getLastLoadedUrl());

        // The client's override is called directly; a URL ending in #coupon_fin starts the main
        // screen and finishes the coupon screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sp.team.example/app/coupon/#coupon_fin");
        assertEquals(NewMainActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void mobileOrderWithAnOrderOpensItsConfirmation() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MobileOrderActivity.class).putExtra("option", "42");
        MobileOrderActivity order = Robolectric.buildActivity(MobileOrderActivity.class, open).setup().get();
        // The order in the "option" extra opens the OrderConfirm page under the mobile order base
        // URL; the loaded URL is matched by prefix, because more follows it.
        String confirm = order.getString(R.string.main_url_content_mobileorder) + "/OrderConfirm";
        WebView web = page(order.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(confirm));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // A link of the order site is loaded once, by the screen, with the order headers; another
        // site's link is left to the web view, without them.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the screen loaded the link itself; the last additional headers then carry the
        // device type "android".
        assertTrue(client.shouldOverrideUrlLoading(web, confirm + "/Done"));
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get(MobileOrderSetting.DEVICE_TYPE_KEY));
        // False leaves the other site to the web view, so the last URL loaded by the screen is
        // still the /Done link.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals(confirm + "/Done", shadowOf(web).getLastLoadedUrl());
        // A mail link on a device without a mail app leaves the order page open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:order@example.com"));
        assertFalse(order.isFinishing());
    }
}
