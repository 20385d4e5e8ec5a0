/*
 * Binds a title string to a small relative layout. setTitle, or setVariable with id 3, stores the
 * string, marks a dirty bit and schedules a rebind. executeBindings then writes the text and shows
 * or hides the root through AnimatedVisibility, depending on whether the title is empty.
 * HomeBinding includes this layout, calls setTitle and runs this binding's pending work from its
 * own pass.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.telnolio.sveid2fa.R;

public class LoginContextBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The view with this id lands at index 2 and is stored in subtitleView, while the title
        // text goes to titleView at index 1.
        sViewsWithIds.put(R.id.login_context_title, 2);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView subtitleView;
    // variables
    @Nullable
    private String title;

    // internal values
    private long dirtyFlags = -1;

    @Nullable
    public final TextView titleView;

    public LoginContextBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three views: the root at 0, titleView at 1 and the id-mapped view at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x2 is set only here; mask 0x3 in executeBindings treats it like a title
                // change.
                dirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Id 3 is the only variable accepted; other ids return false.
        if (3 == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String title = this.title;
        int rootLayoutVISIBILITY = 0;
        // Starts false, so a null title keeps the layout VISIBLE while its text is set to null;
        // only a non-null empty string hides it.
        boolean titleIsEmpty = false;

        // Runs on a new title (0x1) or a full invalidation (0x2); with neither bit set, the views
        // keep their last state.
        if (((dirtyFlags & 0x3L) != 0)) {
            if (title != null) {
                titleIsEmpty = title.isEmpty();
            }
            if (((dirtyFlags & 0x3L) != 0)) {
                if (titleIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // an empty title hides the layout but keeps its space
            rootLayoutVISIBILITY = titleIsEmpty ? View.INVISIBLE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
            // Uses the custom animated setter instead of setVisibility, so showing or hiding the
            // title block is animated.
            se.telnolio.sveid2fa.ui.custom.AnimatedVisibility.setVisibilityAnimated(this.rootLayout, rootLayoutVISIBILITY);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): null
        flag mapping end*/
}
