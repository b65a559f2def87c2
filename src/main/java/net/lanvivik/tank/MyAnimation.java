/*
 * An Image that plays a frame animation by setting its drawable's region to the frame for the
 * elapsed stateTime, looping by default, and that can be pooled. act advances the time, and draw
 * picks the frame; when removal on finish is set, draw also resets and detaches the actor after
 * one full pass. A touch listener plays a small scale pulse when the actor is clickable, and on a
 * release over the actor it adds the stored Action.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class MyAnimation extends Image implements Pool.Poolable {
    Animation<TextureRegion> animation;
    float stateTime;
    TextureRegionDrawable drawable;
    Action mAction;
    boolean stopAnimation = false;
    boolean mRemove = false;
    boolean isClickable = false;

    public MyAnimation(float time, Array<TextureRegion> textureRegions) {
        animation = new Animation<TextureRegion>(time, textureRegions);
        stateTime = 0;
        init(animation.getKeyFrame(0));
    }

    public MyAnimation(float time, TextureRegion... textureRegions) {
        animation = new Animation<TextureRegion>(time, textureRegions);
        stateTime = 0;
        // Needs at least one region; the first one becomes the starting frame.
        init(textureRegions[0]);
    }

    private void init(final TextureRegion tmpRegion) {
        Image image = new Image(tmpRegion);
        drawable = new TextureRegionDrawable(tmpRegion);
        this.setDrawable(drawable);

        // The temporary Image is used only to read the region's size, so this actor starts at the
        // frame's size.
        this.setSize(image.getWidth(), image.getHeight());
        MyUtils.setCenterOrigin(this);
        setPlayMode(Animation.PlayMode.LOOP);
        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                if (isClickable) {
                    MyAnimation.this.addAction(Actions.scaleBy(.1f, .1f, .1f));
                }
                // Returning true claims the touch so touchUp is delivered here.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (hit(x, y, true) != null) {
                    if (mAction != null) {
                        MyAnimation.this.addAction(mAction);
                    }
                }
                MyAnimation.this.addAction(Actions.scaleBy(-.1f, -.1f, .1f));

            }
        });
    }

    @Override
    public void setSize(float width, float height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    public void setPlayMode(Animation.PlayMode playMode) {
        animation.setPlayMode(playMode);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // super.draw paints the region set on the previous call, so a new frame shows one draw
        // later.
        super.draw(batch, parentAlpha);
        if (!stopAnimation) {
            drawable.setRegion((animation.getKeyFrame(stateTime)));
        }
        // isAnimationFinished turns true once stateTime passes every frame, even in LOOP mode: 4
        // frames at 0.1 s finish from about 0.4 s. clear then drops all actions and listeners,
        // including the touch listener from init.
        if (mRemove && isFinish()) {
            reset();
            remove();
            clear();
        }
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    @Override
    public void reset() {
        // Rewinds to the first frame for pool reuse; draw also calls this before auto-removal.
        stateTime = 0;
        drawable.setRegion(animation.getKeyFrame(0));
    }

    public boolean isFinish() {
        return animation.isAnimationFinished(stateTime);
    }

    public boolean isAnimationFinished(float animationTime) {
        return animation.isAnimationFinished(animationTime);
    }

    public TextureRegion getKeyFrame(float stateTime) {
        return animation.getKeyFrame(stateTime);
    }

    public int getKeyFrameIndex(float stateTime) {
        return animation.getKeyFrameIndex(stateTime);
    }

    public void setStop(boolean stopAnimation) {
        this.stopAnimation = stopAnimation;
    }

    public boolean isStop() {
        return stopAnimation;
    }

    public void setRemoveWhenFinish(boolean remove) {
        mRemove = remove;
    }
}
