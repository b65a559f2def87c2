/*
 * Builds a direction pad as a Group sized to its background image, with one arrow image at the
 * middle of each edge, rotated 0, 180, 90 and 270 degrees for up, down, left and right. Each
 * setXxxEvent call gives one arrow a press listener and a release listener. Every public method
 * returns this, so setup can be chained.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.VGame;

/** the direction pad: four arrows on a pad, each hands its press and its release to a listener */
public class TouchPad extends Group {
    private final TImage up, down, left, right;

    public TouchPad(VGame game) {
        TImage pad = new TImage(game.getTextureRegion(R.touchpad)).disableTouch();
        addActor(pad);
        // The size comes from the background before any arrow is placed, because the arrow
        // positions are read from getWidth() and getHeight().
        setSize(pad.getWidth(), pad.getHeight());
        TextureRegion arrow = game.getTextureRegion(R.btn_arrow);
        // Each point is given with Align.center, half an arrow in from its edge; for example, a
        // 200 px pad with a 60 px arrow puts up at (100, 170) and down at (100, 30).
        up = arrow(arrow, getWidth() / 2, getHeight() - arrow.getRegionHeight() / 2f, 0);
        down = arrow(arrow, getWidth() / 2, arrow.getRegionHeight() / 2f, 180);
        left = arrow(arrow, arrow.getRegionWidth() / 2f, getHeight() / 2, 90);
        right = arrow(arrow, getWidth() - arrow.getRegionWidth() / 2f, getHeight() / 2, 270);
    }

    private TImage arrow(TextureRegion region, float x, float y, float rotation) {
        TImage image = new TImage(region, region).pos(x, y, Align.center).origonCenter().rotation(rotation);
        addActor(image);
        return image;
    }

    public TouchPad pos(float x, float y) {
        setPosition(x, y);
        return this;
    }

    /**
     * Returns the pad rather than the group, so the event setters can follow in the same chain.
     */
    public TouchPad add(Group group) {
        group.addActor(this);
        return this;
    }

    public TouchPad setUpEvent(NodeListener press, NodeListener release) {
        up.isButton(press, release, TImage.CHANGE);
        return this;
    }

    public TouchPad setDownEvent(NodeListener press, NodeListener release) {
        down.isButton(press, release, TImage.CHANGE);
        return this;
    }

    public TouchPad setLeftEvent(NodeListener press, NodeListener release) {
        left.isButton(press, release, TImage.CHANGE);
        return this;
    }

    public TouchPad setRightEvent(NodeListener press, NodeListener release) {
        right.isButton(press, release, TImage.CHANGE);
        return this;
    }
}
