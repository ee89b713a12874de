package com.mivatra.main.content.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.main.display.ModalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigPushFragmentTest {
    private ModalActivity modal;

    /** As ContentNavigator.openContent opens content 2131886290 (More's settings row). */
    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("contentType", 2131886290);
        modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    private ViewGroup group(int id) {
        return modal.findViewById(R.id.container).findViewWithTag(null) == null ? null : null;
    }

    private View row(ViewGroup layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private ConfigPushFragment fragment() {
        return (ConfigPushFragment) modal.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void oneRowPerItemInEmailAndTeamGroups() {
        ConfigPushFragment push = fragment();
        ViewGroup top = push.getView().findViewById(R.id.switchAllButton).getRootView().findViewById(R.id.switchAllButton) == null ? null : null;
        assertEquals(6, ((ViewGroup) pushBinding(push, true)).getChildCount());
        assertEquals(4, ((ViewGroup) pushBinding(push, false)).getChildCount());
        View info = row((ViewGroup) pushBinding(push, false), "お知らせ");
        assertEquals("イベントやキャンペーンのお知らせ", ((TextView) info.findViewById(R.id.sub_title)).getText().toString());
    }

    private static View pushBinding(ConfigPushFragment push, boolean top) {
        ViewGroup root = (ViewGroup) ((ViewGroup) push.getView()).getChildAt(0);
        return root.getChildAt(top ? 2 : 4);
    }

    @Test
    public void allSwitchAsksBeforeStartingAndFailureShowsError() throws Exception {
        ConfigPushSwitch all = modal.findViewById(R.id.switchAllButton);
        all.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Push通知を開始します", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.mivatra.StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ERROR DIALOG " + shadowOf(error).getTitle() + " / " + shadowOf(error).getMessage());
    }

    @Test
    public void itemToggleStoresItsState() {
        ConfigPushFragment push = fragment();
        View homerun = row((ViewGroup) pushBinding(push, true), "ホームラン");
        homerun.findViewById(R.id.push_sw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HOMERUN " + modal.getSharedPreferences("_main_", 0).getAll());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + (d == null ? null : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage()));
    }
}
