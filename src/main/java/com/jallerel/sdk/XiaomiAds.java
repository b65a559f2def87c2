/*
 * Wraps an ad mediation SDK and a game-center login/exit SDK behind the CommonSdk base. The
 * constructor reads the app id from manifest metadata and the ad slot ids from an array, and
 * starts the ad SDK at once when privacy consent is given. initSdk runs the asynchronous SDK init
 * and, on a separate thread, fetches a remote JSON config that can change ad switches, banner and
 * interstitial modes and the interval between interstitials. init(Activity, banner) builds the
 * banner, native and template-interstitial containers and then starts login. initAd may run before
 * the SDK is ready: adsRequested lets the init success callback replay it on the UI thread. The
 * show methods check flags, intervals and the loaded ad objects, and load results arrive in
 * listener objects constructed with this instance.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.jallerel.xiaomi.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class XiaomiAds extends CommonSdk {

    /**
     * Preference key holding an install timestamp in milliseconds, read by setOnDayOldUser; a
     * missing key reads as 0, so the elapsed time is huge and the user counts as old.
     */
    public static final String KEY_INSTALL_TIME = "installTime";

    /**
     * Set only by the SDK init success callback. Because it is static, every instance in the
     * process sees it; it gates initSdk, initAd and both banner loaders.
     */
    public static volatile boolean adInited;
    /**
     * Blocks a second SDK init while one is pending; it is cleared on both success and failure, so
     * a failed init can be started again.
     */
    private volatile boolean sdkInitializing = false;
    /**
     * Records that initAd was called before the SDK was ready, so the init success callback can
     * run initAd again.
     */
    private volatile boolean adsRequested = false;

    /**
     * When null or empty, loadInterLand falls back to interId.
     */
    String interLandId;//横屏插屏

    /**
     * When null or empty, loadRewardVideoLand falls back to rewardId.
     */
    String rewardLandId;//横屏激励视频

    private BannerAd mBannerAd;
    /**
     * Set in init from the window size (width greater than height) and never updated; it picks the
     * banner and feed layouts and is the orientation fallback before an activity exists.
     */
    boolean isHorizon;
    /**
     * The classic banner currently shown; both banner loaders destroy and clear it before
     * requesting a new one.
     */
    private MMBannerAd mNewBannerAd;

    /**
     * Portrait and landscape interstitials; the show paths display one only when it is non-null,
     * otherwise they may request a reload.
     */
    MMFullScreenInterstitialAd mInterstitialAd;
    MMFullScreenInterstitialAd mInterstitialAdLand;
    MMRewardVideoAd mRewardVideoAd;
    MMRewardVideoAd mRewardVideoAdLand;

    public static String splashId;
    String appName;
    String appId;
    String bannerId, interId, rewardId;
    /**
     * Ready flags are what the show methods return; the LoadFail flags make the next show request
     * a reload instead of showing.
     */
    boolean isInterAdReady = false;
    boolean isInterAdLoadFail = false;
    boolean isInterLandReady = false;
    boolean isInterLandLoadFail = false;

    boolean isVideoAdReady = false;//激励视频是否可用
    /**
     * When set, the next failed show clears it and requests one new load, so repeated taps do not
     * queue extra loads until another failure sets it again.
     */
    boolean isVideoAdLoadFail = false;
    boolean isVideoLandReady = false;//激励视频是否可用
    boolean isVideoLandLoadFail = false;

    //0为原生banner，1为传统banner
    String bannerType = "1";

    //0为传统插屏，1为原生插屏
    String interType = "0";

    //多久之后老用户
    int default_old_time = 30;//30分钟


    /**
     * Display density captured in init; used for the negative top margin of a top-aligned
     * landscape classic banner.
     */
    float density;
    RelativeLayout.LayoutParams bannerParams, closeParam, nativeParam, feedInterParam;
    /**
     * Height-capped container shared by the classic and template banners; the cap is 90dp, or
     * 110dp when highBanner is set.
     */
    MaxRelativeLayout bannerView;
    /**
     * Full-screen view in mFeedContainer; the close button of the template interstitial hides it
     * again.
     */
    ImageView maskView;
    MaxRelativeLayout nativeView;
    MaxRelativeLayout nativeInterView;
    ImageView btnNativeInterClose, btnNativeClose;
    /**
     * Screen size in dp and the banner size in dp; the banner sizes go into the ad config as
     * viewWidth and viewHeight.
     */
    int screenWidthDp, screenHeightDp;
    int bannerViewWidthDp, bannerViewHeightDp;
    /**
     * Holds the mask and the native-interstitial container; it is added to the content after
     * mContainer, so it is drawn above it.
     */
    RelativeLayout mFeedContainer;
    int current_banner_index = 0;
    /**
     * hideNativeAd reloads the native ad only while this is true.
     */
    boolean showNative = false;

    /**
     * Makes a portrait classic banner a fixed 80dp tall instead of wrapping its content; init
     * reads it, so it must be set before init runs.
     */
    boolean lowBanner = false;
    public void setLowBanner() {
        lowBanner = true;
    }

    /**
     * Any interval already applied from the remote config is overwritten with 30 seconds, so the
     * order of this call and the config fetch matters.
     */
    public void setIsOldUser() {
        isOldUser = true;
        INTER_TIME = 30;//老用户间隔改为30秒
    }


    /**
     * Read when the landscape load runs, so it must be set before initAd to take effect on the
     * first load.
     */
    public void setInterLandId(String landId) {
        interLandId = landId;
    }

    public void setRewardLandId(String landId) {
        rewardLandId = landId;
    }

    /**
     * Reads the live configuration, so a rotation after init is reflected here, unlike isHorizon,
     * which is fixed when init runs.
     */
    boolean isCurrentLandscape() {
        if (mActivity == null) return isHorizon;
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only reads the timestamp and never writes it. Example: default_old_time 30 gives 30*60*1000
     * = 1,800,000 ms; an install 40 minutes ago gives a delta of 2,400,000, so the user becomes
     * old.
     */
    public void setOnDayOldUser() {
        long preTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        long delta = System.currentTimeMillis() - preTime;

        if (delta >= default_old_time * 60 * 1000) {
            setIsOldUser();
        }
    }

    //是否是老用户
    boolean isOldUser = false;
    public boolean isOldUser() {
        return isOldUser;
    }

    /**
     * The vivo, oppo and qq channels go through RateToOther with that store's package; xiaomi
     * opens the store's detail activity by its explicit class; any other channel uses the generic
     * rate().
     */
    public void rateDirect() {
        if (channel.equals("vivo")) {
            RateToOther(PACKAGE_NAME, "com.bbk.appstore");
        } else if (channel.equals("oppo")) {
            RateToOther(PACKAGE_NAME, "com.oppo.market");
        } else if (channel.equals("xiaomi")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
            mActivity.startActivity(intent);
        } else if (channel.equals("qq")) {
            RateToOther(PACKAGE_NAME, "com.tencent.android.qqdownloader");
        } else {
            rate();
        }
    }

    @Override
    public void rate() {
        // The generic market URI lets any installed market app handle it; if none can, the toast
        // says the market cannot be opened, and with no activity nothing happens.
        Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (mActivity != null)
                mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "无法启动应用市场 !", Toast.LENGTH_SHORT).show();
        }
    }

    void RateToOther(String pkgName, String marketPackageName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits resolution to the named store, so if that store is not installed
        // startActivity throws and the user is asked to install it.
        intent.setPackage(marketPackageName);

        if (mActivity != null) {
            try {
                mActivity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mActivity, "请先安装应用商店 !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //构造方法初始化
    public XiaomiAds(Application application, String[] ids, InitCallBack initCallBack) {
        // Runs the base constructor first; initCallBack may be null when the two-argument
        // constructor is used.
        super(application, "xiaomiAd");
        this.initCallBack = initCallBack;
        appName = application.getString(R.string.app_name);
        preInitUmeng();

        ApplicationInfo applicationInfo = null;
        try {
            // The metadata value keeps only the text after the first underscore, so "prefix_12345"
            // gives "12345"; with no underscore, indexOf gives -1 and the whole string is kept.
            applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData!=null){
                appId = applicationInfo.metaData.getString("miGameAppId");
                appId = appId.substring(appId.indexOf("_")+1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without privacy consent the SDK is not started in the constructor.
        if (getPrivacy()) {
            initSdk();
        }

        // ids layout: [0] splash, [1] banner, [2] interstitial, [3] reward, optional [4] native
        // banner and optional [5] native interstitial; at least four entries are required.
        splashId = ids[0];
        // An "h-" marker keeps the text after the first '-' as the id and sets highBanner, which
        // raises the banner height cap; for example "h-abc" gives "abc".
        if (ids[1].contains("h-")) {
            highBanner = true;
            bannerId = ids[1].substring(ids[1].indexOf("-")+1);
        } else {
            bannerId = ids[1];
        }
        interId = ids[2];
        rewardId = ids[3];
        if (ids.length>4) {
            if (ids[4].contains("h-")) {
                highBanner = true;
                nativeBannerId = ids[4].substring(ids[4].indexOf("-")+1);
            } else {
                nativeBannerId = ids[4];
            }
        }
        if (ids.length>5) {
            nativeInterId = ids[5];
        }

        registerLifecycleCallback(30);
    }
    public XiaomiAds(Application application, String[] ids) {
        this(application, ids, null);
    }

    @Override
    public synchronized void initSdk() {
        // Together with synchronized, these flags make repeat calls no-ops while an init is
        // pending or after it has succeeded.
        if (adInited || sdkInitializing) return;

        sdkInitializing = true;
        initUmeng();

        // The init is asynchronous; only the success callback sets adInited, and ad loads wait on
        // that flag.
        MiMoNewSdk.init(application, appId, appName, new MIMOAdSdkConfig.Builder().setDebug(false).build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                adInited = true;
                sdkInitializing = false;
                // If no activity is attached yet, initAd is not replayed here, and it has to be
                // called again after init.
                if (adsRequested && mActivity != null) {
                    mActivity.runOnUiThread(() -> initAd());
                }
                log("xiaomiAd init success");
            }

            @Override
            public void onFailed(int code) {
                sdkInitializing = false;
                log("xiaomiAd init fail:" + code);
            }
        });
        // 获取参数
        new Thread(() -> {
            JSONObject json;
            try {
                // Reads the whole response line by line and joins it without newlines. The URL can
                // be overridden with the system property tank.configUrl. Any network or parse
                // error ends the thread, and all fields keep their current values.
                StringBuffer tempStr = new StringBuffer();
                String query_url = System.getProperty("tank.configUrl", "http://203.0.113.50/app/china2.json");
                URL url = new URL(query_url);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        tempStr.append(str);
                    }
                }
                json = new JSONObject(tempStr.toString()); //转化为JSONOjbect
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Every key is prefixed with PACKAGE_NAME+versionCode; for example, package
                // com.example.game with versionCode 12 reads "com.example.game12_banner". Each key
                // has its own try, so a missing key leaves only that field unchanged.
                adOpen = json
                        .getString(PACKAGE_NAME+versionCode)
                        .equals("1");
            } catch (Exception e) {
            }
            try {
                bannerId = json
                        .getString(PACKAGE_NAME+versionCode+"_bannerId");
                log("bannerId:"+bannerId);
            }catch (Exception e) {
                log(PACKAGE_NAME+versionCode+"_bannerId-->error");
            }
            try {
                String param = json
                        .getString(PACKAGE_NAME+versionCode+"_banner");
                // "-1" turns the banner off; any other value becomes bannerType ("0" template, "2"
                // mixed, others classic). Layouts are chosen in init, so a value that arrives
                // later affects only later loads.
                bannerOpen = !param.equals("-1");
                log("param:"+param+"-->"+bannerOpen);
                bannerType = param;
            }catch (Exception e) {
                log(PACKAGE_NAME+versionCode+"_banner-->error");
            }

            try {
                // Interstitial mode: "-1" disables interstitials, "1" uses the template
                // interstitial, "2" fills interval gaps with the native ad, and any other value
                // uses the classic full-screen ad.
                interType = json
                        .getString(PACKAGE_NAME+versionCode+"_inter");
            }catch (Exception e) {
            }

            try {
                showRestartInter = json
                        .getString(PACKAGE_NAME+versionCode+"_rinter")
                        .equals("1");
            } catch (Exception e) {
            }
            try {
                // Interval in seconds; a non-numeric value throws and leaves the previous interval
                // in place.
                INTER_TIME = Integer.parseInt(json
                        .getString(PACKAGE_NAME+versionCode+"_intime"));
            } catch (Exception e) {
            }

            try {
                commentOpen = json
                        .getString(PACKAGE_NAME+versionCode+"_comment")
                        .equals("1");
            } catch (Exception e) {
            }
        }).start();
    }

    /**
     * Banner container visibility saved before a native ad hides the banner; the close paths
     * restore it unless it was GONE.
     */
    int banner_container_status = View.VISIBLE;
    RelativeLayout mBannerContainer;
    @Override
    public void init(Activity activity, RelativeLayout mBanner) {
        // mActivity is used from here on, so this call must stay first.
        super.init(activity, mBanner);
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        density = dm.density;
        // Orientation is decided once, from the window size at this moment.
        isHorizon = size.x > size.y;

        mBannerContainer = mBanner;
        mBannerContainer.setVisibility(View.INVISIBLE);

        bannerView = new MaxRelativeLayout(mActivity);
        nativeView = new MaxRelativeLayout(mActivity);
        nativeInterView = new MaxRelativeLayout(mActivity);
        RelativeLayout mContainer = new RelativeLayout(mActivity);
        mFeedContainer = new RelativeLayout(mActivity);

        // Both layers reuse the banner's layout params; the second one added draws on top.
        mActivity.addContentView(mContainer, mBanner.getLayoutParams());
        mActivity.addContentView(mFeedContainer, mBanner.getLayoutParams());

        maskView = new ImageView(mActivity);
        maskView.setBackgroundResource(R.color.bg_loading);
        maskView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFeedContainer.addView(maskView, maskParams);

        // Landscape: half the screen width and wrapped height; portrait: wrapped width and half
        // the screen height. For example, a 2400x1080 landscape window gives a width of 1200px.
        feedInterParam = new RelativeLayout.LayoutParams(isHorizon?(int)(size.x*0.5f):ViewGroup.LayoutParams.WRAP_CONTENT, isHorizon?
                ViewGroup.LayoutParams.WRAP_CONTENT:(int)(size.y*0.5f));
        feedInterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedInterParam.addRule(RelativeLayout.CENTER_VERTICAL);
        feedInterParam.bottomMargin = dp2px(mActivity, 20);
        feedInterParam.topMargin = dp2px(mActivity, 20);
        feedInterParam.leftMargin = dp2px(mActivity, 20);
        feedInterParam.rightMargin = dp2px(mActivity, 20);
        nativeInterView.setBackgroundColor(Color.WHITE);
        nativeInterView.setMaxHeight((int) (size.y*0.5f));
        mFeedContainer.addView(nativeInterView, feedInterParam);

        btnNativeInterClose = new ImageView(mActivity);
        btnNativeInterClose.setImageResource(R.drawable.close);
        btnNativeInterClose.setAlpha(0.5f);
        closeParam = new RelativeLayout.LayoutParams(dp2px(mActivity, 20),
                dp2px(mActivity, 20));
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.topMargin = dp2px(mActivity, 8);
        closeParam.rightMargin = dp2px(mActivity, 8);
        // Closing clears the shown template ad, hides the mask, preloads the next template
        // interstitial and brings the banner back.
        btnNativeInterClose.setOnClickListener((view) -> {
            isInterShowed = false;
            templateAd = null;
            nativeInterView.removeAllViews();
            maskView.setVisibility(View.GONE);
            loadNativeInter();
            if (banner_container_status != View.GONE) {
                mBannerContainer.setVisibility(banner_container_status);
            }
        });

        btnNativeClose = new ImageView(mActivity);
        btnNativeClose.setImageResource(R.drawable.close);
        btnNativeClose.setAlpha(0.5f);
        btnNativeClose.setOnClickListener((view) -> {
            hideNativeAd();
        });


        // Example: density 3 gives 270px, or 330px for a high banner.
        int maxHeight = (int) ((highBanner?110:90)*dm.density);
        bannerView.setMaxHeight(maxHeight);

        // In landscape the banner is 55dp tall with a fixed aspect: at density 2 the height is
        // 110px and the width is 737px for a template banner (6.7x) or 704px for a classic one
        // (6.4x).
        if (useNativeBanner()) {
            if (isHorizon) {
                int height = (int) (dm.density*55);
                int width = (int) (height*6.7f);
                bannerParams = new RelativeLayout.LayoutParams(width, height);
            } else {
                bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (isHorizon) {
                int height = (int) (dm.density*55);
                int width = (int) (height*6.4f);
                bannerParams = new RelativeLayout.LayoutParams(width, height);
            } else {
                if (lowBanner) {
                    int height = (int) (dm.density*80);
                    bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        // Example: 1080px at density 2.75 gives 392dp, so a portrait classic banner asks for
        // ceil(392/6.4) = ceil(61.25) = 62dp unless lowBanner forces 80.
        screenWidthDp = (int) (size.x/dm.density);
        screenHeightDp = (int) (size.y/dm.density);
        if (isHorizon) {
            bannerViewHeightDp = 55;
            bannerViewWidthDp = 352;
        } else {
            bannerViewHeightDp = lowBanner?80:(int)Math.ceil(screenWidthDp/6.4f);
            bannerViewWidthDp = screenWidthDp;
        }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // addBanner changes bannerParams, so it must run before the view is added with them.
        addBanner(isBannerBottom);
        mBannerContainer.addView(bannerView, bannerParams);

        nativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nativeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nativeParam.bottomMargin = dp2px(mActivity, 20);
        nativeParam.leftMargin = dp2px(mActivity, 20);
        nativeParam.rightMargin = dp2px(mActivity, 20);
        nativeView.setBackgroundColor(Color.WHITE);
        // The native ad sits bottom-center, 20dp from the edges, capped at one third of the screen
        // height.
        nativeView.setMaxHeight((int) (size.y*0.33f));

        mContainer.addView(nativeView, nativeParam);

        //开启硬件加速
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Login runs last; any login failure ends the game.
        login();
    }

    public void showRestartInter() {
        // Defaults to true; the remote "_rinter" key can turn it off.
        if (showRestartInter) {
            showInterAd();
        }
    }


    boolean showRestartInter = true;

    /**
     * Adds 0.5 before truncating to round: 7dp at density 1.5 gives 10.5+0.5 = 11px.
     */
    public static int dp2px(Context context, float dpVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    void login() {
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only code 0 marks the user signed in; every other code shows a toast and exits
                // the game.
                switch (code) {
                    case 0:
                        isSignIn = true;
                        log("登录成功！");
                        break;
                    case -102:
                        loginFail("登录失败，请重新登录！");
                        log("MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL");
                        break;
                    case -18006:
                        loginFail("登录失败，请重新登录！");
                        log("MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
                        break;
                    case -12:
                        loginFail("登录取消，请重新登录！");
                        log("MI_XIAOMI_PAYMENT_ERROR_CANCEL");
                        break;
                    default:
                        loginFail("登录失败，请重新登录！");
                        log("other");
                        break;
                }
            }
        });
    }

    void loginFail(String msg) {
        // The toast is posted with runOnUiThread, so it works whatever thread the callback uses;
        // exitGame then runs immediately on the calling thread.
        mActivity.runOnUiThread(()-> Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show());
        exitGame();
    }

    @Override
    public void initAd() {
        // Set before the readiness check so a call made too early is replayed by the init success
        // callback; hasInit then limits the load sequence to one run.
        adsRequested = true;
        if (!adInited) return;
        if (hasInit) return;
        hasInit = true;

        // Enables the in-game exit dialog in esc().
        canShowDialog = true;

        initBanner();
        loadNativeAd();
        loadInter();
        loadInterLand();
        loadRewardVideo();
        loadRewardVideoLand();
    }

    boolean removeBanner = false;
    void loadBanner() {
        // Banner work must run on the main thread, so a call from another thread reposts itself
        // there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {  //不在主线程
            mActivity.runOnUiThread(()->{
                loadBanner();
            });
            return;
        }

        // No load while the activity is going away, before the SDK is ready, or during the
        // 45-second pause after the user dismisses the banner.
        if (mActivity.isFinishing() || mActivity.isDestroyed() || !adInited || removeBanner){
            return;
        }
        if (!bannerOpen) return;
        bannerView.setVisibility(View.VISIBLE);

        // On the UI thread runOnUiThread runs at once, so the old banner is removed and destroyed
        // before the new load starts.
        mActivity.runOnUiThread(()->{
            bannerView.removeAllViews();
            if (mNewBannerAd != null) {
                mNewBannerAd.destroy();
                mNewBannerAd = null;
            }
        });
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.viewWidth = bannerViewWidthDp;
        adConfig.viewHeight = bannerViewHeightDp;
        adConfig.setBannerContainer(bannerView);  //设置指定渲染的容器
        adConfig.setBannerActivity(mActivity);  //Banner广告传入必要参数
        final MMAdBanner mmAdBanner = new MMAdBanner(mActivity, bannerId);
        mmAdBanner.onCreate();
        mmAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> adList) {
                // Only the first ad in the list is shown; an empty result or a load error leaves
                // the banner unchanged.
                if (adList != null && adList.size() > 0) {
                    MMBannerAd ad = adList.get(0);
                    mNewBannerAd = ad;
                    ad.show(new MMBannerAd.AdBannerActionListener() {
                        @Override
                        public void onAdDismissed() {
                            // Dismissal blocks banner reloads and repositioning for 45 seconds,
                            // then reloads unless the app is paused; if it is paused, onResume
                            // reloads it because bannerView is GONE.
                            removeBanner = true;
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    removeBanner = false;
                                    log("banner Open again");
                                    if (!isPause) loadBanner();
                                }
                            }, 45000);
                            bannerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdShow() {
                            bannerView.setBackgroundColor(Color.WHITE);
                            log( "banner ad show");
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdRenderFail(int code, String msg) {
                            // A failed render clears the white background so no empty bar stays
                            // visible.
                            bannerView.setBackgroundColor(Color.TRANSPARENT);
                            log( "banner ad render fail:"+code+" msg:"+msg);
                        }
                    });
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
            }
        });
    }


    void initBanner() {
        // Template mode reloads every 35 seconds after a 100 ms delay, and mixed mode does the
        // same with its own task; classic mode loads once and reloads only after a dismissal or in
        // onResume.
        mActivity.runOnUiThread(()->{
            if (useNativeBanner()) {
                new Timer().schedule(new NativeBannerReloadTask(this), 100, 35000);
            } else if (useMixBanner()){
                new Timer().schedule(new MixBannerReloadTask(this), 100, 35000);

            } else {
                loadBanner();
            }
        });
    }
    boolean highBanner = false;
    boolean useNativeBanner() {
        // Template banners need both type "0" and a native banner id; without the id the classic
        // banner is used.
        return bannerType.equals("0")&&!TextUtils.isEmpty(nativeBannerId);
    }
    boolean useMixBanner() {
        return bannerType.equals("2")&&!TextUtils.isEmpty(nativeBannerId);
    }

    /**
     * Moving the banner swaps the parent-edge rule. A top-aligned classic banner in landscape gets
     * a negative top margin of 11dp, for example -22px at density 2.
     */
    void addBanner(boolean isBannerBottom) {
        if (isBannerBottom) {
            bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        } else {
            bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            if (!useNativeBanner() && isHorizon) {
                bannerParams.topMargin = (int) (density*-11f);
            }
        }
    }

    @Override
    public void changeBannerPosition(boolean isBannerBottom) {
        mActivity.runOnUiThread(()->{
            // While the banner is blocked after a dismissal, only the requested position is
            // stored, and it is applied on the next move.
            if (!removeBanner) {
                mBannerContainer.removeAllViews();
                addBanner(isBannerBottom);
                mBannerContainer.addView(bannerView, bannerParams);
            }
            this.isBannerBottom = isBannerBottom;
        });
    }


    void loadInter(){
        mActivity.runOnUiThread(()->{
            // Template mode needs both interType "1" and a native interstitial id; otherwise the
            // classic full-screen interstitial is loaded.
            if (interType.equals("1")&&!TextUtils.isEmpty(nativeInterId)) {
                //使用原生插屏
                loadNativeInter();
            } else {
                MMAdConfig adConfig = new MMAdConfig();
                adConfig.supportDeeplink = true;
                adConfig.setInsertActivity(mActivity);
                MMAdFullScreenInterstitial mmAdFullScreenInterstitial = new MMAdFullScreenInterstitial(mActivity, interId);
                mmAdFullScreenInterstitial.onCreate();
                mmAdFullScreenInterstitial.load(adConfig, new InterstitialLoadListener(this));
            }
        });
    }

    void loadInterLand(){
        // Template mode has no separate landscape ad, so nothing is loaded.
        if (interType.equals("1")&&!TextUtils.isEmpty(nativeInterId))   return;
        mActivity.runOnUiThread(()->{
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.setInsertActivity(mActivity);
            String posId = TextUtils.isEmpty(interLandId)?interId:interLandId;
            MMAdFullScreenInterstitial mmAdFullScreenInterstitial = new MMAdFullScreenInterstitial(mActivity, posId);
            mmAdFullScreenInterstitial.onCreate();
            mmAdFullScreenInterstitial.load(adConfig, new InterstitialLandLoadListener(this));
        });
    }


    /**
     * An explicit positive width in px is used as given; otherwise the screen width minus the side
     * margins is used. Example: WRAP_CONTENT, 1080px, 55px margins on each side and density 2.75
     * give 970/2.75 = 352dp. The container must already have layout params, and the result is
     * never below 1.
     */
    private int templateWidthDp(ViewGroup container) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        int widthPxForSpec;
        if (lp.width > 0) {
            widthPxForSpec = lp.width;
        }else {
            widthPxForSpec = mActivity.getResources().getDisplayMetrics().widthPixels;
        }
        if (lp.width <= 0 && lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            widthPxForSpec -= mp.leftMargin + mp.rightMargin;
        }
        return Math.max(1, (int) (widthPxForSpec / (float) mActivity.getResources().getDisplayMetrics().density));
    }
    MMTemplateAd templateAd;
    final void loadNativeInter(){
        MMAdConfig templateConfig = new MMAdConfig();
        // viewHeight 0 leaves the height to the template; the loaded ad is kept in templateAd
        // until shown and closed.
        templateConfig.viewHeight = 0;
        templateConfig.viewWidth = templateWidthDp(nativeInterView);
        templateConfig.setTemplateContainer(nativeInterView);
        MMAdTemplate mmAdTemplate = new MMAdTemplate(mActivity, nativeInterId);
        mmAdTemplate.onCreate();
        mmAdTemplate.load(templateConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if(list != null && list.size() > 0 ){
                    templateAd = list.get(0);
                    isInterAdLoadFail = false;
                } else {
                    // An empty result leaves isInterAdLoadFail unchanged, so a later show neither
                    // reloads nor has an ad to show.
                    log( "tempInter 加载广告失败，无广告填充");
                }
            }

            @Override
            public void onTemplateAdLoadError(final MMAdError error) {
                isInterAdLoadFail = true;
                log( "tempInter--加载广告失败, "+error.toString());
            }
        });
    }

    private boolean closeInter() {
        return interType.equals("-1");
    }


    private void showNativeInter(){
        // Nothing happens without an id or a loaded template ad.
        if (TextUtils.isEmpty(nativeInterId) || templateAd == null) return;
        mActivity.runOnUiThread(()->{
            templateAd.showAd(new NativeInterstitialInteractionListener(this));
        });
    }

    boolean nativeAdLoadFail = false;
    MMTemplateAd nativeAd = null;
    private void loadNativeAd(){
        // Loads only in fill-gap mode and uses the native interstitial id; the result is kept in
        // nativeAd.
        if (!fillGapWithNativeAd()||TextUtils.isEmpty(nativeInterId))
            return;
        MMAdConfig templateConfig = new MMAdConfig();
        templateConfig.viewHeight = 0;
        templateConfig.viewWidth = templateWidthDp(nativeView);
        templateConfig.setTemplateContainer(nativeView);
        MMAdTemplate mmAdTemplate = new MMAdTemplate(mActivity, nativeInterId);
        mmAdTemplate.onCreate();
        mmAdTemplate.load(templateConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if(list != null && list.size() > 0 ){
                    nativeAdLoadFail = false;
                    nativeAd = list.get(0);
                } else {
                    nativeAdLoadFail = true;
                    Log.e(TAG, "nativeAd 加载广告失败，无广告填充");
                }
            }

            @Override
            public void onTemplateAdLoadError(final MMAdError error) {
                nativeAdLoadFail = true;
                Log.e(TAG, "tempInter--加载广告失败, "+error.toString());
            }
        });
    }

    /**
     * Minimum seconds between interstitials, compared with the base's last interstitial time.
     */
    int INTER_TIME = 30;
    public void showNativeAd() {
        // After a failure, a call only starts a new load and shows nothing.
        if (nativeAdLoadFail) {
            loadNativeAd();
            return;
        }
        // In fill-gap mode this check never blocks; otherwise, with INTER_TIME 30 and the last
        // interstitial 10 s ago, 10,000 < 30,000 and the call returns.
        if ((System.currentTimeMillis()-getInterLastTime())<INTER_TIME * 1000 && !fillGapWithNativeAd()) {
            return;
        }
        if (nativeAd == null)    return;
        mActivity.runOnUiThread(()->{
            // Saves the banner visibility before hiding it so hideNativeAd can restore it.
            banner_container_status = mBannerContainer.getVisibility();
            mBannerContainer.setVisibility(View.GONE);
            nativeAd.showAd(new NativeAdInteractionListener(this));
        });
    }

    String nativeBannerId, nativeInterId;
    boolean isPause = false;

    /**
     * Works like loadBanner, but with a template ad and no bannerOpen check; after a dismissal it
     * only lifts the 45-second block and does not reload itself.
     */
    public void loadNativeBannerAd(){
        if (Looper.myLooper() != Looper.getMainLooper()) {  //不在主线程
            mActivity.runOnUiThread(()->{
                loadNativeBannerAd();
            });
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()||!adInited || removeBanner){
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.viewWidth = bannerViewWidthDp;
        adConfig.viewHeight = bannerViewHeightDp;
        mActivity.runOnUiThread(()->{
            bannerView.removeAllViews();
            if (mNewBannerAd != null) {
                mNewBannerAd.destroy();
                mNewBannerAd = null;
            }
        });
        adConfig.setTemplateContainer(bannerView);
        MMAdTemplate mmAdTemplate = new MMAdTemplate(mActivity, nativeBannerId);
        mmAdTemplate.onCreate();
        mmAdTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if(list != null && list.size() > 0 ){
                    list.get(0).showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                        @Override
                        public void onError(MMAdError error) {
                            Log.e(TAG, "nativeBanner error:"+error.toString());
                        }

                        @Override
                        public void onAdShow() {
                            bannerView.setBackgroundColor(Color.WHITE);
                            Log.e(TAG, "nativeBanner show");
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdDismissed() {
                            removeBanner = true;
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    removeBanner = false;
                                    Log.e(TAG, "nativeBanner Open again");
                                }
                            }, 45000);
                        }
                    });
                } else {
                    Log.e(TAG, "加载广告失败，无广告填充" );
                }
            }

            @Override
            public void onTemplateAdLoadError(final MMAdError error) {
                Log.e(TAG, "加载广告失败, "+error.toString());
            }
        });
    }

    public void hideNativeAd() {
        // Preloads the next native ad only when showNative is set; the container is always emptied
        // and the banner restored unless it was GONE.
        if (showNative) {
            showNative = false;
            loadNativeAd();
        }
        isInterShowed = false;
        mActivity.runOnUiThread(()->{
            nativeView.removeAllViews();
            if (banner_container_status != View.GONE) {
                mBannerContainer.setVisibility(banner_container_status);
            }
        });
    }

    boolean fillGapWithNativeAd() {
        return interType.equals("2");
    }
    /**
     * loadNativeAd checks this mode when initAd runs, so set it before then; the remote "_inter"
     * value can override it.
     */
    public void setFillGapWithNativeAd() {
        interType = "2";
    }
    public void setNativeBanner() {
        bannerType = "0";
    }

    @Override
    public boolean showInterAd() {
        // Uses the live orientation to choose the portrait or landscape ad.
        return showInterAd(isCurrentLandscape());
    }

    public boolean showInterAd(boolean isLandscape) {
        // Checks run in order: disabled, already showing, interval, template mode, then
        // orientation. Inside the interval, fill-gap mode shows the native ad instead and the call
        // still returns false.
        if (closeInter()) return false;
        if (isInterShowed) return false;
        long delta = System.currentTimeMillis()-getInterLastTime();
        if (delta<INTER_TIME*1000) {
            if (fillGapWithNativeAd()) {
                showNativeAd();
            }
            return false;
        }
        if (interType.equals("1")&&!TextUtils.isEmpty(nativeInterId)) {
            // Readiness is read before the show or reload, so the return value reflects the state
            // at call time.
            boolean ready = !isInterAdLoadFail && templateAd != null;
            if (isInterAdLoadFail) {
                loadNativeInter();
            } else {
                showNativeInter();
            }
            return ready;
        }
        if (isLandscape)    return showInterLand();
        if (mInterstitialAd == null) {
            if (isInterAdLoadFail) {
                loadInter();
            }
            if (fillGapWithNativeAd()) {
                showNativeAd();
            }
            return false;
        }
        // The listener is set again before every show, and the show is posted to the UI thread;
        // the return value is the ready flag at call time, not the result of the show.
        mActivity.runOnUiThread(()->{
            mInterstitialAd.setInteractionListener(new InterstitialInteractionListener(this));
            mInterstitialAd.showAd(mActivity);
        });
        return isInterAdReady;
    }
    private boolean showInterLand() {
        // Without a landscape ad, a reload is requested only after a recorded failure, and
        // fill-gap mode shows the native ad instead.
        if (mInterstitialAdLand == null) {
            if (isInterLandLoadFail) {
                loadInterLand();
            }
            if (fillGapWithNativeAd()) {
                showNativeAd();
            }
            return false;
        }
        mActivity.runOnUiThread(()->{
            mInterstitialAdLand.setInteractionListener(new InterstitialLandInteractionListener(this));
            mInterstitialAdLand.showAd(mActivity);
        });
        return isInterLandReady;
    }

    void loadRewardVideo(){
        mActivity.runOnUiThread(()-> {
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.setRewardVideoActivity(mActivity);
            // Each load builds a new loader; the result reaches the listener constructed with this
            // instance.
            MMAdRewardVideo mmAdRewardVideo = new MMAdRewardVideo(mActivity, rewardId);
            mmAdRewardVideo.onCreate();
            mmAdRewardVideo.load(adConfig, new RewardVideoLoadListener(this));
        });
    }
    void loadRewardVideoLand(){
        mActivity.runOnUiThread(()-> {
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.setRewardVideoActivity(mActivity);
            // Without a landscape reward id, the portrait reward slot is loaded.
            String posId = TextUtils.isEmpty(rewardLandId)?rewardId:rewardLandId;
            MMAdRewardVideo mmAdRewardVideo = new MMAdRewardVideo(mActivity, posId);
            mmAdRewardVideo.onCreate();
            mmAdRewardVideo.load(adConfig, new RewardVideoLandLoadListener(this));
        });
    }

    @Override
    public boolean showRewardAd() {
        return showRewardAd(isCurrentLandscape());
    }
    public boolean showRewardAd(boolean isLandscape) {
        if (isLandscape)    return showRewardLand();
        return showRewardPortrait();
    }
    private boolean showRewardPortrait() {
        boolean isGoodReward = mRewardVideoAd!=null;
        // With ads off, returns true without showing anything.
        if (!isAdOpen()) {//关闭激励视频
            return true;
        }
        mActivity.runOnUiThread(()->{
            // isGoodReward was read before posting, so the show uses the state at call time; when
            // it is false, a toast is shown and at most one reload is queued.
            if (isGoodReward) {
                mRewardVideoAd.setInteractionListener(new RewardVideoInteractionListener(this));
                mRewardVideoAd.showAd(mActivity);
            }
            else {
                if (isVideoAdLoadFail) {
                    isVideoAdLoadFail = false;
                    loadRewardVideo();
                }
                Toast.makeText(mActivity, "视频还没加载好，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        });
        return isGoodReward;
    }

    private boolean showRewardLand() {
        // Same flow as the portrait path, with the landscape ad and flags.
        boolean isGoodReward = mRewardVideoAdLand!=null;
        if (!isAdOpen()) {//关闭激励视频
            return true;
        }
        mActivity.runOnUiThread(()->{
            if (isGoodReward) {
                mRewardVideoAdLand.setInteractionListener(new RewardVideoLandInteractionListener(this));
                mRewardVideoAdLand.showAd(mActivity);
            }
            else {
                if (isVideoLandLoadFail) {
                    isVideoLandLoadFail = false;
                    loadRewardVideoLand();
                }
                Toast.makeText(mActivity, "视频还没加载好，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        });
        return isGoodReward;
    }
    private void removeRewardLand() {
        // After clearing, the landscape show path reports not ready until a new load stores an ad.
        mRewardVideoAdLand = null;
        isVideoLandReady = false;
    }

    private void removeReward() {
        mRewardVideoAd = null;
        isVideoAdReady = false;
    }

    //是否开启游戏内退出界面
    boolean canShowDialog = false;
    @Override
    public void esc() {
        // Stays disabled until initAd has run.
        if (!canShowDialog) {
            return;
        }
        MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // 10001: 确认退出
                if (code == 10001) {
                    exitGame();
                }
            }
        });
    }

    void exitGame() {
        // The base exit hook runs before the process is torn down.
        onUmengExit(mActivity);
        exitGameProcess(mActivity);
    }

    public static void exitGameProcess(Context context) {
        try {
            // Finishes the activity, kills every process whose name equals the package name, skips
            // pid 0, then exits the VM; any exception is swallowed.
            List<Integer> list = getGameProcessId(context);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            for (Integer i : list) {
                if (i != 0) {
                    Process.killProcess(i);
                }
            }
            System.exit(0);
        } catch (Exception e) {
        }
    }

    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> processIdList = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> it = getRunningAppProcessInfos(context);
        if (it != null) {
            String packageName = context.getPackageName();

            while(it.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = it.next();
                // Only exact name matches count, so processes named "package:suffix" are not
                // included.
                if (appProcess.processName.equals(packageName)) {
                    processIdList.add(appProcess.pid);
                }
            }
        }

        return processIdList;
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // Returns null for a null or empty list, and the caller then kills nothing.
        if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
            return runningAppProcesses.iterator();
        } else {
            return null;
        }
    }

    public static void showPermissionDialog(Context context, String deniedPermission) {
        // The dialog's callback opens the permission settings screen.
        new KingExitDialog(context, deniedPermission, () -> showPermissionSetting(context)).show();
    }
    public static void showPermissionSetting(Context context) {
        // Chooses a vendor permission screen from the device brand; a null brand, an unknown brand
        // or any exception falls back to the standard app-details page.
        String phoneModel = Build.BRAND;
        if (phoneModel == null) {
            gotoPackageDetailSetting(context);
            return;
        }
        try {
            if (phoneModel.toLowerCase().contains("redmi")|| phoneModel.toLowerCase().contains("xiaomi")) {
                //小米手机
                Intent settings = new Intent("miui.intent.action.APP_PERM_EDITOR");
                settings.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                settings.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(settings);

            } else  if (phoneModel.toLowerCase().contains("vivo")) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", context.getPackageName());
                context.startActivity(intent);
            } else if (phoneModel.toLowerCase().contains("huawei")|| phoneModel.toLowerCase().contains("honor")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                context.startActivity(intent);
            } else {
                gotoPackageDetailSetting(context);
            }


        } catch (Exception e) {
            gotoPackageDetailSetting(context);
        }
    }
    public static void gotoPackageDetailSetting(Context context) {
        // Opens the system app-details screen for this package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }


    @Override
    public void onResume() {
        isPause = false;
        super.onResume();
        // load a failed ad
        if (hasInit && bannerView!=null && bannerView.getVisibility() == View.GONE && !removeBanner && !useNativeBanner() && !useMixBanner()) {
            loadBanner();
        }
    }

    @Override
    public void onPause() {
        // The banner dismissal timer reads this flag before it reloads.
        isPause = true;
        super.onPause();
    }

    void onUmengExit() {
        onUmengExit(mActivity);
    }

    @Override
    public boolean isSwitchOpen() {
        // Always false for this SDK.
        return false;
    }
}
