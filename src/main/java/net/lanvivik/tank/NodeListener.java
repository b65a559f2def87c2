package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** a touch on a node (button, pad arrow); usable wherever TImage takes a click listener */
@FunctionalInterface
public interface NodeListener extends TImage.TClickListener {
    void onTouchEvent(Actor actor);

    @Override
    default void onClicked(TImage image) {
        onTouchEvent(image);
    }
}
