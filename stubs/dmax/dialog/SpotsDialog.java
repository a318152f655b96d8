/*
 * Stand-in for the SpotsDialog of the outside library dmax.dialog, which no registry here serves:
 * a plain AlertDialog with the one constructor that the test details screen calls.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Unlike the library's SpotsDialog, which draws animated spots beside its message, this stub
 * behaves as a plain AlertDialog.
 */
public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
    }
}
