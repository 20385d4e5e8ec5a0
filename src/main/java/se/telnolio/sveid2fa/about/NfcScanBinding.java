/*
 * Switches between two included layouts according to an NfcScanController's NFC state: the scan
 * content (bound by HomeBinding) shows when NFC is enabled, and the NFC-disabled content
 * (NfcDisabledBinding) shows when it is not. setViewModel marks a bit and schedules a rebind.
 * executeBindings reads isNfcEnabled, sets both roots' visibility, passes the controller down to
 * the scan child, then runs both children's bindings in the same pass. dirtyFlags is guarded by
 * synchronizing on this, and both invalidateAll and hasPendingBindings reach into the two
 * children.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.ui.screens.NfcScanController;

public class NfcScanBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Both includes sit directly in the root at index 0: the scan content at index 1 and the
        // disabled content at index 2, with no views found by id.
        sIncludes.setIncludes(0, 
            new String[] {"content_nfc_scan", "content_nfc_scan_disabled"},
            new int[] {1, 2},
            new int[] {R.layout.content_nfc_scan, R.layout.content_nfc_scan_disabled});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final FrameLayout frameLayout;
    @NonNull
    public final NfcDisabledBinding disabledBinding;
    @NonNull
    public final HomeBinding scanBinding;
    // variables
    @Nullable
    private NfcScanController viewModel;

    // internal values
    private long dirtyFlags = -1;

    public NfcScanBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable slots: 0 for the scan child and 1 for the disabled child, matching
        // onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.disabledBinding = (NfcDisabledBinding) bindings[2];
        setContainedBinding(this.disabledBinding);
        this.scanBinding = (HomeBinding) bindings[1];
        setContainedBinding(this.scanBinding);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x8 is set only here; mask 0xc in executeBindings makes it trigger the
                // visibility pass just like a new controller.
                dirtyFlags = 0x8L;
        }
        // The children are invalidated as well, so the requested rebind redraws them too.
        scanBinding.invalidateAll();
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
        // Either child's pending work counts, so the screen is reported unsettled until both
        // children are bound.
        if (scanBinding.hasPendingBindings()) {
            return true;
        }
        if (disabledBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2 (the controller) is accepted; other ids return false.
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
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeScanBinding((HomeBinding) object, fieldId);
            case 1 :
                // Child changes set 0x1 or 0x2, both outside mask 0xc, so they lead only to
                // executeBindingsOn for the children, not to a new visibility pass.
                return onChangeDisabledBinding((NfcDisabledBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScanBinding(HomeBinding ScanBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDisabledBinding(NfcDisabledBinding DisabledBinding, int fieldId) {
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
        boolean viewModelNfcEnabled = false;
        se.telnolio.sveid2fa.ui.screens.NfcScanController viewModel = this.viewModel;
        int scanBindingRootVISIBILITY = 0;
        int disabledBindingRootVISIBILITY = 0;
        boolean viewModelNfcDisabled = false;

        // isNfcEnabled is read only here, on a new controller or a full invalidation; it is not
        // observed, so a later change in NFC state shows only after setViewModel or invalidateAll
        // runs again.
        if ((dirtyFlags & 0xcL) != 0) {
                // A null controller leaves nfcEnabled false, so the disabled content is shown and
                // the scan content is GONE.
                if (viewModel != null) {
                    // read viewModel.nfcEnabled
                    viewModelNfcEnabled = viewModel.isNfcEnabled();
                }


                if ((dirtyFlags & 0xcL) != 0) {
                    if (viewModelNfcEnabled) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                // read !viewModel.nfcEnabled
                viewModelNfcDisabled = !viewModelNfcEnabled;
                // GONE rather than INVISIBLE, so the hidden layout gives up its space in the
                // FrameLayout.
                scanBindingRootVISIBILITY = viewModelNfcEnabled ? View.VISIBLE : View.GONE;


                if ((dirtyFlags & 0xcL) != 0) {
                    if (viewModelNfcDisabled) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                disabledBindingRootVISIBILITY = viewModelNfcDisabled ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.disabledBinding.getRoot().setVisibility(disabledBindingRootVISIBILITY);
            this.scanBinding.getRoot().setVisibility(scanBindingRootVISIBILITY);
            // Handing the controller down sets the child's own dirty bit; the executeBindingsOn
            // call below then binds its status text in this same pass.
            this.scanBinding.setViewModel(viewModel);
        }
        // Runs after setViewModel above, so the child's bindings see the new controller.
        executeBindingsOn(this.scanBinding);
        executeBindingsOn(this.disabledBinding);
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): scanBinding
        flag 1 (0x2L): disabledBinding
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.nfcEnabled == false
        flag 5 (0x20L): viewModel.nfcEnabled == true
        flag 6 (0x40L): !viewModel.nfcEnabled == false
        flag 7 (0x80L): !viewModel.nfcEnabled == true
    flag mapping end*/
}
