/*
 * An edit-text preference whose dialog ignores the back key and touches outside it. The user must
 * leave through a dialog button. Each constructor hands its arguments unchanged to the platform
 * class. The only change in behaviour is made on the builder before the dialog is shown.
 */
package com.sec.splus.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class SplusEditTextPreference extends EditTextPreference implements
        DialogInterface.OnClickListener {
    public SplusEditTextPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplusEditTextPreference(Context context) {
        super(context);
    }

    /**
     * This four-argument form calls a platform constructor added in API level 21, so it works only
     * on those versions.
     */
    public SplusEditTextPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SplusEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The dialog can only be closed through its buttons
        builder.setCancelable(false);
        // The parent still applies its own setup to the same builder after the cancel flag is set.
        super.onPrepareDialogBuilder(builder);
    }

}
