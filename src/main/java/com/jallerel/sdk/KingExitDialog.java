/*
 * Two-button dialog on the banner_exit_dialog layout, with two modes. The question constructor
 * titles it as a permission request, appends settings instructions to the question, and calls the
 * listener only from the second button. The one-argument constructor makes the first button
 * dismiss, call CommonSdk's onUmengExit and kill the process, while the second button just
 * dismisses.
 */
package com.jallerel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallerel.common.R;

/**
 * 弹窗
 */
public class KingExitDialog extends Dialog {
    public Button yes;
    public Button no;
    OnExitListener mListener;
    Context mContext;

    public interface OnExitListener{
        void onExitEvent();
    }

    public KingExitDialog(Context context, String question, OnExitListener onExitListener) {
        super(context, R.style.customized_dialog);
        mContext = context;
        mListener = onExitListener;


        setContentView(R.layout.banner_exit_dialog);
        // Must run after setContentView, or findViewById finds nothing and yes and no stay null.
        getView();

        TextView quit_question = findViewById(R.id.quit_question);
        TextView desc = findViewById(R.id.desc);

        quit_question.setText("权限申请");
        desc.setVisibility(View.VISIBLE);
        desc.setText(question + "，请到“设置”>“应用”>“权限”中开启权限。");

        yes.setText("取消");
        yes.setOnClickListener(v -> {
            dismiss();
        });
        no.setText("去授权");
        no.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onExitEvent();
            }
        });
    }

    public KingExitDialog(final Context context) {
        super(context, R.style.customized_dialog);
        mContext = context;

        setContentView(R.layout.banner_exit_dialog);
        getView();

        yes.setOnClickListener(v -> {
            dismiss();
            CommonSdk.getInstance().onUmengExit(context);
            // Ends this app's own process right after the exit call.
            Process.killProcess(Process.myPid());
        });
        no.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
    }

}
