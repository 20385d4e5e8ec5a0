/*
 * Binds a layout whose inner LinearLayout includes a login-context layout, and shows a status text
 * from an NfcScanController as that included layout's title. The controller arrives through
 * setViewModel or setVariable, which sets a dirty bit and schedules a rebind. executeBindings then
 * reads the controller's observable status text and registers on it, so later changes set their
 * own bit, and pushes the string into LoginContextBinding.setTitle before running the child's
 * bindings. dirtyFlags is shared by these methods under synchronization on this, and invalidateAll
 * also invalidates the child, so a full rebind reaches both levels.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.ui.screens.NfcScanController;
import se.telnolio.sveid2fa.ui.custom.DefaultProgressIndicator;

public class HomeBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four bound views in all; the view at index 1 (the LinearLayout) holds one include, the
        // login-context layout, stored at index 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"content_login_context"},
            new int[] {2},
            new int[] {R.layout.content_login_context});
        sViewsWithIds = new SparseIntArray();
        // The progress indicator is found by its view id rather than by tag and lands at index 3
        // of the mapped array.
        sViewsWithIds.put(R.id.home_progress_indicator, 3);
    }
    // views
    @NonNull
    private final FrameLayout frameLayout;
    @NonNull
    private final LinearLayout linearLayout;
    @NonNull
    public final LoginContextBinding loginContextBinding;
    @NonNull
    public final DefaultProgressIndicator progressIndicator;
    // variables
    @Nullable
    private NfcScanController viewModel;

    // internal values
    private long dirtyFlags = -1;

    public HomeBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves two observable slots: 0 for the included binding and 1 for the
        // status-text field, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // mapBindings walks the view tree once and fills a 4-entry array indexed as in the static
        // tables; the casts below depend on those indexes.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.linearLayout = (LinearLayout) bindings[1];
        this.linearLayout.setTag(null);
        this.loginContextBinding = (LoginContextBinding) bindings[2];
        // Linking the child to this binding lets its changes come back through onFieldChange with
        // local id 0.
        setContainedBinding(this.loginContextBinding);
        this.progressIndicator = (DefaultProgressIndicator) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x8 is set only here; since executeBindings tests mask 0xe, this bit alone
                // makes the first pass read the status text.
                dirtyFlags = 0x8L;
        }
        loginContextBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout counts too, so a caller waiting for a settled screen
        // also waits for the title.
        if (loginContextBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the only variable accepted; any other id returns false so the caller knows
        // nothing was set.
        if (2 == variableId) {
            setViewModel((NfcScanController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable NfcScanController viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding that property 2 changed, then schedules
        // executeBindings instead of binding at once.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginContextBinding((LoginContextBinding) object, fieldId);
            case 1 :
                // Local id 1 is the status-text field registered in executeBindings; only field id
                // 0 marks it dirty.
                return onChangeViewModelStatusText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginContextBinding(LoginContextBinding LoginContextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStatusText(ObservableField<String> ViewModelStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelStatusTextGet = null;
        se.telnolio.sveid2fa.ui.screens.NfcScanController viewModel = this.viewModel;
        ObservableField<String> viewModelStatusText = null;

        // Mask 0xe covers a status-text change, a new controller and invalidateAll; after
        // setViewModel the flags are 0x4, 0x4 & 0xe is non-zero, so the text is read again. A
        // change reported only by the child (0x1) skips this block.
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.statusText
                    viewModelStatusText = viewModel.getStatusText();
                }
                // Registering the current field, even null, replaces any listener on a previous
                // controller's field, so an old controller no longer triggers rebinds.
                updateRegistration(1, viewModelStatusText);


                if (viewModelStatusText != null) {
                    // read viewModel.statusText.get()
                    viewModelStatusTextGet = viewModelStatusText.get();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // A null controller or null field passes null as the title.
            this.loginContextBinding.setTitle(viewModelStatusTextGet);
        }
        // Runs the child's pending bindings now, in this same pass, so the setTitle change lands
        // without waiting for another frame.
        executeBindingsOn(this.loginContextBinding);
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): loginContextBinding
        flag 1 (0x2L): viewModel.statusText
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag mapping end*/
}
