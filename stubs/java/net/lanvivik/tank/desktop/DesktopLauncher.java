/*
 * Desktop start (stand-in for the phone's game activity): runs MyGame in a libGDX LWJGL3 window. Its VListener is a
 * plain stand-in for the phone's SDK layer: signed in; privacy pages, banner, interstitials and native ads are
 * printed; a reward video counts as watched and grants the item through the stage as the phone does.
 */
package net.lanvivik.tank.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Group;

import net.lanvivik.tank.MyGame;
import net.lanvivik.tank.Settings;
import net.lanvivik.tank.StageGame;
import var3d.net.center.VListener;
import var3d.net.center.VStage;

public class DesktopLauncher implements VListener {
    private int videos;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Tank");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new MyGame(new DesktopLauncher()), config);
    }

    private static void say(String what) {
        System.out.println("[host] " + what);
    }

    @Override
    public void showPrivacy(int style) {
        say("opens page " + (style == 0 ? "user agreement" : style == 1 ? "privacy policy" : style == -1 ? "feedback" : "account"));
    }

    @Override
    public void rate() {
        say("opens the store's rating page");
    }

    @Override
    public boolean isOppo() {
        return false;
    }

    @Override
    public boolean isHuawei() {
        return false;
    }

    @Override
    public void initAd() {
        say("inits ads");
    }

    @Override
    public void showBanner() {
        say("shows the banner");
    }

    @Override
    public void esc() {
        say("exit");
        Gdx.app.exit();
    }

    @Override
    public boolean isSignIn() {
        return true;
    }

    @Override
    public void playVideoAd(VStage stage, int type, Group dialog) {
        say("reward video " + (++videos) + " watched, grants item " + type);
        Gdx.app.postRunnable(() -> {
            dialog.remove();
            ((StageGame) stage).showCongratulation(type);
        });
    }

    @Override
    public void gamePause(int state, int level) {
        say("interstitial at " + (state == Settings.GAME_PAUSE ? "pause" : state == Settings.GAME_PASS ? "pass" : state == Settings.GAME_GIFT ? "gift" : "fail") + " (" + level + ")");
    }

    @Override
    public void hideNative() {
        say("hides the native ad");
    }

    @Override
    public boolean isVideoAvaiable() {
        return true;
    }

    @Override
    public void closeAd() {
        say("closes the ad");
    }

    @Override
    public void failLevel(String level) {
        say("reports failed level " + level);
    }
}
