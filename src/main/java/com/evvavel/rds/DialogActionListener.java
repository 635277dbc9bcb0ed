/*
 * Turns a dialog button press into one of two MainActivity calls, chosen by mode. The untyped
 * argument is cast to the type that call needs, so the caller must pair mode 0 with an EditText
 * and any other mode with a File.
 */
package com.evvavel.rds;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final Object argument;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object target = this.argument;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The button index in which is ignored. An argument of the wrong type throws
                // ClassCastException at this cast.
                MainActivity.checkUserCode(mainActivity, (EditText) target);
                return;
            default:
                mainActivity.displayResultsFile((File) target, true);
                return;
        }
    }

    public DialogActionListener(MainActivity mainActivity, Object argument, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.argument = argument;
    }
}
