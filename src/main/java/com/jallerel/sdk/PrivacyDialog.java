/*
 * Dialog that shows the privacy policy or the user agreement in a WebView, with a confirm button,
 * an optional decline button and a personalised-recommendation switch tied to the ISdk passed in.
 * The views are looked up in onCreate, which runs when the dialog is first created or shown, so
 * setAgree, setNoAgree and the show methods need the dialog shown first. The page address and
 * whether the switch row appears both come from the ISdk settings.
 */
package com.jallerel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jallerel.common.R;

public class PrivacyDialog extends Dialog {

    Context mContext;

    public PrivacyDialog(Context context, ISdk sdk) {
        super(context);
        this.mContext = context;
        this.sdk = sdk;
    }

    WebView webView;
    TextView noAgree;
    TextView agree;
    LinearLayout ll_personal;
    TextView tv_personal;
    Switch switcher;
    ISdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // Full width and 85% of the screen height, for example 2040 px on a 2400 px tall screen;
        // touches outside do not close the dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (height * 0.85f));
        this.setCanceledOnTouchOutside(false);

        webView = findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);

        noAgree = findViewById(R.id.tv_no_agree);
        ll_personal = findViewById(R.id.ll_personal);
        tv_personal = findViewById(R.id.tv_personal);
        switcher = findViewById(R.id.switcher);

        // Until setNoAgree or setAgree replace these listeners, decline stays hidden and confirm
        // only dismisses.
        noAgree.setVisibility(View.GONE);
        noAgree.setOnClickListener(it -> dismiss());

        agree = findViewById(R.id.tv_agree);
        agree.setOnClickListener(it -> dismiss());

        // Each toggle goes straight to sdk.setPersonal. The setChecked in showPrivacy can also
        // fire this listener when the stored value differs, which writes that same value back.
        switcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switcher.setChecked(isChecked);
            this.sdk.setPersonal(isChecked);
        });
    }

    public void setNoAgree(View.OnClickListener listener) {
        noAgree.setVisibility(View.VISIBLE);
        noAgree.setOnClickListener(listener);
    }

    public void setAgree(View.OnClickListener listener) {
        agree.setOnClickListener(listener);
    }

    public void showPrivacy() {
        String pryUrl = sdk.getPryUrl();
        // Address order: a non-empty getPryUrl, otherwise a remote page built from package,
        // channel and splash type. A local privacy setting overrides both with the bundled asset
        // page.
        if (pryUrl == null || pryUrl.equals("")) {
            pryUrl = "https://legal-pages.example/privacy/pry.php?pkg=" + sdk.getPackageName() + "_" + sdk.getChannel() + "&comp=" + sdk.getSplashType();
        }
        if (sdk.isLocalPrivacy()) {
            pryUrl = "file:///android_asset/html/pry_content.html?comp=" + sdk.getSplashType() + "&app=" + sdk.getAppName() + "&pkg=" + sdk.getPackageName() + "&channel=" + sdk.getChannel();
        }
        webView.loadUrl(pryUrl);
        // Before consent the switch row follows defaultSwitchOpen; after consent it follows
        // isSwitchOpen.
        if (!sdk.getPrivacy()) {
            ll_personal.setVisibility(sdk.defaultSwitchOpen() ? View.VISIBLE : View.GONE);
        } else {
            ll_personal.setVisibility(sdk.isSwitchOpen() ? View.VISIBLE : View.GONE);
        }
        tv_personal.setText("个 性 化 推 荐");
        switcher.setChecked(sdk.getPersonal());
    }

    public void showUser() {
        String usrUrl = sdk.getUsrUrl();
        if (usrUrl == null || usrUrl.equals("")) {
            usrUrl = "https://legal-pages.example/privacy/usr.php?pkg=" + sdk.getPackageName() + "_" + sdk.getChannel() + "&comp=" + sdk.getSplashType();
        }
        if (sdk.isLocalPrivacy()) {
            usrUrl = "file:///android_asset/html/usr_content.html?comp=" + sdk.getSplashType() + "&app=" + sdk.getAppName() + "&pkg=" + sdk.getPackageName() + "&channel=" + sdk.getChannel();
        }
        webView.loadUrl(usrUrl);

        // The user agreement never shows the switch row.
        ll_personal.setVisibility(View.GONE);
    }

    public void showPrivacyAgree() {
        // Hides decline again in case setNoAgree showed it, and relabels confirm as 关闭.
        noAgree.setVisibility(View.GONE);
        agree.setText("关闭");
        showPrivacy();
    }

    public void showUserAgree() {
        noAgree.setVisibility(View.GONE);
        agree.setText("关闭");
        showUser();
    }

    public String getPrefix() {
        // Splash type 2 gives ql, 1 gives kw, and any other value gives nb.
        if (sdk.getSplashType() == 2) {
            return "ql";
        } else if (sdk.getSplashType() == 1) {
            return "kw";
        } else {
            return "nb";
        }
    }
}
