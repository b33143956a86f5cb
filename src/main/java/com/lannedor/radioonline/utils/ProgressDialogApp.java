/*
 * Keeps at most one ProgressDialog per instance. Each show reuses the current dialog and resets
 * its message and cancel rules, while hide dismisses it and clears the field.
 */
package com.lannedor.radioonline.utils;

import android.app.ProgressDialog;
import android.content.Context;

class ProgressDialogApp {
    private ProgressDialog pDialog;
    

    // HIDE PROGRESSDIALOG
    public void hidePDialog() {

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

    }
    

    // SHOW PROGRESSDIALOG
    public void showPDialog(Context context, String titleMessage,  Boolean cancelable) {

        // The context is used only when a dialog is being built. A later call with a different
        // context still shows the dialog made from the first context.
        if (pDialog == null) {

            pDialog = new ProgressDialog(context);

        }
        // cancelable decides whether Back can cancel. Touches outside never do.
        pDialog.setCancelable(cancelable);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(titleMessage);
        pDialog.show();
    }
}
