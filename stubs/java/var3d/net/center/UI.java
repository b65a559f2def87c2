/*
 * Stand-in for the var3d framework's actor builder (not served by any registry), returned by
 * VGame.getImage / getTextButton.
 */
package var3d.net.center;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class UI<T extends Actor> {
    private final T actor;

    public UI(T actor) {
        this.actor = actor;
    }

    public UI<T> setPosition(float x, float y, int align) {
        actor.setPosition(x, y, align);
        return this;
    }

    /** the actor shrinks a little while pressed */
    public UI<T> addClicAction() {
        actor.setOrigin(Align.center);
        if (actor instanceof Group) ((Group) actor).setTransform(true);
        actor.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                actor.addAction(Actions.scaleTo(0.9f, 0.9f, 0.1f));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                actor.addAction(Actions.scaleTo(1, 1, 0.1f));
                super.touchUp(event, x, y, pointer, button);
            }
        });
        return this;
    }

    public T show(Group group) {
        group.addActor(actor);
        return actor;
    }

    public T getActor() {
        return actor;
    }
}
