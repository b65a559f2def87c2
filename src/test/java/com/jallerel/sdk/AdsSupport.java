package com.jallerel.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

import net.lanvivik.tank.AndroidLauncher;
import net.lanvivik.tank.StageGame;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helper for the ads jobs: remote switches, the game activity after initAd, waits, a stage asking for a reward. */
final class AdsSupport {
    static final String NO_CONFIG = "http://127.0.0.1:1/app/china2.json"; // nothing listens: the code's defaults stay

    /**
     * Cast to XiaomiAds because the ads fields the tests read live there.
     */
    static XiaomiAds sdk() {
        return (XiaomiAds) CommonSdk.getInstance();
    }

    /** a switch file holding only the given suffix/value pairs ("" is the ads switch), written to a temp file */
    static String switches(String... suffixValue) throws Exception {
        JSONObject json = new JSONObject().put(key("_comment"), "1"); // read last: marks the file as read
        // Arguments come in pairs, so an odd count throws on the missing value; switches("_inter",
        // "2") writes keys for _comment and _inter.
        for (int i = 0; i < suffixValue.length; i += 2) json.put(key(suffixValue[i]), suffixValue[i + 1]);
        File file = File.createTempFile("china2", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    static String key(String suffix) {
        // For example, the package name, then the version code, then "_inter".
        return sdk().PACKAGE_NAME + sdk().versionCode + suffix;
    }

    /** consent given, SDK init reading the switches at url (waits until read when the file turns comments on) */
    static void initSdk(String url) throws Exception {
        // A static flag, cleared so each test's initSdk runs as the first one.
        XiaomiAds.adInited = false;
        System.setProperty("tank.configUrl", url);
        sdk().setPrivacy();
        sdk().initSdk();
        // Only a switch file turns comments on, so with NO_CONFIG there is nothing to wait for.
        if (!url.equals(NO_CONFIG)) await(5000, () -> sdk().commentOpen);
    }

    /** the game activity, started after initSdk with the switches at url, the game's initAd done */
    static AndroidLauncher game(String url) throws Exception {
        // The switches are read before the activity is built, so its initAd already sees them.
        initSdk(url);
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        game.initAd();
        // Runs what initAd posted to the main looper.
        idle();
        return game;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(long ms, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each time, so posted UI work can make the
        // condition true.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more, so a condition met on the last poll still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** runs what the game activity posted to the GL thread (which has no surface under Robolectric); answers how many */
    static int runGlThread() {
        // Copied and cleared before running, so anything posted meanwhile waits for the next call
        // and is not counted.
        Array<Runnable> posted = new Array<>(((AndroidApplication) Gdx.app).getRunnables());
        ((AndroidApplication) Gdx.app).getRunnables().clear();
        for (Runnable r : posted) r.run();
        return posted.size;
    }

    /** a level stage that asked for a reward video; it keeps the reward it was given (its screen needs GL) */
    static class AskingStage extends StageGame {
        /**
         * A null here tells "no reward yet" apart from a reward of 0.
         */
        Integer reward; // none yet

        AskingStage() {
            // Never runs in the tests: make() builds the instances.
            super(null);
        }

        @Override
        public void showCongratulation(int type) {
            reward = type;
        }

        /** made without its constructor: a Stage needs GL */
        static AskingStage make() throws Exception {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            // allocateInstance runs no constructor, so every field, reward included, starts at its
            // default.
            return (AskingStage) ((sun.misc.Unsafe) f.get(null)).allocateInstance(AskingStage.class);
        }
    }
}
