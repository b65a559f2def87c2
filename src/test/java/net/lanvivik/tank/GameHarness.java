package net.lanvivik.tank;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import var3d.net.center.VListener;
import var3d.net.center.VStage;

/**
 * Test helper: MyGame on headless libGDX, GL answered by a proxy, a 720x1280 screen, frames of 1/60 s stepped
 * by the test (runnables run before each frame, as in libGDX's loop). Host records the game's calls to the host.
 */
class GameHarness {
    /**
     * Static: the first harness builds the application and the Gdx globals, and later harnesses
     * reuse them.
     */
    static HeadlessApplication app;
    static int glIds;
    final Host host = new Host();
    MyGame game;

    GameHarness() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1; // no loop thread: the test renders
            config.preferencesDirectory = ".prefs-tank-test/";
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // Assigned after the application is built, so these replace what its constructor put
            // into Gdx.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (p, m, a) -> {
                String n = m.getName();
                // Ids count up from 1, so no generated object gets 0, which GL treats as no
                // object.
                if ((n.startsWith("glGen") || n.startsWith("glCreate")) && m.getReturnType() == int.class) return ++glIds;
                // An IntBuffer in last place is the out parameter. The absolute put leaves its
                // position where the caller reads.
                if (a != null && a.length > 1 && a[a.length - 1] instanceof IntBuffer) {
                    IntBuffer b = (IntBuffer) a[a.length - 1];
                    // Every integer query, limits included, reads 4096.
                    if (n.equals("glGetIntegerv")) b.put(b.position(), 4096);
                    if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
                        b.put(b.position(), (int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                Class<?> r = m.getReturnType();
                // Info logs come back as empty strings, and float queries as 0.
                return r == int.class ? (Object) 0 : r == boolean.class ? (Object) true : r == String.class ? "" : r == float.class ? (Object) 0f : null;
            });
            Gdx.graphics = new MockGraphics() {
                public int getWidth() { return 720; }
                public int getHeight() { return 1280; }
                public int getBackBufferWidth() { return 720; }
                public int getBackBufferHeight() { return 1280; }
                // A fixed frame time makes step(1) exactly 60 frames and one second of game time.
                public float getDeltaTime() { return 1 / 60f; }
            };
            Gdx.input = new MockInput() {
                InputProcessor processor;
                // Kept here so stage() can read back whichever stage the game last made the input
                // processor.
                public void setInputProcessor(InputProcessor p) { processor = p; }
                public InputProcessor getInputProcessor() { return processor; }
            };
        }
        // Reseeded for each harness, so random choices repeat from run to run.
        MathUtils.random.setSeed(7);
        // Cleared and flushed so no level or score from an earlier test carries into this one.
        Settings.prefs.clear();
        Settings.prefs.flush();
        Settings.tank_num = 1;
        Settings.tank_type = 0;
    }

    GameHarness start() {
        game = new MyGame(host);
        game.create();
        game.resize(720, 1280);
        return this;
    }

    void dispose() {
        // Runnables still queued from the last frame run while the game is alive.
        app.executeRunnables();
        game.dispose();
        // Removed so the next test's game doesn't read this run's file.
        Gdx.files.local("info.txt").delete();
    }

    VStage stage() {
        return (VStage) Gdx.input.getInputProcessor();
    }

    StageGame play() {
        return (StageGame) stage();
    }

    /** plays that many seconds */
    void step(float seconds) {
        // Frames are rounded: 0.5 s is 30 frames, 3.1 s is 186, 1/60 s is 1.
        for (int i = 0; i < Math.round(seconds * 60); i++) {
            app.executeRunnables();
            game.render();
        }
    }

    /** a touch at game coordinates (origin bottom left), a frame later the release */
    void tap(float x, float y) {
        // The stage takes screen coordinates with y down: tap(632, 421) touches at screen y 859.
        stage().touchDown((int) x, (int) (1280 - y), 0, 0);
        step(1 / 60f);
        stage().touchUp((int) x, (int) (1280 - y), 0, 0);
        step(1 / 60f);
    }

    /** a new game of that level, as the level select starts it */
    StageGame level(int level) {
        start();
        // Set before the stage is built, in the way the level select passes them.
        game.setUserData("isNewGame", true);
        game.setUserData("selectLevel", level);
        game.setNewStage("StageGame", game.NOEFFECTE);
        return play();
    }

    /** the player's tank where it can't be hurt, facing up, at (x, y) centre */
    Tank placePlayer(float x, float y) {
        Tank tank = play().tank;
        tank.clearActions();
        tank.setInvincible(true);
        tank.setRotation(0);
        tank.setPosition(x, y, Align.center);
        return tank;
    }

    /** an enemy of that type standing still at (x, y) centre, hittable, firing once if it faces the way given */
    Tank enemy(int type, float x, float y, float rotation, boolean fire) {
        StageGame stage = play();
        Tank t = new Tank(game, type);
        t.isRed = false;
        t.setInvincible(false);
        t.setPosition(x, y, Align.center);
        t.setRotation(rotation);
        game.<com.badlogic.gdx.utils.Array<Tank>>getUserData("tanks").add(t);
        stage.mapGroup.addActor(t);
        // Fires first, then stops, so the one bullet leaves from a tank that stays put.
        if (fire) t.attack();
        t.isStop = true;
        return t;
    }

    static class Host implements VListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Tests flip these to steer the game's branches.
         */
        boolean signedIn = true, video = true;

        public void showPrivacy(int style) { calls.add("privacy " + style); }
        public void rate() { calls.add("rate"); }
        public boolean isOppo() { return false; }
        public boolean isHuawei() { return false; }
        public void initAd() { calls.add("initAd"); }
        public void showBanner() { calls.add("banner"); }
        public void esc() { calls.add("esc"); }
        public boolean isSignIn() { return signedIn; }
        public void gamePause(int state, int level) { calls.add("pause " + state + " " + level); }
        public void hideNative() { calls.add("hideNative"); }
        public boolean isVideoAvaiable() { return video; }
        public void closeAd() { calls.add("closeAd"); }
        public void failLevel(String level) { calls.add("fail " + level); }

        /** as the phone: the video is watched, then the stage grants the item on the GL thread */
        public void playVideoAd(VStage stage, int type, Group dialog) {
            calls.add("video " + type);
            // Posted rather than run, so the grant lands on the next step after the tap.
            Gdx.app.postRunnable(() -> {
                dialog.remove();
                ((StageGame) stage).showCongratulation(type);
            });
        }
    }
}
