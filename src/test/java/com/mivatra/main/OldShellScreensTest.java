package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.mivatra.R;
import com.mivatra.main.coupon.MACouponActivity;
import com.mivatra.main.mobileorder.MobileOrderActivity;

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
        toolbar.getChildAt(0).performClick();
        assertTrue(discover.isFinishing());
    }

    @Test
    public void couponPageLoadsAndItsFinishLinkReturnsToMain() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MACouponActivity.class)
                .putExtra("url", "https://sp.team.example/app/coupon/list");
        MACouponActivity coupons = Robolectric.buildActivity(MACouponActivity.class, open).setup().get();
        WebView web = page(coupons.getWindow().getDecorView());
        assertEquals("https://sp.team.example/app/coupon/list", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sp.team.example/app/coupon/#coupon_fin");
        assertEquals(NewMainActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void mobileOrderWithAnOrderOpensItsConfirmation() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MobileOrderActivity.class).putExtra("option", "42");
        MobileOrderActivity order = Robolectric.buildActivity(MobileOrderActivity.class, open).setup().get();
        String confirm = order.getString(R.string.main_url_content_mobileorder) + "/OrderConfirm";
        assertTrue(shadowOf(page(order.getWindow().getDecorView())).getLastLoadedUrl().startsWith(confirm));
    }
}
