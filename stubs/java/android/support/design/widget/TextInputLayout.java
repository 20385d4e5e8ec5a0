/*
 * Stand-in for the design library's TextInputLayout (not served here): a vertical layout around
 * its text field that holds an error text, shown on the field while the error is enabled.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    private boolean errorEnabled;
    private CharSequence error;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        showError();
    }

    public CharSequence getError() {
        return errorEnabled ? error : null;
    }

    public void setError(CharSequence error) {
        this.error = error;
        if (error != null) {
            errorEnabled = true;
        }
        showError();
    }

    private void showError() {
        if (getChildCount() > 0 && getChildAt(0) instanceof EditText) {
            ((EditText) getChildAt(0)).setError(getError());
        }
    }
}
