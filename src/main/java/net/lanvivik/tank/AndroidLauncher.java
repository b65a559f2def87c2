/*
 * Runs MyGame in a libGDX activity with a full-size RelativeLayout for ads layered over the game
 * view. It forwards the game's VListener requests to the XiaomiAds singleton, moving calls onto
 * the UI or GL thread where needed. It passes activity resume and pause to the SDK for Umeng
 * session tracking.
 */
package net.lanvivik.tank;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jallerel.sdk.CommonSdk;
import com.jallerel.sdk.XiaomiAds;

import var3d.net.center.VListener;
import var3d.net.center.VStage;

/** 游戏页面（XiaomiAds.TARGET_ACTIVITY）：跑 MyGame，游戏的请求都交给 sdk */
public class AndroidLauncher extends AndroidApplication implements VListener {

    XiaomiAds sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the application to have already created a XiaomiAds; any other CommonSdk
        // subclass, or none, fails here.
        sdk = (XiaomiAds) CommonSdk.getInstance();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(initializeForView(new MyGame(this), config));
        RelativeLayout banner = new RelativeLayout(this);
        // Added after the game view, so it is drawn on top; it fills the screen so the SDK can
        // place ads anywhere.
        layout.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // Called after setContentView, so the banner layout the SDK stores is already attached to
        // the window.
        sdk.init(this, banner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        // The SDK pauses before the activity does, which mirrors the order in onResume.
        sdk.onPause();
        super.onPause();
    }

    @Override
    public void showPrivacy(int style) {
        sdk.showPrivacy(style);
    }

    @Override
    public void rate() {
        sdk.rate();
    }

    @Override
    public boolean isOppo() {
        return sdk.isOppo();
    }

    @Override
    public boolean isHuawei() {
        return sdk.getChannel().equals("huawei");
    }

    @Override
    public void initAd() {
        // Calls from the game can arrive on its GL thread, and the ad setup creates views, so it
        // runs on the UI thread.
        runOnUiThread(() -> sdk.initAd());
    }

    @Override
    public void showBanner() {
        sdk.showBanner();
    }

    @Override
    public void esc() {
        sdk.esc();
    }

    @Override
    public boolean isSignIn() {
        return sdk.isSignIn();
    }

    /** 看完激励视频：在 GL 线程里关掉对话框，给发起的关卡发奖励；广告关闭时直接发 */
    @Override
    public void playVideoAd(VStage stage, int type, Group dialog) {
        // The reward is posted to the GL thread because the scene2d dialog and stage must only be
        // touched there; it removes the dialog and passes the stage the requested reward type.
        Runnable reward = () -> Gdx.app.postRunnable(() -> {
            dialog.remove();
            ((StageGame) stage).showCongratulation(type);
        });
        sdk.setVideoCallback(reward::run);
        // The reward is given straight away only when showRewardAd returns true while ads are
        // switched off; otherwise it comes through the video callback.
        if (sdk.showRewardAd() && !sdk.isAdOpen()) {
            reward.run();
        }
    }

    /** 1 暂停、2 过关、4 失败时出插屏；3 是礼包对话框 */
    @Override
    public void gamePause(int state, int level) {
        // Only pause (1), pass (2) and fail (4) request an interstitial; any other state, such as
        // the gift dialog (3), shows nothing.
        if (state == Settings.GAME_PAUSE || state == Settings.GAME_PASS || state == Settings.GAME_FAIL) {
            runOnUiThread(() -> sdk.showInterAd());
        }
    }

    @Override
    public void hideNative() {
        sdk.hideNativeAd();
    }

    @Override
    public boolean isVideoAvaiable() {
        // Video availability follows the ads master switch, through isRewardOpen.
        return sdk.isRewardOpen();
    }

    @Override
    public void closeAd() {
        sdk.hideNativeAd();
    }

    @Override
    public void failLevel(String level) {
        sdk.onEvent("failLevel", level);
    }
}
