/*
 * Activity that reads a file path from the launching intent's action and asks about it in a dialog
 * showing the file name. OK deletes the file and finishes; Cancel only finishes.
 */
package net.melvivio.droidx3.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;

/**
 * Asks whether to delete the detected file named by the intent's action, and deletes it on yes.
 */
public class DialogRemoveFile extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a null action into the text "null", so the File is built from that
        // text rather than from null.
        final File file = new File(String.valueOf(getIntent().getAction()));
        // The dialog is not cancellable, so back or an outside touch cannot dismiss it; the
        // activity ends only through one of its two buttons.
        new AlertDialog.Builder(this)
                .setMessage(file.getName())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result of delete is not checked; the activity finishes whether or
                        // not the file went away.
                        file.delete();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
