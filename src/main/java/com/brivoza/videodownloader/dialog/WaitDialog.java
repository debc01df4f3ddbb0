/*
 * Shows a non-cancelable spinner dialog with a message fixed at construction, set in the light
 * font. It stays up until dismiss is called. Each showMessageDialog call builds a new Dialog, and
 * dismiss needs one to exist.
 */
package com.brivoza.videodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.util.MyDevice;
import com.brivoza.videodownloader.util.Values;

public class WaitDialog {

    private Dialog dialog;
    private String message;

    private Context context;
    private Typeface fontLight;

    public WaitDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        fontLight = Values.getFontLight(context);
    }

    public void showMessageDialog() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wait);
        // Not cancelable, so only dismiss can close it and the back key has no effect.
        dialog.setCancelable(false);

        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        // The indeterminate drawable is tinted here because this bar spins rather than showing an
        // amount.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red),
                PorterDuff.Mode.SRC_IN);

        Point size = MyDevice.getScreenDimensions(context);
        // Width is 250 less than the screen width, e.g. 1080 becomes 830, and height wraps the
        // content.
        dialog.getWindow().setLayout(size.x - 250, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvLodingText = dialog.findViewById(R.id.tvLodingText);
        tvLodingText.setTypeface(fontLight);
        tvLodingText.setText(message);

        dialog.show();
    }

    public void dismiss() {
        // Calling this before showMessageDialog throws, because dialog is still null.
        dialog.dismiss();
    }
}
