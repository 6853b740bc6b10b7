/*
 * A list preference whose choice dialog cannot be dismissed by the back key or by a touch outside
 * it. Each constructor forwards its arguments unchanged to the platform class. The change is
 * applied to the dialog builder before the parent adds its own list setup.
 */
package com.sec.splus.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SplusListPreference extends ListPreference implements
        DialogInterface.OnClickListener {
    public SplusListPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplusListPreference(Context context) {
        super(context);
    }

    /**
     * This four-argument form calls a platform constructor added in API level 21, so it works only
     * on those versions.
     */
    public SplusListPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SplusListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The dialog can only be closed through its buttons
        builder.setCancelable(false);
        // The parent still fills in the entries and buttons on this same builder after the cancel
        // flag is set.
        super.onPrepareDialogBuilder(builder);
    }
}
