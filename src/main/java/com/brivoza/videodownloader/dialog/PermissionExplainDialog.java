/*
 * Shows a non-cancelable explanation dialog whose only control is an OK button that calls the
 * subclass's onOkClicked; the dialog stays up until dismiss is called. showMessageDialog must come
 * first, since dismiss uses the dialog it creates.
 */
package com.brivoza.videodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.util.MyDevice;

public abstract class PermissionExplainDialog {

    private Dialog dialog;
    private Button btnOk;

    private Context context;

    public PermissionExplainDialog(Context context) {
        this.context = context;
    }

    public void showMessageDialog() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_explain);
        // Not cancelable, so the back key cannot close it and the user has to press OK.
        dialog.setCancelable(false);

        btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        Point size = MyDevice.getScreenDimensions(context);
        // Width is 150 less than the screen width from MyDevice, e.g. 1080 becomes 930, and height
        // wraps the content.
        dialog.getWindow().setLayout(size.x - 150, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    public void dismiss() {
        // Calling this before showMessageDialog throws, because dialog is still null.
        dialog.dismiss();
    }

    public abstract void onOkClicked();
}
