/*
 * Checks the XiaomiAds rules under Robolectric. These cover the interstitial interval (30 s by
 * default, or the "_intime" switch), the "_inter" modes 2 and -1, the "_banner" modes -1 and 0,
 * "_rinter" 0, and landscape ads. Each test builds the game activity through AdsSupport.game with
 * a written switch file. It then sets interLastTime relative to now and calls showInterAd, judging
 * the result by its return value and whether the timestamp moved. The static block sets the config
 * URL before any test code loads the SDK.
 */
package com.jallerel.sdk;

import static com.jallerel.sdk.AdsSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Group;

import net.lanvivik.tank.AndroidLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the ads jobs rest on: the interstitial interval and each remote switch's branches. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {
    static {
        System.setProperty("tank.configUrl", NO_CONFIG); // never the fixed IP
    }

    XiaomiAds sdk;

    @Before
    public void setUp() {
        // Read afresh for each test because Robolectric builds a new Application, and so a new SDK
        // instance, per test.
        sdk = sdk();
    }

    @After
    public void tearDown() {
        System.setProperty("tank.configUrl", NO_CONFIG); // the switches read here stay here
    }

    @Test
    public void interstitialWaitsTheWholeInterval() throws Exception {
        game(NO_CONFIG); // 30 s by default
        // 29 s ago is one second short of the 30 s default, so the ad is refused and the timestamp
        // is untouched; 31 s ago passes, and the timestamp becomes now (within 1 s).
        long last = System.currentTimeMillis() - 29_000;
        sdk.setInterLastTime(last);
        assertFalse(sdk.showInterAd());
        assertEquals(last, sdk.getInterLastTime());
        sdk.setInterLastTime(System.currentTimeMillis() - 31_000);
        assertTrue(sdk.showInterAd());
        assertTrue(System.currentTimeMillis() - sdk.getInterLastTime() < 1000);
    }

    @Test
    public void noInterstitialOverANativeAdOnScreen() throws Exception {
        AndroidLauncher game = game(switches("_inter", "2"));
        // A timestamp of now puts the first call inside the interval, so in mode 2 it puts up the
        // native ad. With that ad on screen, even a timestamp of 0 is refused until hideNative
        // runs.
        sdk.setInterLastTime(System.currentTimeMillis());
        sdk.showInterAd(); // the native ad fills the interval
        sdk.setInterLastTime(0);
        assertFalse(sdk.showInterAd());
        assertEquals(0, sdk.getInterLastTime());
        game.hideNative(); // the game closes it
        assertTrue(sdk.showInterAd());
    }

    @Test
    public void interstitialSwitchedOffShowsNothing() throws Exception {
        game(switches("_inter", "-1"));
        sdk.setInterLastTime(System.currentTimeMillis());
        // Mode -1 turns off both the interstitial and the native ad that would fill the interval.
        assertFalse(sdk.showInterAd()); // no native ad in the interval either
        assertEquals(0, sdk.nativeView.getChildCount());
        sdk.setInterLastTime(0);
        assertFalse(sdk.showInterAd());
        assertEquals(0, sdk.getInterLastTime());
    }

    @Test
    public void intervalComesFromTheSwitch() throws Exception {
        game(switches("_intime", "5"));
        // 6 s ago is past the 5 s switch but well short of the 30 s default, so a true result
        // shows that the switch was read.
        sdk.setInterLastTime(System.currentTimeMillis() - 6_000);
        assertTrue(sdk.showInterAd());
    }

    @Test
    public void bannerSwitchedOffShowsNoBanner() throws Exception {
        AndroidLauncher game = game(switches("_banner", "-1"));
        game.showBanner();
        // Runs the banner work posted to the main looper before checking.
        idle();
        assertEquals(0, sdk.bannerView.getChildCount());
        assertEquals(View.INVISIBLE, sdk.mBannerContainer.getVisibility());
    }

    @Test
    public void nativeBannerSwitchLoadsTheTemplateBannerAndClosingHoldsItBack() throws Exception {
        game(switches("_banner", "0"));
        // Mode 0 loads a template banner; its own close sets removeBanner, and a reload round run
        // by hand then adds nothing.
        await(2000, () -> sdk.bannerView.getChildCount() == 1);
        sdk.bannerView.getChildAt(0).performClick(); // the ad's own close
        assertTrue(sdk.removeBanner);
        new NativeBannerReloadTask(sdk).run(); // the next round of the banner timer
        idle();
        assertEquals(0, sdk.bannerView.getChildCount());
    }

    @Test
    public void restartInterstitialSwitchedOffShowsNothing() throws Exception {
        game(switches("_rinter", "0"));
        // A timestamp still at 0 shows that nothing was displayed.
        sdk.showRestartInter();
        assertEquals(0, sdk.getInterLastTime());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheLandscapeAds() throws Exception {
        AndroidLauncher game = game(NO_CONFIG);
        Object portrait = sdk.mInterstitialAd;
        // State 1 is pause. In landscape the interstitial is shown while the portrait field keeps
        // the same object. Reward type 0 arrives once the GL runnables run, and the landscape
        // video is reloaded.
        game.gamePause(1, 3);
        idle();
        assertTrue(sdk.getInterLastTime() > 0);
        assertSame(portrait, sdk.mInterstitialAd);
        AskingStage stage = AskingStage.make();
        game.playVideoAd(stage, 0, new Group());
        runGlThread();
        assertEquals(0, (int) stage.reward);
        assertNotNull(sdk.mRewardVideoAdLand); // reloaded
    }
}
