/*
 * Stand-in for the face-liveness SDK's progress indicator (cn.cloudwalk.libproject), which no
 * registry serves: a framework ProgressDialog behind the members the app calls.
 */
package cn.cloudwalk.libproject.progressHUD;

import android.app.ProgressDialog;
import android.content.Context;

public class CwProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final ProgressDialog dialog;

    private CwProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
    }

    public static CwProgressHUD create(Context context) {
        return new CwProgressHUD(context);
    }

    public CwProgressHUD setStyle(Style style) {
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return this;
    }

    public CwProgressHUD setLabel(String label) {
        dialog.setMessage(label);
        return this;
    }

    public CwProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * The framework spinner turns at its own speed.
     */
    public CwProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public CwProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
