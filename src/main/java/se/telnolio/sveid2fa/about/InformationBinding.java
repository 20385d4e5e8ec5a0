/*
 * Binds a layout that holds only a Conductor change-handler container, found by its view id; there
 * are no variables and no observed fields. The constructor maps the two views, and invalidateAll
 * sets the single dirty bit, so hasPendingBindings reports work until executeBindings runs, which
 * only clears the flags because nothing is written to the views.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;

import se.telnolio.sveid2fa.R;

public class InformationBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The container is found by this id and lands at index 1 of the mapped array.
        sViewsWithIds.put(R.id.information_controller_container, 1);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;
    @NonNull
    public final ChangeHandlerFrameLayout controllerContainer;

    // internal values
    private long dirtyFlags = -1;

    public InformationBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, since nothing here is observed.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.controllerContainer = (ChangeHandlerFrameLayout) bindings[1];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and ignores the value, because the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the flags is the whole pass; afterwards hasPendingBindings returns false.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/
}
