/*
 * Binds the NFC-disabled content layout, which has no variables; its one job is a click listener
 * on the inner content layout so that a tap opens the device's NFC settings. The listener is
 * created once in the constructor with callback id 1 and forwards clicks to
 * _internalCallbackOnClick. executeBindings attaches it only when the invalidate bit is set, and
 * the constructor's call to invalidateAll sets that bit for the first pass.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.util.NfcSettings;

public class NfcDisabledBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.home_nfc_disabled_instruction_text, 2);
        // Indexes 2 and 3 are found by view id; indexes 0 and 1 are the tagged root and content
        // layout.
        sViewsWithIds.put(R.id.home_nfc_disabled_settings_icon, 3);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ConstraintLayout contentLayout;
    @Nullable
    public final TextView instructionText;
    @Nullable
    public final ImageView settingsIcon;
    // listeners
    @Nullable
    private final View.OnClickListener settingsClickListener;

    // internal values
    private long dirtyFlags = -1;

    public NfcDisabledBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.instructionText = (TextView) bindings[2];
        this.settingsIcon = (ImageView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so it already exists when the first executeBindings
        // attaches it to the content layout.
        settingsClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // The only bit; it makes the next pass attach the listener, on the first pass and
                // again after any later invalidateAll.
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
        // Accepts and ignores any variable id, since the layout declares none.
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // Tying this to the invalidate bit means passes with nothing to change leave the
            // listener as it is.
            this.contentLayout.setOnClickListener(settingsClickListener);
        }
    }
    // tapping the content opens the NFC settings
    @Override
    public final void _internalCallbackOnClick(int callbackId, android.view.View callbackArg_0) {
        // callbackId is not checked because only id 1 is ever created; the clicked content layout
        // is handed to openNfcSettings.
        NfcSettings.openNfcSettings(callbackArg_0);
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/
}
