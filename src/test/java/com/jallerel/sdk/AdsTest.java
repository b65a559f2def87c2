/*
 * Drives XiaomiAds end to end through the game activity, and through SplashActivity for the splash
 * ad, under Robolectric. Scenarios cover the banner showing, closing and returning, interstitials
 * per game state and interval, and the native interstitial and native ad closing by their buttons.
 * They also cover rewards reaching the asking stage on the GL thread, the toast when no video is
 * loaded, the immediate reward with ads off, the splash leading into the game, and a switch file
 * served over local HTTP. Setup and waiting come from AdsSupport.
 */
package com.jallerel.sdk;

import static com.jallerel.sdk.AdsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.jallerel.stub.LocalServer;
import com.jallerel.xiaomi.R;

import net.lanvivik.tank.AndroidLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The ads jobs, from the game activity (and the launcher for the splash), with the mediation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static {
        System.setProperty("tank.configUrl", NO_CONFIG); // never the fixed IP
    }

    XiaomiAds sdk;

    @Before
    public void setUp() {
        sdk = sdk();
    }

    @After
    public void tearDown() {
        System.setProperty("tank.configUrl", NO_CONFIG); // the switches read here stay here
    }

    @Test
    public void bannerShowsAfterInitAdAndComesBackAfterClosing() throws Exception {
        // With default switches, initAd loads one banner, which becomes visible after showBanner
        // and its posted work.
        AndroidLauncher game = game(NO_CONFIG);
        game.showBanner();
        idle();
        assertEquals(View.VISIBLE, sdk.mBannerContainer.getVisibility());
        assertEquals(View.VISIBLE, sdk.bannerView.getVisibility());
        assertEquals(1, sdk.bannerView.getChildCount());

        // Closing hides and empties the banner view; the await then runs in real time for up to 50
        // s, since the reload comes about 45 s later.
        sdk.bannerView.getChildAt(0).performClick(); // the banner's own close
        assertEquals(View.GONE, sdk.bannerView.getVisibility());
        assertEquals(0, sdk.bannerView.getChildCount());
        await(50_000, () -> sdk.bannerView.getChildCount() == 1); // 45 s later
        assertEquals(View.VISIBLE, sdk.bannerView.getVisibility());
    }

    @Test
    public void interstitialAtPausePassAndFailNotAgainWithinTheInterval() throws Exception {
        AndroidLauncher game = game(NO_CONFIG);
        // The timestamp is reset to 0 before each state so every one may show; after idle the ad
        // has already closed again.
        for (int state : new int[]{1, 2, 4}) { // pause, pass, fail
            sdk.setInterLastTime(0);
            game.gamePause(state, 3);
            idle();
            assertTrue("shown at " + state, sdk.getInterLastTime() > 0);
            assertFalse(sdk.isInterShowed); // closed again
        }
        long shown = sdk.getInterLastTime();
        // A second pause inside the interval leaves the timestamp alone. State 3 needs no idle
        // because gamePause posts nothing for it.
        game.gamePause(1, 3);
        idle();
        assertEquals(shown, sdk.getInterLastTime());
        game.gamePause(3, 1); // the gift dialog asks none
        assertEquals(shown, sdk.getInterLastTime());
    }

    @Test
    public void nativeInterstitialShowsAndClosesWithItsButton() throws Exception {
        // Mode 1 shows the native interstitial over a visible mask and hides the banner container
        // while it is up.
        AndroidLauncher game = game(switches("_inter", "1"));
        game.showBanner();
        game.gamePause(1, 3);
        idle();
        assertEquals(View.VISIBLE, sdk.maskView.getVisibility());
        assertEquals(View.GONE, sdk.mBannerContainer.getVisibility());
        assertSame(sdk.nativeInterView, sdk.btnNativeInterClose.getParent());
        assertEquals(2, sdk.nativeInterView.getChildCount()); // the ad and its close button
        // Lays out the window at 1080 x 1920 so the close button can be checked to sit within the
        // ad view's height.
        View root = game.getWindow().getDecorView(); // laid out at a phone's size
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(sdk.nativeInterView.getHeight() > 0);
        assertTrue(sdk.btnNativeInterClose.getBottom() <= sdk.nativeInterView.getHeight());

        // The close button empties the view, hides the mask, brings back the banner container and
        // loads the next ad.
        sdk.btnNativeInterClose.performClick();
        assertEquals(0, sdk.nativeInterView.getChildCount());
        assertEquals(View.GONE, sdk.maskView.getVisibility());
        assertEquals(View.VISIBLE, sdk.mBannerContainer.getVisibility());
        assertNotNull(sdk.templateAd); // the next one is loaded
    }

    @Test
    public void nativeAdShowsAndClosesWithItsButton() throws Exception {
        AndroidLauncher game = game(switches("_inter", "2"));
        game.showBanner();
        long last = System.currentTimeMillis();
        // A timestamp of now is inside the interval, so mode 2 shows the native ad instead, and
        // the assertion below checks that the timestamp is unchanged.
        sdk.setInterLastTime(last); // within the interval: the native ad fills it
        game.gamePause(1, 3);
        idle();
        assertEquals(last, sdk.getInterLastTime()); // and does not restart the interval
        assertSame(sdk.nativeView, sdk.btnNativeClose.getParent());
        assertEquals(View.GONE, sdk.mBannerContainer.getVisibility());
        assertTrue(sdk.showNative);

        sdk.btnNativeClose.performClick();
        idle();
        assertEquals(0, sdk.nativeView.getChildCount());
        assertEquals(View.VISIBLE, sdk.mBannerContainer.getVisibility());
        assertNotNull(sdk.nativeAd); // the next one is loaded
    }

    @Test
    public void rewardVideoRewardReachesTheStageThatAsked() throws Exception {
        AndroidLauncher game = game(NO_CONFIG);
        AskingStage stage = AskingStage.make();
        Group dialog = new Group();
        // The dialog gets a parent so its removal can be checked through getParent.
        new Group().addActor(dialog);
        game.playVideoAd(stage, 2, dialog);
        // The reward does not arrive at once: exactly one runnable is posted to the GL thread, and
        // running it delivers type 2 and removes the dialog.
        assertNull(stage.reward); // not on the UI thread: on the GL thread
        assertEquals(1, runGlThread());
        assertEquals(2, (int) stage.reward);
        assertNull(dialog.getParent());
        assertNotNull(sdk.mRewardVideoAd); // the next one is loaded
    }

    @Test
    public void noVideoLoadedShowsTheToastAndGivesNoReward() throws Exception {
        initSdk(NO_CONFIG);
        // Without initAd no video is loaded, so the request ends in the toast and nothing is
        // posted for the GL thread.
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class).setup().get(); // initAd not yet done
        AskingStage stage = AskingStage.make();
        game.playVideoAd(stage, 0, new Group());
        idle();
        assertEquals("视频还没加载好，请稍后再试!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runGlThread());
        assertNull(stage.reward);
    }

    @Test
    public void adsSwitchedOffGiveTheRewardAtOnce() throws Exception {
        // The "" suffix is the ads master switch; "0" turns ads off, so one reward is posted at
        // once with no video.
        AndroidLauncher game = game(switches("", "0"));
        AskingStage stage = AskingStage.make();
        game.playVideoAd(stage, 0, new Group());
        assertEquals(1, runGlThread()); // once: no video played
        assertEquals(0, (int) stage.reward);
    }

    @Test
    public void splashAdShowsBeforeTheGame() throws Exception {
        initSdk(NO_CONFIG);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        // No activity is started at first; after 2 s the splash ad has been added and dismissed,
        // and after 5 more s the game activity is launched.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, container.getChildCount()); // the ad was put there
        assertEquals(View.GONE, container.getVisibility()); // and dismissed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(XiaomiAds.TARGET_ACTIVITY, next.getComponent().getClassName());
    }

    @Test
    public void eachRemoteSwitchReadFromTheServedFileChangesWhatTheCodeDoes() throws Exception {
        LocalServer server = LocalStandIn.server();
        // The served file switches ads and comments on and supplies the banner id checked below;
        // the mixed banner shows its native ad first.
        AndroidLauncher game = game("http://127.0.0.1:" + server.port() + "/app/china2.json");
        assertTrue(sdk.isAdOpen());
        assertTrue(sdk.isCommentOpen());
        assertEquals("5a1e0c2b7d9f4e3a8b6c1d0e2f3a4b5c", sdk.bannerId);
        await(2000, () -> sdk.current_banner_index == 1); // mixed banner: native first
        assertEquals(1, sdk.bannerView.getChildCount());

        // 45 s ago is past the 30 s default but within the served 60 s, so the pause shows nothing
        // and the timestamp stays at least 45 s old.
        sdk.setInterLastTime(System.currentTimeMillis() - 45_000); // past 30 s, within 60 s
        game.gamePause(1, 3);
        idle();
        assertTrue(System.currentTimeMillis() - sdk.getInterLastTime() >= 45_000);

        sdk.setInterLastTime(0);
        // With the served switch on, the restart interstitial shows and sets the timestamp.
        sdk.showRestartInter(); // interstitial on return is on
        assertTrue(sdk.getInterLastTime() > 0);
    }
}
