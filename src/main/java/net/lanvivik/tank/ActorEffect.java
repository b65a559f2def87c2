/*
 * Wraps a ParticleEffect in a scene2d actor that ignores touches and keeps the effect at the
 * actor's position each frame. Once the effect completes, the actor detaches itself and resets the
 * effect, and if it was built with a pool it frees itself back to that pool.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;

public class ActorEffect extends Actor {
    private Pool<ActorEffect> stars;
    private ParticleEffect effect;

    public ActorEffect(Pool<ActorEffect> stars, ParticleEffect effect) {
        setTouchable(Touchable.disabled);
        this.stars = stars;
        this.effect = effect;
        // allowCompletion lets continuous emitters run out, so isComplete can turn true and the
        // cleanup in act runs.
        this.effect.allowCompletion();
    }

    public ActorEffect(ParticleEffect effect) {
        setTouchable(Touchable.disabled);
        this.effect = effect;
        this.effect.allowCompletion();
    }

    public void play(float px, float py) {
        this.setPosition(px, py);
        effect.setPosition(getX(), getY());
        effect.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
        effect.setPosition(getX(), getY());
        if (effect.isComplete()) {
            remove();
            // Resetting before freeing leaves a reused instance ready for its next play call.
            effect.reset();
            // pooled effects go back to their pool once finished
            if (stars != null) {
                stars.free(this);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        effect.draw(batch);
    }
}
