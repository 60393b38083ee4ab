/*
 * Builds and shows a Dialog whose only content is a ProgressBar. The shorter show overloads fill
 * in defaults (indeterminate, not cancelable, no cancel listener) and hand off to the
 * five-argument version. That version chooses a titled or untitled window, applies the cancel
 * settings, adds the bar and shows the dialog.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class CustomizedProgressDialog extends Dialog {
    public static CustomizedProgressDialog show(
            Context context, CharSequence title) {
        return show(context, title, true);
    }

    public static CustomizedProgressDialog show(
            Context context, CharSequence title, boolean indeterminate) {
        return show(context, title, indeterminate, false);
    }

    public static CustomizedProgressDialog show(
            Context context, CharSequence title, boolean indeterminate, boolean cancelable) {
        return show(context, title, indeterminate, cancelable, null);
    }

    public static CustomizedProgressDialog show(
            Context context, CharSequence title, boolean indeterminate,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomizedProgressDialog dialog = new CustomizedProgressDialog(context);
        // A null or empty title removes the title area. The window feature is requested before any
        // content is added, which Dialog requires.
        if (title == null || title.length() == 0) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
            dialog.setTitle(title);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // A null attribute set gives the default ProgressBar style.
        ProgressBar progressBar = new ProgressBar(context, null);
        progressBar.setIndeterminate(indeterminate);
        dialog.addContentView(progressBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }

    public CustomizedProgressDialog(Context context) {
        super(context);
    }
}
