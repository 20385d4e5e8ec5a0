/*
 * Connects a PIN keypad layout to a PinController. The layout has ten digit buttons, a delete
 * button, a submit button and an included login-context layout. Changes are recorded as bits in
 * dirtyFlags: setViewModel, invalidateAll and observed field changes set bits and request a
 * rebind. executeBindings later reads and clears those bits and updates only the views whose
 * inputs changed. Small listener stubs hold the current controller and forward each click or long
 * click to it, so the controller must be set before any click can reach it.
 */
package se.telnolio.sveid2fa.about;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.ui.screens.PinController;
import se.telnolio.sveid2fa.ui.custom.DefaultProgressIndicator;

/**
 * Field indices 0 to 17 used below refer to slots in the array returned by mapBindings, and the
 * dirty bit meanings are listed in the flag mapping at the end of the class.
 */
public class PinBinding extends ViewDataBinding  {

    /**
     * Describes the one included layout, so mapBindings can place its binding in slot 13 of the
     * 18-slot array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 14 to 17, for views found by id rather than by binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 18 matches the slot count passed to mapBindings in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        // Slot 0 is the root; the include named content_login_context sits inside it and its
        // binding goes to slot 13.
        sIncludes.setIncludes(0, 
            new String[] {"content_login_context"},
            new int[] {13},
            new int[] {R.layout.content_login_context});
        // Views listed here are the ones with no bound expression: title, display layout, display
        // field and progress indicator.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pin_title, 14);
        sViewsWithIds.put(R.id.pin_display_layout, 15);
        sViewsWithIds.put(R.id.pin_display, 16);
        sViewsWithIds.put(R.id.pin_progress_indicator, 17);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final Button digitButton0;
    @NonNull
    public final TextInputEditText pinDisplay;
    @NonNull
    private final ImageButton deleteButton;
    @NonNull
    public final TextInputLayout pinDisplayLayout;
    @NonNull
    private final Button digitButton1;
    /**
     * Child binding for the included layout; its title follows viewModel.loginContextName, and it
     * is invalidated and executed together with this binding.
     */
    @NonNull
    public final LoginContextBinding loginContextBinding;
    @NonNull
    private final Button submitButton;
    @NonNull
    private final Button digitButton2;
    @NonNull
    private final Button digitButton3;
    @NonNull
    public final DefaultProgressIndicator progressIndicator;
    @NonNull
    private final Button digitButton4;
    @NonNull
    public final TextView pinTitle;
    @NonNull
    private final Button digitButton5;
    @NonNull
    private final Button digitButton6;
    @NonNull
    private final Button digitButton7;
    @NonNull
    private final Button digitButton8;
    @NonNull
    private final Button digitButton9;
    // variables
    @Nullable
    private PinController viewModel;
    // listeners
    @Nullable
    private DeleteClickListener deleteClickListener;
    /**
     * Listener stubs are created lazily in executeBindings and then reused on later rebinds, with
     * only their controller swapped.
     */
    @Nullable
    private LongClickListener longClickListener;
    @Nullable
    private DigitClickListener digitClickListener;
    @Nullable
    private SubmitClickListener submitClickListener;

    // internal values
    private long dirtyFlags = -1;

    /**
     * Resolves every view from the inflated root, then schedules a full first bind.
     */
    public PinBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves two observable registration slots, matching cases 0 and 1 in
        // onFieldChange.
        super(bindingComponent, root, 2);
        // Slots 0 to 12 hold views carrying binding expressions, 13 the included binding, and 14
        // to 17 the id-mapped views from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view; the same is done for each
        // tagged button below.
        this.rootLayout.setTag(null);
        this.digitButton0 = (Button) bindings[1];
        this.digitButton0.setTag(null);
        this.deleteButton = (ImageButton) bindings[10];
        this.deleteButton.setTag(null);
        this.digitButton1 = (Button) bindings[11];
        this.digitButton1.setTag(null);
        this.submitButton = (Button) bindings[12];
        this.submitButton.setTag(null);
        this.digitButton2 = (Button) bindings[2];
        this.digitButton2.setTag(null);
        this.digitButton3 = (Button) bindings[3];
        this.digitButton3.setTag(null);
        this.digitButton4 = (Button) bindings[4];
        this.digitButton4.setTag(null);
        this.digitButton5 = (Button) bindings[5];
        this.digitButton5.setTag(null);
        this.digitButton6 = (Button) bindings[6];
        this.digitButton6.setTag(null);
        this.digitButton7 = (Button) bindings[7];
        this.digitButton7.setTag(null);
        this.digitButton8 = (Button) bindings[8];
        this.digitButton8.setTag(null);
        this.digitButton9 = (Button) bindings[9];
        this.digitButton9.setTag(null);
        // Views in slots 14 to 17 were found by id, so no tag is cleared on them.
        this.pinDisplay = (TextInputEditText) bindings[16];
        this.pinDisplayLayout = (TextInputLayout) bindings[15];
        this.loginContextBinding = (LoginContextBinding) bindings[13];
        // Registers the child so its changes come back through onFieldChange as local field 0.
        setContainedBinding(this.loginContextBinding);
        this.progressIndicator = (DefaultProgressIndicator) bindings[17];
        this.pinTitle = (TextView) bindings[14];
        // Tags the root with this binding so it can later be looked up from the view.
        setRootTag(root);
        // Without this, no bits would be set and the first executeBindings would skip every
        // branch.
        invalidateAll();
    }

    /**
     * Assigning 0x8 rather than OR-ing replaces any pending bits, but 0x8 falls inside both masks
     * 0xe and 0xc, so the next executeBindings recomputes every bound value anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x8L;
        }
        // The included binding keeps its own dirty state, so it must be invalidated separately.
        loginContextBinding.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if either this binding or the included binding still has bits set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (loginContextBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only variable id 2 is accepted; any other id returns false and leaves state unchanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((PinController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null controller is allowed; executeBindings then detaches every listener and enables the
     * keypad, since loading reads as false.
     */
    public void setViewModel(@Nullable PinController viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        // Id 2 is the same variable id that setVariable routes here.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the registration slot: 0 is the included binding (set in the constructor), 1
     * is the login context name field (registered in executeBindings).
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginContextBinding((LoginContextBinding) object, fieldId);
            case 1 :
                return onChangeViewModelLoginContextName((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only property id 0 marks bit 0x1; other ids return false and trigger no rebind.
     */
    private boolean onChangeLoginContextBinding(LoginContextBinding LoginContextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Any change to the whole field (id 0) marks bit 0x2, which executeBindings uses to refresh
     * only the title.
     */
    private boolean onChangeViewModelLoginContextName(ObservableField<String> ViewModelLoginContextName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads controller state once per pass and pushes it into the views selected by the dirty
     * bits.
     */
    @Override
    protected void executeBindings() {
        // Copies and clears the bits under the lock, so changes arriving during this pass set
        // fresh bits and trigger another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean keypadEnabled = false;
        LongClickListener viewModelOnClearClickedListener = null;
        java.lang.String viewModelLoginContextNameGet = null;
        se.telnolio.sveid2fa.ui.screens.PinController viewModel = this.viewModel;
        DigitClickListener viewModelOnDigitClickedListener = null;
        DeleteClickListener viewModelOnDeleteClickedListener = null;
        boolean viewModelLoading = false;
        ObservableField<String> viewModelLoginContextName = null;
        boolean viewModelLoadingNot = false;
        SubmitClickListener viewModelOnSubmitClickedListener = null;

        // Example: after setViewModel the bits are 0x4, and 0x4 & 0xe and 0x4 & 0xc are both
        // nonzero, so everything is read; if only the name changed the bits are 0x2, which passes
        // 0xe but not 0xc, so only the title is refreshed.
        if ((dirtyFlags & 0xeL) != 0) {
                if ((dirtyFlags & 0xcL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.isLoading();
                    }


                    // read !viewModel.loading
                    viewModelLoadingNot = !viewModelLoading;
                    // Each listener block reuses the cached stub if one exists and points it at
                    // the current controller; setViewModel returns the stub itself because the
                    // controller here is not null.
                    if (viewModel != null) {
                        // read viewModel::onClearClicked
                        if ((longClickListener == null)) {
                            viewModelOnClearClickedListener = new LongClickListener();
                            longClickListener = viewModelOnClearClickedListener;
                        }
                        else {
                            viewModelOnClearClickedListener = longClickListener;
                        }
                        viewModelOnClearClickedListener = viewModelOnClearClickedListener.setViewModel(viewModel);
                    }
                    if (viewModel != null) {
                        // read viewModel::onSubmitClicked
                        if ((submitClickListener == null)) {
                            viewModelOnSubmitClickedListener = new SubmitClickListener();
                            submitClickListener = viewModelOnSubmitClickedListener;
                        }
                        else {
                            viewModelOnSubmitClickedListener = submitClickListener;
                        }
                        viewModelOnSubmitClickedListener = viewModelOnSubmitClickedListener.setViewModel(viewModel);
                    }
                    if (viewModel != null) {
                        // read viewModel::onDigitClicked
                        if ((digitClickListener == null)) {
                            // This block assigns the cache before the local, unlike its
                            // neighbours, but both end up holding the same new stub.
                            digitClickListener = new DigitClickListener();
                            viewModelOnDigitClickedListener = digitClickListener;
                        }
                        else {
                            viewModelOnDigitClickedListener = digitClickListener;
                        }
                        viewModelOnDigitClickedListener = viewModelOnDigitClickedListener.setViewModel(viewModel);
                    }
                    if (viewModel != null) {
                        // read viewModel::onDeleteClicked
                        if ((deleteClickListener == null)) {
                            viewModelOnDeleteClickedListener = new DeleteClickListener();
                            deleteClickListener = viewModelOnDeleteClickedListener;
                        }
                        else {
                            viewModelOnDeleteClickedListener = deleteClickListener;
                        }
                        viewModelOnDeleteClickedListener = viewModelOnDeleteClickedListener.setViewModel(viewModel);
                    }
                }
                if (viewModel != null) {
                    // read viewModel.loginContextName
                    viewModelLoginContextName = viewModel.getLoginContextName();
                }
                // Runs even when the name is null, so slot 1 always tracks the current
                // controller's field and its changes reach onFieldChange case 1.
                updateRegistration(1, viewModelLoginContextName);


                // keypadEnabled keeps its false default unless bit 0x4 or 0x8 is set, which
                // matches the condition under which it is applied below.
                if ((dirtyFlags & 0xcL) != 0) {
                    // read viewModel.loading? false:true
                    keypadEnabled = viewModelLoadingNot;
                }
                // A null field leaves the title value null, and that null is still passed to
                // setTitle.
                if (viewModelLoginContextName != null) {
                    // read viewModel.loginContextName.get()
                    viewModelLoginContextNameGet = viewModelLoginContextName.get();
                }
        }
        // Every keypad button gets the same enabled state, and all ten digits share the single
        // digit listener.
        if ((dirtyFlags & 0xcL) != 0) {
            this.digitButton0.setEnabled(keypadEnabled);
            this.digitButton0.setOnClickListener(viewModelOnDigitClickedListener);
            this.deleteButton.setEnabled(keypadEnabled);
            this.deleteButton.setOnClickListener(viewModelOnDeleteClickedListener);
            // The long press on delete is routed to onClearClicked, separately from the
            // short-click delete.
            this.deleteButton.setOnLongClickListener(viewModelOnClearClickedListener);
            this.digitButton1.setEnabled(keypadEnabled);
            this.digitButton1.setOnClickListener(viewModelOnDigitClickedListener);
            this.submitButton.setEnabled(keypadEnabled);
            this.submitButton.setOnClickListener(viewModelOnSubmitClickedListener);
            this.digitButton2.setEnabled(keypadEnabled);
            this.digitButton2.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton3.setEnabled(keypadEnabled);
            this.digitButton3.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton4.setEnabled(keypadEnabled);
            this.digitButton4.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton5.setEnabled(keypadEnabled);
            this.digitButton5.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton6.setEnabled(keypadEnabled);
            this.digitButton6.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton7.setEnabled(keypadEnabled);
            this.digitButton7.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton8.setEnabled(keypadEnabled);
            this.digitButton8.setOnClickListener(viewModelOnDigitClickedListener);
            this.digitButton9.setEnabled(keypadEnabled);
            this.digitButton9.setOnClickListener(viewModelOnDigitClickedListener);
        }
        // Bit 0x1, a change in the included binding, is outside this mask, so it alone does not
        // reset the title.
        if ((dirtyFlags & 0xeL) != 0) {
            this.loginContextBinding.setTitle(viewModelLoginContextNameGet);
        }
        // Runs the included binding's pending updates, including the title just set, in the same
        // pass.
        executeBindingsOn(this.loginContextBinding);
    }
    // Listener Stub Implementations
    public static class SubmitClickListener implements android.view.View.OnClickListener{
        /**
         * Set only through setViewModel; onClick dereferences it without a null check.
         */
        private se.telnolio.sveid2fa.ui.screens.PinController value;
        /**
         * Returning null for a null controller makes the caller install a null listener rather
         * than a stub with no target.
         */
        public SubmitClickListener setViewModel(se.telnolio.sveid2fa.ui.screens.PinController value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSubmitClicked(arg0);
        }
    }
    /**
     * Shared by all ten digit buttons; the clicked view is passed on so the controller can tell
     * which digit was pressed.
     */
    public static class DigitClickListener implements android.view.View.OnClickListener{
        private se.telnolio.sveid2fa.ui.screens.PinController value;
        public DigitClickListener setViewModel(se.telnolio.sveid2fa.ui.screens.PinController value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDigitClicked(arg0);
        }
    }
    public static class DeleteClickListener implements android.view.View.OnClickListener{
        private se.telnolio.sveid2fa.ui.screens.PinController value;
        public DeleteClickListener setViewModel(se.telnolio.sveid2fa.ui.screens.PinController value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDeleteClicked(arg0);
        }
    }
    /**
     * Its return value comes from onClearClicked and tells Android whether the long press was
     * consumed.
     */
    public static class LongClickListener implements android.view.View.OnLongClickListener{
        private se.telnolio.sveid2fa.ui.screens.PinController value;
        public LongClickListener setViewModel(se.telnolio.sveid2fa.ui.screens.PinController value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View arg0) {
             return this.value.onClearClicked(arg0);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): loginContextBinding
        flag 1 (0x2L): viewModel.loginContextName
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag mapping end*/
}
