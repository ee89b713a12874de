/*
 * Concrete binding for the ticket-memory card. The public constructor runs mapBindings over the
 * root to fill a twelve-slot array, hands slots 1 to 11 to the base constructor in declaration
 * order, and keeps slot 0 as the FrameLayout root. With no variables or observable fields, binding
 * state is a single dirty flag that invalidateAll sets, executeBindings clears and
 * hasPendingBindings reads under the instance lock.
 */
package com.mivatra.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;

public class ViewTicketMyMemoriesBindingImpl extends ViewTicketMyMemoriesBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every child is looked up by id; index 0 is the tagged root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The index given to each ID is the slot that mapBindings fills and the constructor reads.
        // For example, the home team point view lands in bindings[7] and becomes homeScoreText, so
        // changing an index here requires changing the matching cast.
        sViewsWithIds.put(R.id.mymemories_ticket_layout, 1);
        sViewsWithIds.put(R.id.mymemories_ticket_img, 2);
        sViewsWithIds.put(R.id.mymemories_date_week, 3);
        sViewsWithIds.put(R.id.mymemories_date_day, 4);
        sViewsWithIds.put(R.id.mymemories_home_team_logo, 5);
        sViewsWithIds.put(R.id.mymemories_visitor_team_logo, 6);
        sViewsWithIds.put(R.id.mymemories_home_team_point, 7);
        sViewsWithIds.put(R.id.mymemories_visitor_team_point, 8);
        sViewsWithIds.put(R.id.mymemories_tv_product, 9);
        sViewsWithIds.put(R.id.mymemories_tv_gate, 10);
        sViewsWithIds.put(R.id.mymemories_tv_seat, 11);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ViewTicketMyMemoriesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the root slot plus the eleven IDs registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewTicketMyMemoriesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, after the fields are set, so the rebind it schedules sees a fully built
        // binding; it also replaces the all-ones initial flags with 0x1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // synchronized pairs with the writes in invalidateAll and executeBindings, so a check from
        // another thread sees the latest flag.
        synchronized(this) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Nothing is bound from variables; callers fill the views directly.
    }
    // dirty flags: 0x1L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
