/*
 * Toggles between an information layout and the included NFC-disabled content according to an
 * InformationController's NFC state. The controller arrives via setViewModel, or setVariable with
 * id 2, which marks a bit and schedules a rebind. executeBindings reads isNfcEnabled, shows the
 * info layout when NFC is enabled and the disabled content when it is not, then runs the child's
 * bindings. Unlike NfcScanBinding, the controller is not passed to the child, which declares no
 * variables. dirtyFlags is shared under synchronization on this.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.ui.screens.InformationController;

public class NfcScanDisabledInfoBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The disabled content is included directly in the root and lands at index 2; the info
        // layout is found by its id at index 1.
        sIncludes.setIncludes(0, 
            new String[] {"content_nfc_scan_disabled"},
            new int[] {2},
            new int[] {R.layout.content_nfc_scan_disabled});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.information_info_layout, 1);
    }
    // views
    @NonNull
    private final FrameLayout frameLayout;
    @NonNull
    public final NfcDisabledBinding disabledBinding;
    @NonNull
    public final View infoLayout;
    // variables
    @Nullable
    private InformationController viewModel;

    // internal values
    private long dirtyFlags = -1;

    public NfcScanDisabledInfoBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, id 0, for the included child.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.disabledBinding = (NfcDisabledBinding) bindings[2];
        setContainedBinding(this.disabledBinding);
        this.infoLayout = (View) bindings[1];
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x4 is set only here; mask 0x6 makes it rerun the visibility pass just like
                // a new controller.
                dirtyFlags = 0x4L;
        }
        // Invalidating the child too makes its next pass attach its click listener again.
        disabledBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The child's pending work counts, so the screen is not settled until the disabled content
        // is bound.
        if (disabledBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((InformationController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable InformationController viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // The controller bit is 0x2 here, not 0x4 as in NfcScanBinding, because this binding
            // has one child slot fewer.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local id 0 exists; a child change sets 0x1, which is outside mask 0x6, so
                // it leads only to executeBindingsOn.
                return onChangeDisabledBinding((NfcDisabledBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDisabledBinding(NfcDisabledBinding disabledBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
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
        int infoLayoutVISIBILITY = 0;
        boolean viewModelNfcEnabled = false;
        se.telnolio.sveid2fa.ui.screens.InformationController viewModel = this.viewModel;
        int disabledBindingRootVISIBILITY = 0;
        boolean viewModelNfcDisabled = false;

        // isNfcEnabled is read only on a new controller or a full invalidation; NFC state changes
        // are not observed and appear only after setViewModel or invalidateAll.
        if ((dirtyFlags & 0x6L) != 0) {
                // A null controller leaves nfcEnabled false, so the disabled content shows and the
                // info layout is GONE.
                if (viewModel != null) {
                    // read viewModel.nfcEnabled
                    viewModelNfcEnabled = viewModel.isNfcEnabled();
                }


                if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModelNfcEnabled) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                // read !viewModel.nfcEnabled
                viewModelNfcDisabled = !viewModelNfcEnabled;
                infoLayoutVISIBILITY = viewModelNfcEnabled ? View.VISIBLE : View.GONE;


                if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModelNfcDisabled) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // The two visibilities are opposite, so after this block exactly one of the info
                // layout and the disabled content is VISIBLE.
                disabledBindingRootVISIBILITY = viewModelNfcDisabled ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.disabledBinding.getRoot().setVisibility(disabledBindingRootVISIBILITY);
            this.infoLayout.setVisibility(infoLayoutVISIBILITY);
        }
        // Runs on every pass, so the child binds here even when only its own flags changed.
        executeBindingsOn(this.disabledBinding);
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): disabledBinding
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.nfcEnabled == false
        flag 4 (0x10L): viewModel.nfcEnabled == true
        flag 5 (0x20L): !viewModel.nfcEnabled == false
        flag 6 (0x40L): !viewModel.nfcEnabled == true
    flag mapping end*/
}
