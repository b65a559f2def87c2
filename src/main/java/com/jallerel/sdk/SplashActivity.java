/*
 * Launch screen that decides whether to show a splash ad and then hands over to the activity named
 * by TARGET_ACTIVITY. On creation it may forward at once when other activities already exist, show
 * a consent dialog first, or show a restart interstitial and finish. Otherwise it polls until the
 * ad SDK reports it is ready, loads the splash ad into mContainer, and when the ad ends, fails or
 * is skipped, fades a health notice before starting the target. The boolean fields control this
 * path: navigation waits while the activity is not resumed or the age prompt is open, and each
 * stage runs at most once.
 */
package com.jallerel.sdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.xiaomi.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "xiaomiAd";
    private ViewGroup mContainer;
    private ViewGroup health;
    Intent targetIntent;
    /**
     * True only between onResume and onPause; polling and navigation wait while it is false.
     */
    boolean mCanJump = false;
    /**
     * Comes from the NEED_JUMP extra, default true. When it is false the target is never started
     * and the splash only finishes.
     */
    private boolean needJump = true;
    /**
     * Set while the age prompt is open; it holds the poll and navigation until the prompt is
     * confirmed.
     */
    boolean isPause = false;
    /**
     * Set when the health fade ends or is skipped, so a later age confirm can still navigate.
     */
    boolean hasFinish = false;
    /**
     * Set once by dismissContainer; after that, ad callbacks and polls do nothing.
     */
    private boolean splashFinished = false;
    /**
     * Makes the health transition start only once.
     */
    private boolean transitionStarted = false;
    /**
     * Makes startActivity and finish run only once.
     */
    private boolean navigationFinished = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it applies to every launch in the process; false skips the fade and navigates as
     * soon as the splash ends.
     */
    public static boolean showHealth = true;

    private boolean isPageClosed() {
        return isFinishing() || isDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_splash_ad);
        mContainer = findViewById(R.id.splash_ad_container);
        health = findViewById(R.id.health);
        Class<?> targetClass = null;
        try {
            targetClass = Class.forName(XiaomiAds.TARGET_ACTIVITY);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        needJump = getIntent().getBooleanExtra(XiaomiAds.NEED_JUMP, true);
        targetIntent = new Intent(this, targetClass);
        Log.e("ActivityLifecycle", "splashActivity onCreate");
        // With a timeout and more than one activity counted, this takes the restart path: needJump
        // false prevents the forward below, and once consent exists the restart interstitial is
        // shown and this screen finishes.
        if (XiaomiAds.getInstance().isTimeOut() && XiaomiAds.getInstance().getActivityCount() > 1) {
            needJump = false;
        }
        // With more than one activity counted and no timeout, this screen starts the target and
        // closes before any dialog or ad.
        if (needJump && XiaomiAds.getInstance().getActivityCount() > 1) {
            Log.e("ActivityLifecycle", "activity count " + XiaomiAds.getInstance().getActivityCount() + "--->finish");
            startActivity(targetIntent);
            finish();
            return;
        }
        TextView tv = findViewById(R.id.title);
        tv.setText(getText(R.string.app_name));

        TextView tv_company = findViewById(R.id.tv_company);
        if (XiaomiAds.getInstance().getCompanyInfo().equals("")) {
            tv_company.setVisibility(View.GONE);
        } else {
            tv_company.setText(XiaomiAds.getInstance().getCompanyInfo());
            tv_company.setVisibility(View.VISIBLE);
        }

        // 设置是否同意弹窗
        if (!XiaomiAds.getInstance().getPrivacy()) {

            // Confirm stores consent, reports it through MiCommplatform, then initialises the ad
            // SDK and starts waiting; decline kills the process. needJump is not checked on this
            // path, so the ad wait runs even when it is false.
            new CommonDialog(this, XiaomiAds.getInstance()).setPrivacyDialog()
                    .setConfirmClick(v -> {
                        XiaomiAds.getInstance().setPrivacy();
                        MiCommplatform.getInstance().onUserAgreed(SplashActivity.this);
                        runOnUiThread(() -> {
                            XiaomiAds.getInstance().initSdk();
                            waitForSdk();
                        });
                    })
                    .setCancelClick(v -> {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    })
                    .show();
        } else {
            // Consent was given earlier, so it is reported again on each launch that gets this
            // far.
            MiCommplatform.getInstance().onUserAgreed(SplashActivity.this);
            if (needJump) {
                waitForSdk();
            } else {
                Log.e("ActivityLifecycle", "splashActivity showInterAd");
                ((XiaomiAds) XiaomiAds.getInstance()).showRestartInter();
                finish();
            }
        }
        // 适 龄 提 示 设置
        View ageTag = findViewById(R.id.age_tag);
        // Opening the age prompt sets isPause, which keeps the poll reposting and blocks
        // navigation. Confirming clears it and tries again, so a fade that ended while the prompt
        // was open navigates now, because hasFinish is already set.
        ageTag.setOnClickListener(v -> {
            isPause = true;
            new CommonDialog(SplashActivity.this, XiaomiAds.getInstance()).setAgePrompt()
                    .setConfirmClick(v1 -> {
                        isPause = false;
                        toNextActivity();
                        if (hasFinish) {
                            finishNavigation();
                        }
                    })
                    .show();
        });


        hideStatusBar();
    }

    /**
     * 隐藏状态栏和导航栏
     */
    void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
    /**
     * Time the wait began, from elapsedRealtime. The 8 s limit is measured from here, so the first
     * 2 s delay counts toward it.
     */
    private long initWaitStarted;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, because dialogs shown over this screen take focus and
        // the flags can be lost in the meantime.
        hideStatusBar();
    }

    void fetchSplashAd() {
        // With no splash id set there is no ad, and the splash counts as finished at once.
        if (TextUtils.isEmpty(XiaomiAds.splashId)) {
            dismissContainer();
            return;
        }
        Log.e(TAG, "fetchSplashAd");
        initSplashAd();
    }

    void initSplashAd() {
        // Asks for a 1080x1920 image with a 4000 ms load timeout. Skip, error and normal close all
        // go through dismissContainer, whose guard ignores repeated calls.
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        config.splashAdTimeOut = 4000;
        config.setSplashActivity(this);
        config.setSplashContainer(mContainer);
        MMAdSplash splashAd = new MMAdSplash(this, XiaomiAds.splashId);
        splashAd.onCreate();
        splashAd.loadAndShow(config, new MMAdSplash.SplashAdInteractionListener() {
            /**
             * 广告主动跳过
             */
            @Override
            public void onAdSkip() {
                Log.e(TAG, "onSAdSkip");
                dismissContainer();
            }

            /**
             * 广告展示失败,可能原因(广告过期，无网络等)
             */
            @Override
            public void onError(MMAdError mmAdError) {
                dismissContainer();
                Log.e(TAG, "onSAdError:" + mmAdError.errorMessage);
            }

            /**
             * 广告真正展示
             */
            @Override
            public void onAdShow() {
                Log.e(TAG, "onSAdShow");
                // The health notice is hidden while the ad is on screen, unless the page has
                // closed or the splash is already over.
                if (isPageClosed() || splashFinished) {
                    return;
                }
                health.setVisibility(View.GONE);
            }

            /**
             * 广告点击
             */
            @Override
            public void onAdClicked() {
                Log.e(TAG, "onSAdClick");
            }

            /**
             * 广告正常关闭
             */
            @Override
            public void onAdDismissed() {
                Log.e(TAG, "onSAdDismissed");
                dismissContainer();
            }
        });
    }

    /**
     * Poll loop: waitForSdk runs it first at 2 s, then it repeats every 200 ms until adInited is
     * true, which fetches the ad, or until 8 s have passed, which skips the ad. While the activity
     * is not resumed or the age prompt is open it only reposts without checking the time, so the
     * limit may already have passed when it resumes.
     */
    Runnable runnable = () -> {
        if (isPageClosed() || splashFinished) {
            return;
        }
        if (!mCanJump || isPause) {
            handler.postDelayed(this.runnable, 200);
            return;
        }

        if (XiaomiAds.adInited) {
            fetchSplashAd();
        } else if (SystemClock.elapsedRealtime() - initWaitStarted >= 8000) {
            Log.e(TAG, "等待广告SDK初始化超时，进入游戏");
            dismissContainer();
        } else {
            handler.postDelayed(this.runnable, 200);
        }
    };

    private void dismissContainer() {
        // Runs on the UI thread so it is ordered with the handler posts. splashFinished is set
        // first so a second call returns at once, then pending polls are removed. Hiding the
        // container also lets the back key through again.
        runOnUiThread(() -> {
            if (isPageClosed() || splashFinished) {
                return;
            }
            splashFinished = true;
            handler.removeCallbacks(runnable);
            mContainer.setVisibility(View.GONE);
            toNextActivity();
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending post stops both the poll and the delayed fade start once the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (health != null) {
            health.clearAnimation();
        }
        try {
            super.onDestroy();

        } catch (Exception e) {
            Log.e(TAG, "onDestroy Exception:" + e.getMessage());
        }


    }

    /**
     * 等待广告SDK初始化完成后再请求开屏，超过 8 秒未完成则直接进入
     */
    private void waitForSdk() {
        initWaitStarted = SystemClock.elapsedRealtime();
        handler.postDelayed(runnable, 2000);
    }

    private void finishNavigation() {
        // The last step, which runs once and only while the activity is resumed and not paused;
        // with needJump false it only finishes.
        if (!mCanJump || isPause || isPageClosed() || navigationFinished) {
            return;
        }
        navigationFinished = true;
        if (needJump) {
            startActivity(targetIntent);
        }
        finish();
    }

    private void toNextActivity() {
        // Called from dismissContainer, onResume and the age confirm. A call made too early just
        // returns and a later one carries on; for example, a splash that ends while the activity
        // is paused moves on at the next onResume.
        if (!splashFinished || !mCanJump || isPause || isPageClosed()) {
            return;
        }
        if (hasFinish) {
            finishNavigation();
            return;
        }
        if (transitionStarted) {
            return;
        }
        transitionStarted = true;
        if (!showHealth) {
            hasFinish = true;
            finishNavigation();
            return;
        }
        // The notice shows for 1000 ms, then fades from full to 10% opacity over 2000 ms and stays
        // faded, so navigation follows about 3 s after the splash ends.
        health.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hasFinish = true;
                finishNavigation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        handler.postDelayed(() -> {
            // Skipped if the page closed during the delay.
            if (!isPageClosed()) {
                health.startAnimation(animation);
            }
        }, 1000);
    }

    // 设置开屏是否可以跳转的属性
    @Override
    protected void onResume() {
        // Resuming allows navigation again and retries any transition that was blocked while the
        // activity was paused.
        super.onResume();
        // 设置开屏可跳转
        mCanJump = true;
        toNextActivity();
    }

    @Override
    protected void onPause() {
        // Pausing blocks navigation until the next onResume.
        super.onPause();
        Log.d(TAG, "onPause");
        // 设置开屏不可跳转
        mCanJump = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed here, so keys cannot close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
