/*
 * A spinner dialog that neither the back key nor an outside tap can close; the transparent window
 * background drops the dialog's usual frame.
 */
package com.jallerel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** 提交反馈时的加载框 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
