/*
 * Binds the views of an about screen. The constructor maps three views from the root and schedules
 * a full rebind. setPresenter marks the presenter as dirty and requests a rebind, and
 * executeBindings later applies whatever the dirty flags ask for. The flags are read and cleared
 * under the object's lock. The presenter supplies the action text's click listener, and the
 * version text is filled only on a full rebind.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import se.telnolio.sveid2fa.AboutViewModel;
import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.ui.screens.SupportController;

public class AboutBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private SupportController presenter;
    private AboutViewModel viewModel;
    private final ScrollView scrollView;
    private final TextView versionText;
    private final TextView actionText;
    private ClickListener mPresenterShowLicensesAndroidViewViewOnClickListener;
    /**
     * All bits start set, so hasPendingBindings is true until the constructor's invalidateAll
     * replaces this with 0x04.
     */
    private long mDirtyFlags = -1;

    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three views are mapped, with indices 0 to 2 holding the scroll view, action text and
        // version text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.actionText = (TextView) bindings[1];
        this.actionText.setTag(null);
        this.versionText = (TextView) bindings[2];
        this.versionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because 0x04 alone triggers both checks in
            // executeBindings.
            mDirtyFlags = 0x0004L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 selects the view model and id 2 the presenter; any other id returns false to signal
        // it was not handled.
        if (1 == variableId) {
            setViewModel((AboutViewModel) variable);
        }
        else if (2 == variableId) {
            setPresenter((SupportController) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(AboutViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setPresenter(SupportController presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // Bit 0x02 re-attaches the click listener without refilling the version text.
            mDirtyFlags |= 0x0002L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock lets a set that arrives during binding queue a
            // fresh pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SupportController presenter = this.presenter;

        ClickListener presenterShowLicensesAndroidViewViewOnClickListener = null;
        // Mask 0x06 matches a presenter change (0x02) or a full rebind (0x04); with a null
        // presenter the listener stays null, which removes the click handler.
        if ((dirtyFlags & 0x06L) != 0) {
            if (presenter != null) {
                // read presenter::showLicenses
                if (mPresenterShowLicensesAndroidViewViewOnClickListener == null) {
                    mPresenterShowLicensesAndroidViewViewOnClickListener = new ClickListener();
                    presenterShowLicensesAndroidViewViewOnClickListener = mPresenterShowLicensesAndroidViewViewOnClickListener.bind(presenter);
                } else {
                    presenterShowLicensesAndroidViewViewOnClickListener = mPresenterShowLicensesAndroidViewViewOnClickListener.bind(presenter);
                }
            }
        }
        if ((dirtyFlags & 0x06L) != 0) {
            this.actionText.setOnClickListener(presenterShowLicensesAndroidViewViewOnClickListener);
        }
        // Only a full rebind sets this bit, so the version string is formatted once per
        // invalidateAll.
        if ((dirtyFlags & 0x04L) != 0) {
            String version = this.versionText.getResources().getString(R.string.support_version_format,
                    "1.0.0", 4);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, version);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // --- Listener Stubs Below ---
    public static class ClickListener implements android.view.View.OnClickListener {
        private SupportController value;
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showLicenses(arg0);
        }
        /**
         * Returning null for a null presenter lets setOnClickListener clear the handler.
         */
        public ClickListener bind(SupportController value) {
            this.value = value;
            return (value == null) ? null : this;
        }
    }


}
