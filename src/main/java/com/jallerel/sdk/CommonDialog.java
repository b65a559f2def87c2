/*
 * Builds a centered, immersive dialog from one layout and configures it through chained setters,
 * each of which edits a view and returns the same instance. Preset methods fill the title, text
 * and buttons for a feedback form, a report form, two privacy consent prompts and an age notice.
 * Confirm text, color and click handling are always applied to both tvConfirm and btnYes, so they
 * work whichever button row is visible. Back presses and outside touches never close it, so it
 * only closes through a button handler, a preset's own dismiss call, or a caller. Refusing either
 * privacy prompt passes the context to the ISdk and then kills the process.
 */
package com.jallerel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jallerel.common.R;

public class CommonDialog extends Dialog {
    /**
     * mActivity holds the constructor's Context, which is used for resources and for the
     * PrivacyDialog instances opened from links.
     */
    Context mActivity;
    Dialog mDialog;
    /**
     * mDialog and commonDialog both point at this instance; the setters return commonDialog so
     * that calls can be chained.
     */
    CommonDialog commonDialog = this;
    ISdk sdk;
    /**
     * The views are looked up once in the constructor, so every setter needs the common_dialog
     * layout to contain these ids.
     */
    TextView tvTitle,tvConfirm,btnYes,tvCancel,tvDes;
    View singleBtn,doubleBtn,grey_line;
    EditText etContent;

    public CommonDialog(Context context, ISdk sdk) {
        super(context);
        mActivity = context;
        this.sdk  = sdk;
        mDialog = this;
        setContentView(R.layout.common_dialog);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        btnYes = findViewById(R.id.btn_yes);
        tvCancel = findViewById(R.id.tv_cancel);
        grey_line = findViewById(R.id.grey_line);
        doubleBtn = findViewById(R.id.doubleBtn);
        singleBtn = findViewById(R.id.singleBtn);
        tvDes = findViewById(R.id.tv_des);
        // This is the default scrolling for the description; setPrivacyDialog and
        // setPrivacyDialogAgain replace it with link handling so that their spans can be clicked.
        tvDes.setMovementMethod(ScrollingMovementMethod.getInstance());
        etContent = findViewById(R.id.tv_feeback);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Navigation is hidden at first, and the listener below puts back the full immersive
        // sticky flag set whenever the system changes UI visibility.
        mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });

        // Together with the key listener that follows, this keeps the dialog open after outside
        // touches and back presses.
        setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it never reaches the default cancel
                // handling; other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 设置点击返回键的操作
                    return true;
                }
                return false;
            }
        });

        Window dialogWindow = getWindow();
        if(dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The width is 85 percent of the screen: for example, a 1080 px wide display gives
            // (int)(1080*0.85) = 918 px.
            lp.width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels*0.85);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    public CommonDialog title(String content){
        tvTitle.setText(content);
        return commonDialog;
    }

    public CommonDialog titleBackground(int color){
        tvTitle.setBackgroundColor(color);
        return commonDialog;
    }

    public CommonDialog content(String content){
        tvDes.setText(content);
        return commonDialog;
    }

    public CommonDialog setCancel(String cancel){
        tvCancel.setText(cancel);
        return commonDialog;
    }

    public CommonDialog hideCancel(){
        // Switches to the single confirm button row and hides the cancel row and its divider.
        singleBtn.setVisibility(View.VISIBLE);
        doubleBtn.setVisibility(View.GONE);
        grey_line.setVisibility(View.GONE);
        return commonDialog;
    }

    public CommonDialog cancelColor(@ColorInt int color){
        tvCancel.setTextColor(color);
        return commonDialog;
    }

    public CommonDialog cancelBgColor(@ColorInt int color){
        tvCancel.setBackgroundColor(color);
        return commonDialog;
    }

    /**
     * Both confirm views get the same text because only one button row is shown at a time.
     */
    public CommonDialog setConfirm(String confirm){
        tvConfirm.setText(confirm);
        btnYes.setText(confirm);
        return commonDialog;
    }

    public CommonDialog confirmColor(@ColorInt int color){
        tvConfirm.setTextColor(color);
        btnYes.setTextColor(color);
        return commonDialog;
    }

    public CommonDialog confirmBgColor(@ColorInt int color){
        tvConfirm.setBackgroundColor(color);
        btnYes.setBackgroundColor(color);
        return commonDialog;
    }

    public CommonDialog setCancelClick(View.OnClickListener listener){
        return setCancelClick(listener,true);
    }

    /**
     * With isDismiss true, the dialog closes after the listener runs, even when the listener is
     * null.
     */
    public CommonDialog setCancelClick(View.OnClickListener listener, boolean isDismiss){
        tvCancel.setOnClickListener(v -> {
            if(listener != null){
                listener.onClick(v);
            }
            if(isDismiss){
                mDialog.dismiss();
            }
        });
        return commonDialog;
    }

    public CommonDialog setConfirmClick(View.OnClickListener listener){
        return setConfirmClick(listener,true);
    }
    public CommonDialog setConfirmClick(View.OnClickListener listener, boolean isDismiss){
        // One shared handler is set on both confirm views, so behavior matches in single and
        // double button layouts.
        View.OnClickListener clickListener = v -> {
            if(listener != null){
                listener.onClick(v);
            }
            if(isDismiss){
                mDialog.dismiss();
            }
        };
        btnYes.setOnClickListener(clickListener);
        tvConfirm.setOnClickListener(clickListener);
        return commonDialog;
    }

    /**
     * Turns the dialog into a text input form: the description is hidden, the edit field is shown,
     * and cancel just closes.
     */
    public CommonDialog showFeedBack(){
        String title = "意见反馈";
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setVisibility(View.GONE);
        etContent.setVisibility(View.VISIBLE);
        etContent.setTextColor(Color.parseColor("#545454"));
        // Confirm uses isDismiss false so that an empty submission keeps the dialog open and only
        // shows a warning toast.
        title(title).setCancel("取消").cancelColor(ContextCompat.getColor(mActivity, R.color.disagree_grey))
                .setCancelClick(null)
                .setConfirm("提交")
        .setConfirmClick(v -> {
            // Only non-empty input closes the dialog, after a success toast.
            if(etContent.getText().length()>0){
                sdk.showGreenToast("提交成功!");
                mDialog.dismiss();
            }else{
                sdk.showYellowToast("输入内容不能为空!");
            }
        },false);
        return commonDialog;
    }

    /**
     * Works the same way as showFeedBack and differs only in the title.
     */
    public CommonDialog showReport(){
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setVisibility(View.GONE);
        etContent.setVisibility(View.VISIBLE);
        etContent.setTextColor(Color.parseColor("#545454"));
        title("投诉举报")
                .setCancel("取消")
                .cancelColor(ContextCompat.getColor(mActivity, R.color.disagree_grey))
                .setCancelClick(null)
                .setConfirm("提交")
                .setConfirmClick(v -> {
                    if(etContent.getText().length()>0){
                        sdk.showGreenToast("提交成功!");
                        mDialog.dismiss();
                    }else{
                        sdk.showYellowToast("输入内容不能为空!");
                    }
                },false);
        return commonDialog;
    }


    /**
     * Fills the first consent prompt, in which the two bracketed titles in the text become blue
     * links that open a PrivacyDialog.
     */
    public CommonDialog setPrivacyDialog(){
        String text = "感谢您选择"+ mActivity.getString(R.string.app_name) +"!\n"
                +"我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请您认真阅读《用户协议》和《隐私政策》的全部内容。"
                +"同意并接受全部条款后开始使用我们的产品和服务。\n"
                +"若选择不同意并退出，将无法使用我们的产品和服务，并会退出应用。";
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setTextColor(Color.parseColor("#545454"));
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(text);
        // Each span runs from indexOf of the bracketed title to that index plus 6, the length of
        // the six-character bracketed title including both brackets; indexOf finds the first
        // occurrence.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyDialog dialog  = new PrivacyDialog(mActivity, sdk);
                dialog.show();
                dialog.showUserAgree();
            }
        },text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb")),text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyDialog dialog  = new PrivacyDialog(mActivity, sdk);
                dialog.show();
                dialog.showPrivacyAgree();
            }
        },text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb")),text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDes.setText(spannableString);
        // No confirm listener is attached here, so pressing confirm runs no extra code.
        title("用户协议与隐私政策")
                .setCancel("不同意")
                .cancelColor(ContextCompat.getColor(mActivity, R.color.disagree_grey))
                .setConfirm("同意并继续")
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sdk.onUmengExit(mActivity);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        return commonDialog;
    }

    /**
     * This is the follow-up consent prompt. It uses the same link spans and exit-on-refuse
     * behavior as setPrivacyDialog, with shorter text and a different title.
     */
    public CommonDialog setPrivacyDialogAgain(){
        String text = "您需要同意本隐私保护政策，才能继续使用"+ mActivity.getString(R.string.app_name) +"。\n"
                +"如果您不同意，很遗憾我们无法为您继续提供服务。\n"
                +"您可通过阅读完整的《用户协议》和《隐私政策》来了解详细信息。";
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setTextColor(Color.parseColor("#545454"));
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyDialog dialog  = new PrivacyDialog(mActivity, sdk);
                dialog.show();
                dialog.showUserAgree();
            }
        },text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb")),text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyDialog dialog  = new PrivacyDialog(mActivity, sdk);
                dialog.show();
                dialog.showPrivacyAgree();
            }
        },text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb")),text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvDes.setText(spannableString);
        title("隐私保护提示")
                .setCancel("不同意并退出")
                .cancelColor(ContextCompat.getColor(mActivity, R.color.disagree_grey))
                .setConfirm("同意并继续")
                .setCancelClick(v -> {
                    sdk.onUmengExit(mActivity);
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
        return commonDialog;
    }

    public CommonDialog setAgePrompt(){
        // The larger maximum height and the 12 sp text fit the long notice, which scrolls through
        // the default scrolling method.
        tvDes.setMaxHeight(1000);
        tvDes.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        title("适龄提醒")
                .setConfirm("关闭")
                .hideCancel()
                .content("1.本游戏玩法简单，不存在写实对抗（战斗） 画面和人物关系，无剧情和故事背景，适用于年满8周岁及以上的用户，对于8周岁（含）到18周岁（不含）的末成年人用户，建议在家长监护下使用游戏产品。\n\n"
                +"2.本游戏玩法简单，没有基于真实历史和现实事件的改编内容，游戏内没有设置人物角色系统。游戏中没有基于图片和语音的陌生人社交系统，不存在部落功能。\n\n"
                +"3.本游戏中有用户实名认证系统，认证为未成年人的用户将接受以下管理："
                +"若游戏中存在付费，则按照我们设置的情况未成年人不得进行支付，国家规定：未满8周岁的用户不能付费；8周岁以上未满16周岁的未成年人用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币；"
                +"16周岁以上的未成年人用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。\n"
                +"未成年人用户仅可在周五、周六、周日和法定节假日每日的20时至21时进行1小时网络游戏服务。其他时间段不以任何形式为未成年人提供游戏服务。")
                .setConfirmClick(null);
        return commonDialog;
    }

}
