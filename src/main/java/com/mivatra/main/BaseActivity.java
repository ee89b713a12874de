/*
 * Base activity that keeps the shared GrowthbeatEventActivity event flag in step with the
 * lifecycle and logs an AppStartEvent to in-app messaging on every create. onCreate builds a new
 * helper, whose constructor turns events off. onStart turns them on, the back key and finish turn
 * them off, and a new intent sets them from its "ignoread" extra. footerHidden is static, so one
 * value applies to every instance, and BaseFragment reads it.
 */
package com.mivatra.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.AppStartEvent;

public class BaseActivity extends AppCompatActivity {
    protected static boolean footerHidden;

    public boolean isFooterHidden(){
        return footerHidden;
    }

    private static GrowthbeatEventActivity growthbeatEvent;

    @Override
    public void finish() {
        GrowthbeatEventActivity.setIgnoreRead(true);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        growthbeatEvent = new GrowthbeatEventActivity();

        // In-App Messaging each time app is opened
        InAppMessaging.instance().logEvent(new AppStartEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            growthbeatEvent.suppressEvents();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean isFromAlarm = intent.getBooleanExtra("ignoread", false);
        GrowthbeatEventActivity.setIgnoreRead(isFromAlarm);
    }

    @Override
    protected void onStart() {
        super.onStart();
        growthbeatEvent.enableEvents();
    }
}
