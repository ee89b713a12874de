/*
 * Concrete binding for fragment_stadium. A static table maps each of the ten view ids to a slot,
 * and mapBindings fills an eleven-slot array from the inflated tree, slot 0 being the root. The
 * constructor casts each slot to its widget type and hands them to the base class in the same
 * order. With no variables or expressions, mDirtyFlags only records whether a rebind is pending,
 * and executeBindings clears it.
 */
package com.mivatra.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;

public class FragmentStadiumBindingImpl extends FragmentStadiumBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The root is index 0 (found by its layout tag); the views with ids follow from index 1.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots follow the base constructor's alphabetical parameter order. Every value must stay
        // below the count 11 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bannerIndicator, 1);
        sViewsWithIds.put(R.id.bannerRecyclerView, 2);
        sViewsWithIds.put(R.id.matchEndedContainer, 3);
        sViewsWithIds.put(R.id.matchEndedSection, 4);
        sViewsWithIds.put(R.id.prepareContainer, 5);
        sViewsWithIds.put(R.id.prepareSection, 6);
        sViewsWithIds.put(R.id.spectateContainer, 7);
        sViewsWithIds.put(R.id.spectateSection, 8);
        sViewsWithIds.put(R.id.stadiumEntryContainer, 9);
        sViewsWithIds.put(R.id.stadiumEntrySection, 10);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentStadiumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root at 0 plus the ten views with ids at 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentStadiumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Odd slots 3, 5, 7 and 9 are the LinearLayoutCompat containers, and even slots 4 to 10
        // the LinearLayout sections. A mismatched view type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (com.mivatra.main.content.stadium.pager.WatchingIndicator) bindings[1]
            , (com.mivatra.main.content.stadium.pager.WatchingRecyclerView) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            );
        // The root is a NestedScrollView; it is kept only so its tag can be cleared.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so the view can be mapped back to it.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag, bit 0x1, replacing the all-ones value the field starts
                // with.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction, since the field starts as all ones, until executeBindings
            // first clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout observes no fields, so no change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the only work, which turns hasPendingBindings false.
            mDirtyFlags = 0;
        }
        // No expressions to evaluate.
    }
    // dirty flags: 0x1L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
