/*
 * Maps layout resource ids to the binding classes that wrap their views for the data binding
 * runtime. getLayoutId turns a root view's tag string into a layout id, and getDataBinder uses
 * that id to pick which binding to construct around the view. An unknown tag or id yields 0 or
 * null rather than an exception. convertBrIdToString turns a binding-variable id back into its
 * name through a fixed table.
 */
package android.databinding;

import android.view.View;

import se.telnolio.sveid2fa.R;
import se.telnolio.sveid2fa.about.AboutBinding;
import se.telnolio.sveid2fa.about.HomeBinding;
import se.telnolio.sveid2fa.about.InformationBinding;
import se.telnolio.sveid2fa.about.LoginContextBinding;
import se.telnolio.sveid2fa.about.NfcDisabledBinding;
import se.telnolio.sveid2fa.about.NfcScanBinding;
import se.telnolio.sveid2fa.about.NfcScanDisabledInfoBinding;
import se.telnolio.sveid2fa.about.PinBinding;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Only the eight R.layout constants below produce a binding. For example,
     * R.layout.content_nfc_scan builds a HomeBinding, while any other id, including 0 from an
     * unrecognized tag, returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_information) {
            return new InformationBinding(bindingComponent, view);
        } else if (layoutId == R.layout.controller_information) {
            return new NfcScanDisabledInfoBinding(bindingComponent, view);
        } else if (layoutId == R.layout.controller_nfc_scan) {
            return new NfcScanBinding(bindingComponent, view);
        } else if (layoutId == R.layout.content_nfc_scan) {
            return new HomeBinding(bindingComponent, view);
        } else if (layoutId == R.layout.content_nfc_scan_disabled) {
            return new NfcDisabledBinding(bindingComponent, view);
        } else if (layoutId == R.layout.content_login_context) {
            return new LoginContextBinding(bindingComponent, view);
        } else if (layoutId == R.layout.controller_pin) {
            return new PinBinding(bindingComponent, view);
        } else if (layoutId == R.layout.controller_support) {
            return new AboutBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * No layout is mapped to several root views, so this overload returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A null tag is switched as an empty string, which matches no case, so it falls through to
        // 0 instead of throwing NullPointerException from the string switch.
        switch (tag == null ? "" : tag) {
            case "layout/activity_information_0": return R.layout.activity_information;
            case "layout/controller_information_0": return R.layout.controller_information;
            case "layout/controller_nfc_scan_0": return R.layout.controller_nfc_scan;
            case "layout/content_nfc_scan_0": return R.layout.content_nfc_scan;
            case "layout/content_nfc_scan_disabled_0": return R.layout.content_nfc_scan_disabled;
            case "layout/content_login_context_0": return R.layout.content_login_context;
            case "layout/controller_pin_0": return R.layout.controller_pin;
            case "layout/controller_support_0": return R.layout.controller_support;
        }
        // Zero means the tag matched none of the layout/<name>_0 forms above.
        return 0;
    }

    String convertBrIdToString(int id) {
        // The bounds check keeps the lookup from throwing: id 1 gives "viewModel", while -1 or 4
        // gives null.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }

    /**
     * Each array index is a binding-variable id, with index 0 holding "_all".
     */
    private static final String[] BR_NAMES = {"_all", "viewModel", "presenter", "title"};
}
