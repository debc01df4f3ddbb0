/*
 * Shows a download dialog with a title, the file name and a red-tinted determinate progress bar,
 * and passes cancel-button clicks to the subclass's onCancelClicked. setMax and setProgress act
 * only after showDownloadDialog has created the bar; before that they do nothing. dismiss likewise
 * does nothing unless a dialog is showing. Each show call builds a new Dialog and replaces the
 * stored reference.
 */
package com.brivoza.videodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.util.MyDevice;
import com.brivoza.videodownloader.util.Values;

public abstract class DownloadDialog {

    private Dialog dialog;
    private ProgressBar progressBar;

    private Context context;
    private String url;
    private Typeface fontRegular, fontLight;

    public DownloadDialog(Context context) {
        this.context = context;
        fontRegular = Values.getFontRegular(context);
        fontLight = Values.getFontLight(context);
    }

    public void showDownloadDialog(String fileName) {

        dialog = new Dialog(context, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        // Being cancelable, the dialog can be closed with the back key, which does not call
        // onCancelClicked.
        dialog.setCancelable(true);

        progressBar = dialog.findViewById(R.id.progressBar);
        // SRC_IN replaces the progress drawable's colors with red while keeping its shape.
        progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red),
                PorterDuff.Mode.SRC_IN);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvVideoTitle = dialog.findViewById(R.id.tvVideoTitle);
        tvVideoTitle.setText(fileName);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(fontRegular);
        tvVideoTitle.setTypeface(fontLight);

        btnCancel.setTypeface(fontRegular);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not close the dialog; the subclass decides whether to call
                // dismiss.
                onCancelClicked();
            }
        });

        Point size = MyDevice.getScreenDimensions(context);
        // Width is the screen width reported by MyDevice, and height fills the window.
        dialog.getWindow().setLayout(size.x, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void dismiss() {
        // The checks make calls before showDownloadDialog, or after the dialog has closed, do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void onCancelClicked();
}
