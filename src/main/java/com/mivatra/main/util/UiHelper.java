/*
 * Collects UI utilities: a check for whether a fragment can still be used, a string-array
 * membership test, and showing or dismissing a shared LoadingDialog. showLoading accepts either a
 * Fragment or a FragmentActivity host and picks the matching fragment manager; other host types
 * are ignored.
 */
package com.mivatra.main.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mivatra.main.display.LoadingDialog;

public class UiHelper {
    private static UiHelper instance;

    private static UiHelper createInstance() {
        return new UiHelper();
    }

    private static UiHelper obtainInstance() {
        UiHelper current = instance;
        return current == null ? createInstance() : current;
    }

    public static UiHelper getInstance() {
        return obtainInstance();
    }

    /**
     * Returns true when any of these holds: detached, no activity, activity changing configuration
     * or finishing, fragment being removed, not added, no view, or no context.
     */
    public boolean isFragmentUnavailable(Fragment fragment) {
        Activity activity = fragment.getActivity();
        View view = fragment.getView();
        Context context = fragment.getContext();
        return fragment.isDetached() || activity == null || activity.isChangingConfigurations()
                || activity.isFinishing() || fragment.isRemoving() || !fragment.isAdded() || view == null
                || context == null;
    }

    public void hideLoading() {
        LoadingDialog.dismissCurrent();
    }

    /**
     * Linear scan using equals on each array element, stopping at the first match; an empty array
     * gives false. A null element would throw, while a null item simply never matches.
     */
    public boolean containsItem(String[] items, String item) {
        LogUtil.getInstance().debug("itemContain: item: " + item);
        boolean found = false;
        for (String candidate : items) {
            if (candidate.equals(item)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void showLoading(Object host) {
        if (host instanceof Fragment) {
            FragmentManager parentFragmentManager = ((Fragment) host).getParentFragmentManager();
            // Skips showing when the fragment manager is already destroyed; any other failure from
            // show is printed and swallowed.
            if (parentFragmentManager.isDestroyed()) {
                return;
            }
            try {
                LoadingDialog.show(parentFragmentManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (host instanceof FragmentActivity) {
            FragmentManager supportFragmentManager = ((FragmentActivity) host).getSupportFragmentManager();
            if (supportFragmentManager.isDestroyed()) {
                return;
            }
            try {
                LoadingDialog.show(supportFragmentManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
