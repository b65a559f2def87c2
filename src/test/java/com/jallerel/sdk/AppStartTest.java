/*
 * Tests the app's start-up path under Robolectric: launch, consent dialog, splash, game activity,
 * exit, and the screens reached from the title screen. Each test either answers the consent dialog
 * itself or stores consent and reruns the Application's onCreate. It then drives the activities
 * with the helpers below and checks the next started activity, dialogs, toasts and stored flags.
 * The main looper stays paused, so delayed work only runs when a test calls idle. Exits are caught
 * through a temporary SecurityManager, so an exit request becomes a status to assert on.
 */
package com.jallerel.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;

import com.jallerel.common.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import net.lanvivik.tank.AndroidLauncher;

/** The app's jobs from its launcher, as the manifest joins them (Application, SplashActivity, game activity). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static {
        // Set in the static initializer so the property is in place before any test starts code
        // that reads it, and it points the config fetch at the loopback address.
        System.setProperty("tank.configUrl", "http://127.0.0.1:1/app/china2.json"); // never the fixed IP
    }

    Application app;

    @Before
    public void setUp() {
        // adInited is a static flag that other tests in the same sandbox may have set, so it is
        // cleared before each test; the assertion after agreeing depends on this.
        XiaomiAds.adInited = false;
        app = RuntimeEnvironment.getApplication();
    }

    static void idle(int seconds) {
        // Advances the paused main looper's clock and runs every post that falls due within that
        // many seconds, such as the splash's delayed start of the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so any intent naming an activity
        // can be started here; the unchecked cast holds only if the caller's T matches that class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so dialogs shown
        // on start already exist when this returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    ActivityController<SplashActivity> launch() throws Exception {
        // The manifest's launcher intent is resolved, so the test starts whatever activity the
        // package declares as its entry.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** a start after consent: the Application sees the stored consent as in a new process */
    ActivityController<AndroidLauncher> gameAfterConsent() throws Exception {
        // Consent is stored first, and onCreate is then called again so the Application's start-up
        // reads it as a fresh process would.
        CommonSdk.getInstance().setPrivacy();
        app.onCreate();
        ActivityController<AndroidLauncher> game = start(new Intent().setClassName(app, XiaomiAds.TARGET_ACTIVITY));
        idle(1);
        return game;
    }

    static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static void clickLink(Dialog consent, String link) {
        Spanned text = (Spanned) text(consent, R.id.tv_des).getText();
        int at = text.toString().indexOf(link);
        // Takes the clickable span that covers the first character of the link text and clicks it.
        // The link must appear in the description, or there is no span at index 0.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text(consent, R.id.tv_des));
    }

    /** runs what ends the app, with System.exit refused; answers the exit status asked (-1 none) */
    static int exitStatus(Callable<?> action) throws Exception {
        // A one-element array lets the anonymous SecurityManager record the code; -1 stays if no
        // exit was asked.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit refused in tests");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.call();
        } finally {
            // Restored in finally, so an exception from the action still leaves later tests
            // without the exit-refusing manager.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    @Test
    public void firstStartAgreeStoresConsentAndGoesThroughSplashToGame() throws Exception {
        Activity splash = launch().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog appears on the first launch; its title is compared with the exact
        // text.
        assertEquals("用户协议与隐私政策", text(consent, R.id.tv_title).getText().toString());

        text(consent, R.id.tv_confirm).performClick();
        assertTrue(CommonSdk.getInstance().getPrivacy());
        // Agreeing both stores consent and initializes ads straight away, before the splash timer
        // runs.
        assertTrue(XiaomiAds.adInited);
        // Ten seconds cover the splash delay, after which the splash starts the game activity and
        // finishes itself.
        idle(10);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(XiaomiAds.TARGET_ACTIVITY, next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AndroidLauncher game = (AndroidLauncher) start(next).get();
        idle(1);
        // The game is started from the very intent the splash sent, and sign-in completes within
        // one second of looper time.
        assertTrue(game.isSignIn());
    }

    @Test
    public void consentLinksOpenTheLocalPages() throws Exception {
        launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        clickLink(consent, "《用户协议》");
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/html/usr_content.html"));
        clickLink(consent, "《隐私政策》");
        page = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/html/pry_content.html"));
        // Opening the assets proves that the file URLs the WebView loads point to pages that ship
        // with the app.
        assertNotNull(app.getAssets().open("html/usr_content.html"));
        assertNotNull(app.getAssets().open("html/pry_content.html"));
    }

    @Test
    public void disagreeEndsTheApp() throws Exception {
        launch();
        text(ShadowDialog.getLatestDialog(), R.id.tv_cancel).performClick();
        // Disagreeing kills the app's own process rather than finishing the activity;
        // ShadowProcess records that call.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(CommonSdk.getInstance().getPrivacy());
    }

    @Test
    public void laterStartSkipsTheConsentDialog() throws Exception {
        CommonSdk.getInstance().setPrivacy();
        app.onCreate();
        Activity splash = launch().get();
        // With consent already stored, no dialog exists at all after launch.
        assertNull(ShadowDialog.getLatestDialog());
        idle(10);
        assertEquals(XiaomiAds.TARGET_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agePromptHoldsTheSplashUntilClosed() throws Exception {
        CommonSdk.getInstance().setPrivacy();
        app.onCreate();
        Activity splash = launch().get();
        // The age tag view belongs to the xiaomi module, so its id comes from that module's R
        // rather than the common one.
        splash.findViewById(com.jallerel.xiaomi.R.id.age_tag).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("适龄提醒", text(prompt, R.id.tv_title).getText().toString());
        idle(10);
        // While the prompt is open, ten seconds pass without the splash starting anything, so the
        // prompt holds the timer.
        assertNull(shadowOf(splash).getNextStartedActivity());
        text(prompt, R.id.btn_yes).performClick();
        idle(10);
        assertEquals(XiaomiAds.TARGET_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFailureShowsTheToastAndEndsTheApp() throws Exception {
        CommonSdk.getInstance().setPrivacy();
        app.onCreate();
        // Makes the next login fail with code -102.
        MiCommplatform.getInstance().failNextLogin(-102);
        Intent intent = new Intent().setClassName(app, XiaomiAds.TARGET_ACTIVITY);
        AndroidLauncher[] game = new AndroidLauncher[1];
        // The game is started inside exitStatus because a failed login asks for exit status 0; the
        // array keeps the activity for the checks that follow.
        assertEquals(0, exitStatus(() -> game[0] = (AndroidLauncher) start(intent).get()));
        assertEquals("登录失败，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(game[0].isSignIn());
        assertTrue(game[0].isFinishing());
    }

    @Test
    public void backOnTheTitleScreenAsksTheExitDialog() throws Exception {
        AndroidLauncher game = gameAfterConsent().get();
        game.initAd();
        idle(1);
        assertEquals(0, exitStatus(() -> {
            // esc and the idle that lets it run both sit inside exitStatus, since confirming the
            // exit asks for status 0.
            game.esc();
            idle(1);
            return null;
        }));
        assertTrue(game.isFinishing());
    }

    @Test
    public void backFromBackgroundPastTheLimitShowsTheSplashWithAnInterstitialWhenSwitchedOn() throws Exception {
        assertFalse(backFromBackgroundShowsAnInterstitial("0"));
        // Cleared between the two runs so the second gameAfterConsent initializes ads again.
        XiaomiAds.adInited = false;
        assertTrue(backFromBackgroundShowsAnInterstitial("1"));
    }

    /** the game after consent, its switches served with that _rinter, left past the background limit and started again */
    boolean backFromBackgroundShowsAnInterstitial(String rinter) throws Exception {
        // Points the config fetch at switches that serve _rinter with the given value.
        System.setProperty("tank.configUrl", AdsSupport.switches("_rinter", rinter));
        ActivityController<AndroidLauncher> game = gameAfterConsent();
        // Waits up to 5000 ms until the SDK reports commentOpen, which shows the switches have
        // been read.
        AdsSupport.await(5000, () -> AdsSupport.sdk().commentOpen);
        // Switched away before initAd so a later fetch cannot replace the switches that were just
        // loaded.
        System.setProperty("tank.configUrl", AdsSupport.NO_CONFIG);
        game.get().initAd();
        idle(1);
        game.pause().stop();
        // Backdates the time of going to the background by 31 000 ms, past the limit the test name
        // refers to, so the next start counts as a long absence.
        CommonSdk.getInstance().setBackgroundTime(System.currentTimeMillis() - 31_000);
        game.start();
        Intent again = shadowOf(game.get()).getNextStartedActivity();
        // The default is true, so this passes only if the extra is present and explicitly false.
        assertFalse(again.getBooleanExtra(CommonSdk.NEED_JUMP, true));
        Activity splash = start(again).get();
        assertTrue(splash.isFinishing());
        // A last interstitial time above zero means the splash showed an interstitial; with
        // _rinter "0" it stays at zero.
        return CommonSdk.getInstance().getInterLastTime() > 0;
    }

    @Test
    public void privacyPageSwitchIsKept() throws Exception {
        launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        clickLink(consent, "《隐私政策》");
        Switch personal = ShadowDialog.getLatestDialog().findViewById(R.id.switcher);
        assertTrue(personal.isChecked());
        personal.setChecked(false);
        clickLink(consent, "《隐私政策》");
        personal = ShadowDialog.getLatestDialog().findViewById(R.id.switcher);
        assertEquals(View.VISIBLE, ((View) personal.getParent()).getVisibility());
        // Reopening the privacy page shows the switch in the state left last time, and its row
        // stays visible in the consent flow.
        assertFalse(personal.isChecked());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        AndroidLauncher game = gameAfterConsent().get();
        game.rate();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=net.lanvivik.tank", market.getDataString());
    }

    @Test
    public void permissionDialogLeadsToTheAppSettings() throws Exception {
        AndroidLauncher game = gameAfterConsent().get();
        XiaomiAds.showPermissionDialog(game, "存储权限被拒绝");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.desc).getText().toString().startsWith("存储权限被拒绝"));
        dialog.findViewById(R.id.no).performClick();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "no" button opens the system app-details screen for this package, not the permission
        // request again.
        assertEquals("package:net.lanvivik.tank", settings.getDataString());
    }

    @Test
    public void titleScreenButtonsOpenTheTermsThePrivacyPageAndTheFeedback() throws Exception {
        AndroidLauncher game = gameAfterConsent().get();
        game.showPrivacy(0);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/html/usr_content.html"));
        game.showPrivacy(1);
        Dialog privacy = ShadowDialog.getLatestDialog();
        page = privacy.findViewById(R.id.wv);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/html/pry_content.html"));
        // Reached from the title screen, the privacy page hides the personal row that the consent
        // flow shows.
        assertEquals(View.GONE, privacy.findViewById(R.id.ll_personal).getVisibility());
        game.showPrivacy(-1);
        // Style -1 opens the feedback page instead of a web page.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
