/*
 * Stand-in for the var3d framework's VStage (not served by any registry): a scene2d Stage of the game's size
 * (stretched to the screen) that the game shows by class name; the back key (Android BACK, desktop ESCAPE) goes
 * to back().
 */
package var3d.net.center;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public abstract class VStage extends Stage {
    protected final VGame game;
    private Actor background;

    public VStage(VGame game) {
        super(new StretchViewport(game.WIDTH, game.HEIGHT));
        this.game = game;
    }

    /** builds the stage once, after it is made */
    public abstract void init();

    /** the stage is shown again */
    public abstract void reStart();

    public abstract void pause();

    public abstract void resume();

    /** the back key */
    public abstract void back();

    public abstract void changing(float from, float to);

    public void resize(float width, float height) {
        getViewport().update((int) width, (int) height, true);
    }

    /** an actor drawn behind all others */
    public void setBackground(Actor actor) {
        if (background != null) background.remove();
        background = actor;
        getRoot().addActorAt(0, actor);
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            back();
            return true;
        }
        return super.keyDown(keyCode);
    }
}
