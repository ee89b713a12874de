package com.mivatra.main.content.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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

    /** The email (top) or team group of rows. */
    private ViewGroup group(boolean email) {
        ViewGroup root = (ViewGroup) ((ViewGroup) modal.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        return (ViewGroup) root.getChildAt(email ? 2 : 4);
    }

    private static View row(ViewGroup layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void oneRowPerItemInEmailAndTeamGroupsAndTheAllSwitchAsksFirst() {
        assertEquals(6, group(true).getChildCount());
        assertEquals(4, group(false).getChildCount());
        View info = row(group(false), "お知らせ");
        assertEquals("イベントやキャンペーンのお知らせ", ((TextView) info.findViewById(R.id.sub_title)).getText().toString());
        modal.findViewById(R.id.switchAllButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Push通知を開始します", shadowOf(confirm).getTitle().toString());
    }
}
