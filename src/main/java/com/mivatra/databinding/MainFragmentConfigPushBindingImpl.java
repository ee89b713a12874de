/*
 * Drives the visibility of four views in the push-settings screen from one Boolean variable.
 * setVisible, or setVariable with id 1, stores the value, raises a dirty bit under the object lock
 * and requests a rebind. executeBindings later snapshots and clears the bits. If either the
 * variable bit or the full-invalidate bit is set, it shows or hides topLayout, topLabel,
 * bottomLabel and bottomLayout together. The constructor maps the root's views into a six-slot
 * array, assigns them to fields and calls invalidateAll, so the first pass always runs.
 */
package com.mivatra.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mivatra.R;

public class MainFragmentConfigPushBindingImpl extends MainFragmentConfigPushBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the switch is registered by plain id, at slot 5; mapBindings fills the other slots of
     * the array itself.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The push switch is bound at index 5
        sViewsWithIds.put(R.id.switchAllButton, 5);
    }
    // views
    @NonNull
    private final android.widget.ScrollView rootScrollView;
    @NonNull
    private final android.widget.TextView topLabel;
    @NonNull
    private final android.widget.TextView bottomLabel;

    public MainFragmentConfigPushBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array: one slot for each index from 0 to 5 that the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private MainFragmentConfigPushBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        // Slots 2, 5 and 4 go to the base-class fields, and slots 0, 1 and 3 are kept here as
        // private views. The 0 means this binding observes no local fields, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (com.mivatra.main.content.config.ConfigPushSwitch) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
        );
        // Tags are cleared once each view is held in a field.
        this.topLayout.setTag(null);
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.topLabel = (android.widget.TextView) bindings[1];
        this.topLabel.setTag(null);
        this.bottomLabel = (android.widget.TextView) bindings[3];
        this.bottomLabel.setTag(null);
        this.bottomLayout.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to apply visibility even if setVisible is never called;
        // with mVisible still null, that first pass hides all four views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment rather than an OR, so earlier bits are replaced; that does
                // no harm because executeBindings treats 0x2 the same as 0x1 under the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change is waiting for executeBindings, which resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the visibility flag handled by setVisible
        if (1 == variableId) {
            setVisible((Boolean) variable);
        }
        else {
            // Unknown ids return false, so the caller can tell the variable was not accepted.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVisible(@Nullable Boolean Visible) {
        // The value is written before the dirty bit is raised, so the pass triggered below reads
        // the new value.
        this.mVisible = Visible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 is the same id that setVariable routes here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared together under the lock, so a setVisible that arrives
            // after this point raises fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean visible = mVisible;
        // 0 equals View.VISIBLE, so the views are shown unless the value unboxes to false.
        int visibleViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                // safeUnbox turns a null Boolean into false, so null hides the views just as false
                // does.
                boolean visibleUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(visible);
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= visibleUnboxed ? 0x8L : 0x4L;
                }
                // read visible ? View.VISIBLE : View.GONE
                if (!visibleUnboxed) {
                    visibleViewGONEViewVISIBLE = android.view.View.GONE;
                }
        }
        // Example: setVisible(true) sets bit 0x1, 0x1 & 0x3 is non-zero, and all four views
        // receive VISIBLE; a later pass with no new calls sees flags of 0 and touches nothing.
        if ((dirtyFlags & 0x3L) != 0) {
            this.topLayout.setVisibility(visibleViewGONEViewVISIBLE);
            this.topLabel.setVisibility(visibleViewGONEViewVISIBLE);
            this.bottomLabel.setVisibility(visibleViewGONEViewVISIBLE);
            this.bottomLayout.setVisibility(visibleViewGONEViewVISIBLE);
        }
    }
    // dirty flags: 0x1L visible changed, 0x2L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
