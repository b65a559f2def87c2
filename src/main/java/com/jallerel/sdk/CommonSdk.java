/*
 * Holds the channel-independent state and behaviour of the ad SDK as a process-wide singleton that
 * the constructor registers. It keeps privacy, personalisation and daily feedback counts in a
 * private SharedPreferences file, sends Umeng sessions and events, posts toasts to the main
 * looper, and shows or hides the banner container. The constructor reads the version code and the
 * UMENG_CHANNEL and UMENG_APPKEY manifest meta-data. Umeng needs preInitUmeng before consent and
 * initUmeng after it. init(activity, banner) must run before any method that uses mActivity, and
 * registerLifecycleCallback must run before the background-time methods, because both fields start
 * null.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerel.common.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 各渠道 sdk 的公共部分：隐私同意、个性化开关、Toast、生命周期、插屏时间、反馈次数、banner 显隐
 */
public abstract class CommonSdk implements ISdk {

    public static final String NEED_JUMP = "need_jump";
    /** 开屏之后进入的游戏页面 */
    public static final String TARGET_ACTIVITY = "net.lanvivik.tank.AndroidLauncher";
    /**
     * Started by class name, so the activity is only resolved when showFeedback or showReport
     * runs; renaming that class breaks them at runtime, not at compile time.
     */
    static final String FEEDBACK_ACTIVITY = "com.jallerel.sdk.FeedbackActivity";
    /**
     * Submissions allowed per calendar day; checkFeedbackLimit enforces it and onFeedbackSubmitted
     * counts against it.
     */
    static final int FEEDBACK_DAY_LIMIT = 3;

    /**
     * Replaced by each constructor call, so it refers to the most recently built SDK; it stays
     * null until one is built, and getInstance callers such as the game activity depend on that
     * having happened first.
     */
    static CommonSdk instance;

    public static CommonSdk getInstance() {
        return instance;
    }

    public String TAG;
    public Application application;
    public Activity mActivity;
    public SharedPreferences sharedPreferences;
    public String channel = "";
    public String PACKAGE_NAME;
    public int versionCode;
    String umengKey;

    public boolean adOpen = true;
    public boolean bannerOpen = true;
    public boolean commentOpen = false;
    public boolean isSignIn = false;
    public boolean hasInit = false;
    public boolean isInterShowed = false;
    public boolean isBannerBottom = true;
    public InitCallBack initCallBack;
    public VideoCallBack videoCallBack;

    RelativeLayout bannerLayout;
    ActivityLifecycle activityLifecycle;
    String companyInfo = "";
    int splashType = 0;
    int ageLevel = 8;
    long interLastTime = 0;
    boolean videoShowed = false;

    public CommonSdk(Application application, String tag) {
        instance = this;
        this.application = application;
        TAG = tag;
        PACKAGE_NAME = application.getPackageName();
        // The file name is the package name plus "_sdk"; it stores the keys privacy, personal,
        // feedbackDay and feedbackCount.
        sharedPreferences = application.getSharedPreferences(PACKAGE_NAME + "_sdk", Context.MODE_PRIVATE);
        try {
            // If the lookup throws, versionCode stays 0, channel stays "" and umengKey stays null;
            // the exception is only printed.
            versionCode = application.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The "" default keeps channel non-null for isOppo and getChannel().equals;
                // umengKey has no default and can be null when the key is absent.
                channel = info.metaData.getString("UMENG_CHANNEL", "");
                umengKey = info.metaData.getString("UMENG_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void log(String msg) {
        Log.e(TAG, msg);
    }

    /** 同意隐私前：友盟预初始化，不采集 */
    public void preInitUmeng() {
        // Registers the key and channel without collecting data; initUmeng must follow once the
        // user has agreed.
        UMConfigure.preInit(application, umengKey, channel);
    }

    /** 同意隐私后：友盟正式初始化 */
    public void initUmeng() {
        UMConfigure.init(application, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    @Override
    public void init(Activity activity, final RelativeLayout banner) {
        // Every later call that uses mActivity (runOnUiThread, startActivity, the Umeng session
        // calls) depends on this having run.
        mActivity = activity;
        bannerLayout = banner;
    }

    @Override
    public boolean getPrivacy() {
        // Stays false until setPrivacy runs; nothing here resets it to false. Personalisation, in
        // contrast, defaults to on.
        return sharedPreferences.getBoolean("privacy", false);
    }

    @Override
    public void setPrivacy() {
        sharedPreferences.edit().putBoolean("privacy", true).apply();
    }

    @Override
    public boolean getPersonal() {
        return sharedPreferences.getBoolean("personal", true);
    }

    @Override
    public void setPersonal(boolean on) {
        sharedPreferences.edit().putBoolean("personal", on).apply();
    }

    @Override
    public String getAppName() {
        return application.getString(R.string.app_name);
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    public boolean isSignIn() {
        return isSignIn;
    }

    @Override
    public int getAgeLevel() {
        return ageLevel;
    }

    @Override
    public void setAgeLevel(int age_level) {
        ageLevel = age_level;
    }

    @Override
    public void showToast(String toast) {
        // Posting to the main looper lets the game call this from any thread; context() falls back
        // to the Application before init.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context(), toast, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showRedToast(String toast) {
        showColorToast(toast, Color.parseColor("#E53935"));
    }

    @Override
    public void showYellowToast(String toast) {
        showColorToast(toast, Color.parseColor("#F5A623"));
    }

    @Override
    public void showGreenToast(String toast) {
        showColorToast(toast, Color.parseColor("#43A047"));
    }

    @Override
    public void showBlueToast(String toast) {
        showColorToast(toast, Color.parseColor("#1E88E5"));
    }

    /**
     * Builds a custom-view toast, centred on screen. The padding is 12 dp at the sides and half
     * that above and below: at density 3.0, pad is 36 px and the vertical padding is 18 px.
     */
    void showColorToast(String text, int color) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = context();
            TextView tv = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(color);
            Toast toast = new Toast(context);
            toast.setView(tv);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    Context context() {
        // Prefers the activity so toasts follow its theme; before init the Application is used
        // instead.
        return mActivity != null ? mActivity : application;
    }

    @Override
    public String getUsrUrl() {
        return "";
    }

    @Override
    public String getPryUrl() {
        return "";
    }

    /** 标题页按钮：0 用户协议，1 隐私政策，-1 意见反馈 */
    @Override
    public void showPrivacy(int style) {
        // Switches to the UI thread so the game thread can call this. Any style other than -1, 0
        // or 1 does nothing. The dialog is shown first and then turned to the requested page.
        mActivity.runOnUiThread(() -> {
            if (style == -1) {
                showFeedback();
            } else if (style == 0 || style == 1) {
                PrivacyDialog dialog = new PrivacyDialog(mActivity, this);
                dialog.show();
                if (style == 0) {
                    dialog.showUserAgree();
                } else {
                    dialog.showPrivacyAgree();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The session uses the activity stored by init, while the event methods below use the
        // Application.
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onEvent(String key, String val) {
        MobclickAgent.onEvent(application, key, val);
    }

    @Override
    public void onEvent(String key) {
        MobclickAgent.onEvent(application, key);
    }

    @Override
    public void onEventObject(String key, String val) {
        // The map has a single entry keyed by the event name itself: onEventObject("level", "3")
        // sends the event "level" with {level: "3"}.
        Map<String, Object> map = new HashMap<>();
        map.put(key, val);
        MobclickAgent.onEventObject(application, key, map);
    }

    @Override
    public void onUmengExit(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    @Override
    public boolean isLocalPrivacy() {
        return true;
    }

    @Override
    public void registerLifecycleCallback(int maxTimeLimit) {
        // Each call builds and registers another instance; the methods below use only the latest
        // one.
        activityLifecycle = new ActivityLifecycle(maxTimeLimit);
        application.registerActivityLifecycleCallbacks(activityLifecycle);
    }

    @Override
    public void setBackgroundTime(long backgroundTime) {
        // This method, isTimeOut and getActivityCount dereference activityLifecycle, which is null
        // until registerLifecycleCallback has run.
        activityLifecycle.setBackgroundTime(backgroundTime);
    }

    @Override
    public boolean isTimeOut() {
        return activityLifecycle.isTimeOut();
    }

    @Override
    public int getActivityCount() {
        return activityLifecycle.getActivityCount();
    }

    @Override
    public void setCompanyInfo(String companyInfo) {
        this.companyInfo = companyInfo;
    }

    @Override
    public String getCompanyInfo() {
        return companyInfo;
    }

    @Override
    public boolean isOppo() {
        // Exact, case-sensitive comparison with the manifest channel.
        return channel.equals("oppo");
    }

    @Override
    public int getSplashType() {
        return splashType;
    }

    @Override
    public void setSplashType(int type) {
        splashType = type;
    }

    /** vivo 渠道才有 vivo sdk，这里无事可做 */
    @Override
    public void initVivoSdk() {
    }

    /** 记下这次激励视频是否发放了奖励 */
    @Override
    public void setVideoCallback(VideoCallBack videoCallback) {
        // Clears the flag for the new video, then wraps the callback so videoShowed is already
        // true when the caller's onVideoFinished runs. The wrapper replaces any earlier callback.
        videoShowed = false;
        videoCallBack = () -> {
            videoShowed = true;
            videoCallback.onVideoFinished();
        };
    }

    @Override
    public boolean isAdOpen() {
        return adOpen;
    }

    @Override
    public boolean isBannerOpen() {
        return bannerOpen;
    }

    @Override
    public void setBannerOpen(boolean open) {
        bannerOpen = open;
    }

    @Override
    public void showBanner() {
        // Only showing respects bannerOpen; hideBanner ignores it, so a banner can always be
        // hidden. INVISIBLE keeps the container's layout space.
        if (!bannerOpen || bannerLayout == null) return;
        mActivity.runOnUiThread(() -> bannerLayout.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideBanner() {
        if (bannerLayout == null) return;
        mActivity.runOnUiThread(() -> bannerLayout.setVisibility(View.INVISIBLE));
    }

    /** 激励视频开关跟随广告总开关 */
    @Override
    public boolean isRewardOpen() {
        return adOpen;
    }

    @Override
    public boolean isCommentOpen() {
        return commentOpen;
    }

    @Override
    public void showReport() {
        Intent intent = new Intent().setClassName(mActivity, FEEDBACK_ACTIVITY);
        intent.putExtra("report", true);
        mActivity.startActivity(intent);
    }

    @Override
    public void showFeedback() {
        mActivity.startActivity(new Intent().setClassName(mActivity, FEEDBACK_ACTIVITY));
    }

    @Override
    public String checkFeedbackLimit() {
        // Blocks only when the stored day is today and the count has reached the limit; a stored
        // day from earlier means no limit. Returns the message to show, or null to allow the
        // submission.
        if (today().equals(sharedPreferences.getString("feedbackDay", ""))
                && sharedPreferences.getInt("feedbackCount", 0) >= FEEDBACK_DAY_LIMIT) {
            return "今天已提交" + FEEDBACK_DAY_LIMIT + "次反馈，请明天再来";
        }
        return null;
    }

    @Override
    public void onFeedbackSubmitted() {
        // On a new day the count restarts. With today stored and count 2, it writes 3, and
        // checkFeedbackLimit then refuses; with an earlier day stored, it writes today with count
        // 1.
        int count = today().equals(sharedPreferences.getString("feedbackDay", ""))
                ? sharedPreferences.getInt("feedbackCount", 0) : 0;
        sharedPreferences.edit().putString("feedbackDay", today()).putInt("feedbackCount", count + 1).apply();
    }

    static String today() {
        // Compared as plain text against the stored day. A new formatter per call avoids sharing a
        // SimpleDateFormat across threads. The day boundary follows the device's default time
        // zone; Locale.CHINA only fixes the digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    @Override
    public boolean isInterAdShowed() {
        return isInterShowed;
    }

    /** 未同意隐私前，隐私页显示个性化推荐开关 */
    @Override
    public boolean defaultSwitchOpen() {
        return true;
    }

    @Override
    public boolean isVideoShowed() {
        return videoShowed;
    }

    /**
     * Milliseconds since the epoch of the last interstitial, 0 if none yet; the subclass's
     * interval checks read it, and the tests set it directly.
     */
    public long getInterLastTime() {
        return interLastTime;
    }

    public void setInterLastTime(long time) {
        interLastTime = time;
    }
}
