/*
 * Speeds up and shortens touch scrolling on a scene2d ScrollPane. The superclass flick listener is
 * wrapped so pan and fling deltas reach it multiplied by scrollSpeedRate. fling() and act() count
 * the fling down in flingLeft and end it once fewer than flingStopTime seconds remain.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/** a ScrollPane whose drags and flings go scrollSpeedRate times as far and whose flings stop flingStopTime early */
public class MyScrollPane extends ScrollPane {
    private float scrollSpeedRate = 1, flingStopTime, flingLeft;

    public MyScrollPane(Actor widget) {
        super(widget);
    }

    public void setScrollSpeedRate(float rate) {
        scrollSpeedRate = rate;
    }

    public void setFlingStopTime(float time) {
        flingStopTime = time;
    }

    @Override
    protected ActorGestureListener getFlickScrollListener() {
        final ActorGestureListener flick = super.getFlickScrollListener();
        // pan and fling only scale and forward, so a 10 px drag at rate 2 reaches flick as 20 px.
        return new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                flick.pan(event, x, y, deltaX * scrollSpeedRate, deltaY * scrollSpeedRate);
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                flick.fling(event, velocityX * scrollSpeedRate, velocityY * scrollSpeedRate, button);
            }

            @Override
            public boolean handle(Event event) {
                if (super.handle(event)) {
                    // A touch-down this listener takes stops a running fling at once, so tapping
                    // moving content catches it instead of letting it glide on.
                    if (((InputEvent) event).getType() == InputEvent.Type.touchDown) MyScrollPane.this.fling(0, 0, 0);
                    return true;
                } else if (event instanceof InputEvent && ((InputEvent) event).isTouchFocusCancel()) {
                    cancel();
                }
                return false;
            }
        };
    }

    @Override
    public void fling(float flingTime, float velocityX, float velocityY) {
        flingLeft = flingTime;
        super.fling(flingTime, velocityX, velocityY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (flingLeft > 0) {
            flingLeft -= delta;
            // With a 1 s fling and flingStopTime 0.25, this fires after about 0.75 s; the call
            // also zeroes flingLeft, so the check ends there.
            if (flingLeft < flingStopTime) fling(0, 0, 0);
        }
    }
}
