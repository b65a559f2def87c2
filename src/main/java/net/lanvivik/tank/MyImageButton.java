/*
 * Wraps an Image as a two-state button that shows an idle drawable and swaps to a pressed drawable
 * with a light grey tint while touched. A ClickListener added in the main constructor does the
 * swapping and calls an optional action on touch down and another on release. The action on
 * release runs only when the touch ends inside the button's bounds. The enable flag is shared by
 * the listener and the enable/disable methods; while it is false, touches change nothing and run
 * no action.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class MyImageButton extends Image {
    /**
     * Tint applied while pressed; it is reset to white on release or when a drag leaves the
     * bounds.
     */
    final Color GREY_COLOR = new Color(0.9f, 0.9f, 0.9f, 1f);
    MyAction upAction = null;
    MyAction downAction = null;
    Drawable touchup, touchdown;
    boolean enable = true;
    /**
     * Self-reference so the anonymous listener can call hit() on the button.
     */
    MyImageButton mybutton = this;

    /**
     * Uses only the first two regions as idle and pressed images; fewer than two arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public MyImageButton(TextureAtlas.AtlasRegion... region) {
        this(new TextureRegionDrawable(region[0]), new TextureRegionDrawable(region[1]));
    }

    //全部为一张图
    public MyImageButton(TextureRegion region) {
        this(new TextureRegionDrawable(region), new TextureRegionDrawable(region));
    }

    //one res
    public MyImageButton(TextureAtlas.AtlasRegion regions) {
        this(new TextureRegionDrawable(regions), new TextureRegionDrawable(regions));
    }

    /**
     * The first argument becomes the idle (up) image and the second the pressed image, whatever
     * the parameter names say.
     */
    public MyImageButton(TextureAtlas.AtlasRegion downregion, TextureAtlas.AtlasRegion upregion) {
        this(new TextureRegionDrawable(downregion), new TextureRegionDrawable(upregion));
    }


    public MyImageButton(Drawable up, Drawable down) {
        // The idle drawable is what is shown before any touch.
        super(up);
        this.touchup = up;
        this.touchdown = down;
        this.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Calling super keeps ClickListener's pressed and over tracking up to date.
                super.touchDown(event, x, y, pointer, button);
                if (enable) {
                    setDrawable(touchdown);
                    MyImageButton.this.setColor(GREY_COLOR);
                    if (downAction != null)
                        downAction.doSomething();
                }
                // Returning true even when disabled keeps the drag and release events coming;
                // those handlers then return early.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (!enable)
                    return;
                // x and y are local to the button, so a non-null hit means the pointer is still
                // over it; leaving restores the idle look, while coming back restores only the
                // image and not the tint.
                if (mybutton.hit(x, y, true) != null) {
                    setDrawable(touchdown);
                } else {
                    setDrawable(touchup);
                    MyImageButton.this.setColor(Color.WHITE);
                }

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (!enable) {
                    return;
                } else {
                    // Released outside the bounds cancels the action, as with a normal click.
                    if (mybutton.hit(x, y, true) != null) {
                        if (upAction != null) {
                            upAction.doSomething();
                        }
                    }
                    setDrawable(touchup);
                    MyImageButton.this.setColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Sets only the action on release; any action set for touch down stays in place.
     */
    public void setAction(MyAction action) {
        upAction = action;
    }

    public void setAction(MyAction downAction, MyAction upAction) {
        this.downAction = downAction;
        this.upAction = upAction;
    }

    /**
     * Shows the given texture and makes the listener ignore touches until setEnable is called; the
     * tint is not changed.
     */
    public void setDisable(TextureRegion disbaleTexture) {
        this.enable = false;
        setDrawable(new TextureRegionDrawable(disbaleTexture));
    }

    public void setEnable() {
        this.enable = true;
        setDrawable(touchup);
    }
}
