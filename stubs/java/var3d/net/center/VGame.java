/*
 * Stand-in for the var3d framework's VGame (not served by any registry): the game's ApplicationListener on
 * real libGDX 1.13.1 with only the members the project calls. Stages are made by class name in the game's
 * package, textures/sounds/music/tiled maps come from the assets through an AssetManager, settings go to
 * Preferences, texts to an I18NBundle (assets bundle/strings.properties).
 */
package var3d.net.center;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.HashMap;

public abstract class VGame implements ApplicationListener {
    /** stage change effects */
    public static final int NOEFFECTE = 0, FADEIN = 1;
    public final VListener var3dListener;
    public int WIDTH = 480, HEIGHT = 800;
    public Preferences save;
    public I18NBundle bundle;
    private AssetManager assets;
    private final HashMap<String, VStage> stages = new HashMap<>();
    private final HashMap<String, Object> userData = new HashMap<>();
    private VStage stage, stageLoad;
    private BitmapFont font;
    private boolean sound = true;
    private Texture white;
    private final Rectangle r1 = new Rectangle(), r2 = new Rectangle();

    public VGame(VListener listener) {
        var3dListener = listener;
    }

    public void setSize(int width, int height) {
        WIDTH = width;
        HEIGHT = height;
    }

    /** the game's start, called once libGDX is up */
    public abstract void init();

    @Override
    public void create() {
        assets = new AssetManager();
        assets.setLoader(TiledMap.class, new TmxMapLoader(new InternalFileHandleResolver()));
        save = Gdx.app.getPreferences(getClass().getPackage().getName());
        bundle = I18NBundle.createBundle(Gdx.files.internal("bundle/strings"));
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        init();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        VStage s = assets.update() || stageLoad == null ? stage : stageLoad;
        if (s != null) {
            s.act();
            s.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) stage.resize(width, height);
        if (stageLoad != null) stageLoad.resize(width, height);
    }

    @Override
    public void pause() {
        if (stage != null) stage.pause();
    }

    @Override
    public void resume() {
        if (stage != null) stage.resume();
    }

    @Override
    public void dispose() {
        for (VStage s : stages.values()) s.dispose();
        if (stageLoad != null) stageLoad.dispose();
        assets.dispose();
    }

    /** the stage shown while queued assets load (full class name) */
    public void setStageLoad(String className) {
        stageLoad = newStage(className);
        stageLoad.init();
        stageLoad.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** shows the stage of that class in the game's package; one made before is reused and restarted */
    public void setStage(String name, int effect) {
        VStage next = stages.get(name);
        if (next == null) {
            setNewStage(name, effect);
        } else {
            show(next, effect);
            next.reStart();
        }
    }

    /** shows a freshly made stage of that class in the game's package */
    public void setNewStage(String name, int effect) {
        final VStage old = stages.get(name);
        VStage next = newStage(getClass().getPackage().getName() + "." + name);
        stages.put(name, next);
        next.init();
        show(next, effect);
        if (old != null) Gdx.app.postRunnable(old::dispose);
    }

    private VStage newStage(String className) {
        try {
            return (VStage) Class.forName(className).getConstructor(VGame.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("stage " + className, e);
        }
    }

    private void show(VStage next, int effect) {
        stage = next;
        Gdx.input.setInputProcessor(next);
        next.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (effect == FADEIN) {
            next.getRoot().getColor().a = 0;
            next.getRoot().addAction(Actions.fadeIn(0.3f));
        }
    }

    public void setFont(String name, BitmapFont font) {
        this.font = font;
    }

    private <T> T get(String name, Class<T> type) {
        if (!assets.contains(name, type)) assets.load(name, type);
        return assets.finishLoadingAsset(name);
    }

    /** queues images to load in the background (the load stage shows meanwhile) */
    public void loadToPackAll(String... names) {
        for (String name : names) {
            if (!assets.contains(name, Texture.class)) assets.load(name, Texture.class);
        }
    }

    public TextureRegion getTextureRegion(String name) {
        return new TextureRegion(get(name, Texture.class));
    }

    /** @param linear smooth (linear) filtering of the image's texture, else nearest */
    public TextureRegion getTextureRegion(String name, boolean linear) {
        Texture texture = get(name, Texture.class);
        Texture.TextureFilter filter = linear ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest;
        texture.setFilter(filter, filter);
        return new TextureRegion(texture);
    }

    public Drawable getDrawable(String name) {
        return new TextureRegionDrawable(getTextureRegion(name));
    }

    public UI<Image> getImage(String name) {
        return new UI<>(new Image(getTextureRegion(name)));
    }

    /** a plain coloured rectangle */
    public UI<Image> getImage(float width, float height, Color color) {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
        }
        Image image = new Image(white);
        image.setSize(width, height);
        image.setColor(color);
        return new UI<>(image);
    }

    public UI<TextButton> getTextButton(String text, String imageName) {
        if (font == null) font = new BitmapFont();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(getDrawable(imageName), null, null, font);
        return new UI<>(new TextButton(text, style));
    }

    public Music getMusic(String name) {
        return get(name, Music.class);
    }

    public TiledMap getTiledMap(String name) {
        return get(name, TiledMap.class);
    }

    public void playSound(String name) {
        if (sound) get(name, Sound.class).play();
    }

    public boolean isSound() {
        return sound;
    }

    public void setIsSound(boolean sound) {
        this.sound = sound;
    }

    public float getCenterX() {
        return WIDTH / 2f;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserData(String key) {
        return (T) userData.get(key);
    }

    public void setUserData(String key, Object value) {
        userData.put(key, value);
    }

    /** whether the two actors' rectangles overlap */
    public boolean isOverlaps(Actor a, Actor b) {
        r1.set(a.getX(), a.getY(), a.getWidth(), a.getHeight());
        r2.set(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        return r1.overlaps(r2);
    }

    public void removeDialog(VDialog dialog) {
        dialog.remove();
    }
}
