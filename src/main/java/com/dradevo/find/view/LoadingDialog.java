/*
 * The app's blocking progress dialog: construction inflates the layout and locks the dialog open,
 * setMessage and show(String) change the text, and dismiss closes it.
 */
package com.dradevo.find.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dradevo.find.R;

/**
 * A small modal dialog with a spinner and a message. It shows only on an Activity context; on
 * any other context (e.g. the Application) show() does nothing.
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";

    /**
     * Kept only so show() can tell whether the dialog was built on an Activity.
     */
    private Context context;

    private TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_loading);
        // With both cancel paths off, back presses and outside taps do nothing, so only dismiss()
        // closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The lookup must follow setContentView, because before that the view does not exist.
        messageView = findViewById(R.id.loading_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        if (!(context instanceof Activity)) {
            return;
        }
        super.show();
    }

    /**
     * The text is updated even when show() then returns early for a non-Activity context.
     */
    public void show(String message) {
        setMessage(message);
        show();
    }

    @Override
    public void dismiss() {
        // The isShowing guard makes dismiss a no-op when the dialog was never shown or is already
        // closed, for example after show() skipped a non-Activity context.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
