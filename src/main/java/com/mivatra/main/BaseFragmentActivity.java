/*
 * Does the same event-flag bookkeeping as BaseActivity for activities built on FragmentActivity,
 * without the footer flag or the app-start event. onCreate builds a helper that turns events off,
 * and onStart turns them on. The back key and finish turn them off, and a new intent sets them
 * from its "ignoread" extra.
 */
package com.mivatra.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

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
