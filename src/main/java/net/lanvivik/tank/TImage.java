/*
 * Extends the scene2d Image with chainable setters that return the same instance, so placement,
 * sizing, scaling, visibility and actions fit in one expression. It keeps a Rectangle box that
 * follows position through setPosition and is reset to position and size after every draw. An
 * optional Polygon gets the actor's transform copied in on each act and is outlined by drawDebug.
 * isButton attaches one of four press behaviours chosen by a type constant, and the CHANGE
 * behaviour swaps between the up and down drawables that only the two-region constructor sets.
 * Static helpers build images and drawables from texture files, some with linear filtering and
 * some flipped.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import var3d.net.center.VGame;

/**
 * Nearly every method returns this, so calls can be chained. clone gives the copy its own box and
 * polygon rather than sharing them with the source.
 */
public class TImage extends Image implements Cloneable {
    /**
     * tank 组件  加入一些方便开发的东西
     */

    public static final int NONE = -1;
    /**
     * Its position follows setPosition, and it is reset to position and size after each draw.
     * copyBox hands out a separate Rectangle, so changing that copy never moves this one.
     */
    public Rectangle box = new Rectangle();
    /**
     * Cleared by disableSound. Only the GREY button behaviour plays a sound when this is set.
     */
    boolean soundEnable = true;
    /**
     * Optional outline in local coordinates. While it is non-null, act copies the actor's origin,
     * rotation, scale and position into it, and drawDebug draws its transformed vertices.
     */
    public Polygon polygon = null;
    /**
     * Set only by the two-region constructor. onTouchDown and the CHANGE button show this drawable
     * on press, and the up drawable on release.
     */
    TextureRegionDrawable downDrawable;
    TextureRegionDrawable upDrawable;
    /**
     * Callbacks stored by setTouchEvent, run by onTouchUp and onTouchDown after they swap the
     * drawable.
     */
    TClickListener upEvent;
    TClickListener downEvent;
    /**
     * Shared by all instances. GREY buttons call playSound on it at press while sound is enabled,
     * so it must be assigned before such a press.
     */
    public static VGame game;
    /**
     * Values for isButton's type argument. Any other value, NONE included, falls through to the
     * plain click behaviour.
     */
    public final static int SCALE = 0;
    public final static int GREY = 1;
    public final static int CHANGE = 2;
    /**
     * Tint used while a GREY button is held. It scales red, green and blue to 90 percent and
     * leaves alpha at full.
     */
    final Color GREY_COLOR = new Color(0.9f, 0.9f, 0.9f, 1);

    /**
     * init runs after the superclass constructor, so box copies whatever size the actor was given
     * there.
     */
    public TImage() {
        init();
    }

    /**
     * Callback for the button and touch helpers; it receives the image that was pressed or
     * released.
     */
    public interface TClickListener {
        void onClicked(final TImage image);
    }

    public TImage(Texture texture) {
        super(texture);
        init();
    }

    public TImage(NinePatch patch) {
        super(patch);
        init();

    }

    public TImage(TextureRegion region) {
        super(region);
        init();
    }

    /**
     * Starts out showing the up region and keeps drawables for both regions, so onTouchDown,
     * onTouchUp and the CHANGE button can switch between them.
     */
    public TImage(TextureRegion up, TextureRegion down) {
        super(up);
        upDrawable = new TextureRegionDrawable(up);
        downDrawable = new TextureRegionDrawable(down);
        init();
    }



    public TImage(Skin skin, String drawableName) {
        super(skin, drawableName);
        init();
    }

    public TImage(Drawable drawable) {
        super(drawable);
        init();
    }

    public TImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
        init();
    }

    public TImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
        init();
    }

    /**
     * The size is set explicitly because no drawable reaches the superclass constructor. For
     * example, a 64x32 file gives a 64x32 image, and init then copies that size into box.
     */
    public TImage(String assetName) {
        //根据名字进行读取确定大小
        Texture texture = new Texture(assetName);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        setSize(texture.getWidth(), texture.getHeight());
        init();
    }

    /**
     * Shows the down drawable first, then calls the down callback with this image if one is set.
     */
    public void onTouchDown() {
        setDrawable(downDrawable);
        if (downEvent != null) downEvent.onClicked(this);
    }

    public void onTouchUp() {
        setDrawable(upDrawable);
        if (upEvent != null) upEvent.onClicked(this);
    }

    /**
     * Either callback may be null; a null one is simply skipped when the touch method runs.
     */
    public void setTouchEvent(final TClickListener touchDown, final TClickListener touchUp) {
        this.downEvent = touchDown;
        this.upEvent = touchUp;
    }


    /**
     * Runs at the end of every constructor. Only the size is copied here; box's position is filled
     * in later by setPosition and draw.
     */
    protected void init() {
        //设置宽度和高度
        box.setSize(getWidth(), getHeight());

    }

    /**
     * Centres this image on the actor in parent coordinates, using unscaled sizes. For example, an
     * actor at (100,50) sized 200x100 and a 40x20 image give (180,90).
     */
    public TImage toCenterOf(final Actor actor) {
        setPosition(actor.getX() + actor.getWidth() / 2 - getWidth() / 2, actor.getY() + actor.getHeight() / 2 - getHeight() / 2);
        return this;
    }

    /**
     * @param w 宽度
     * @return
     */
    public TImage width(final float w) {
        setWidth(w);
        return this;
    }

    /**
     * 长度
     *
     * @param h 设置高度
     * @return
     */
    public TImage height(final float h) {
        setHeight(h);
        return this;
    }

    public float width() {
        return getWidth();
    }

    public float height() {
        return getHeight();
    }

    public TImage disableTouch() {
        setTouchable(Touchable.disabled);
        return this;
    }

    /**
     * Only affects presses handled by listeners from isButton, because those check the flag when
     * the touch happens.
     */
    public TImage disableSound() {
        soundEnable = false;
        return this;
    }

    public TImage action(final Action action) {
        addAction(action);
        return this;
    }

    public TImage enableTouch() {
        setTouchable(Touchable.enabled);
        return this;
    }

    /**
     * 设置图片的背景
     *
     * @param drawable
     * @return
     */
    public TImage drawable(final Drawable drawable) {
        setDrawable(drawable);
        return this;
    }

    public TImage toCenterXOf(final Actor actor) {
        setX(actor.getX() + actor.getWidth() / 2 - getWidth() / 2);
        return this;
    }

    public TImage toCenterYOf(final Actor actor) {
        setY(actor.getY() + actor.getHeight() / 2 - getHeight() / 2);
        return this;
    }

    /**
     * Centres on the stage's world width. It goes through x, so box only catches up at the next
     * draw.
     */
    public TImage toStageXCenter(final Stage stage) {
        x(stage.getWidth() / 2 - getWidth() / 2);
        return this;
    }

    public TImage toStageYCenter(final Stage stage) {
        y(stage.getHeight() / 2 - getHeight() / 2);
        return this;
    }

    /**
     * Puts this image's right edge against the actor's left edge, with the bottoms aligned.
     */
    public TImage toLeftOf(final Actor actor) {
        setPosition(actor.getX() - getWidth(), actor.getY());
        return this;
    }

    /**
     * align picks which point of this image lands on that spot, following Actor.setPosition with
     * an alignment.
     */
    public TImage toLeftOf(final Actor actor, int align) {
        setPosition(actor.getX() - getWidth(), actor.getY(), align);
        return this;
    }

    /**
     * 设置到actor右边,外部
     *
     * @param actor
     * @return
     */
    public TImage toRightOf(final Actor actor) {
        // Puts the left edge on the actor's right edge, with the bottoms aligned.
        setPosition(actor.getRight(), actor.getY());
        return this;
    }

    /**
     * 设置到actor的上面
     *
     * @param actor 设置到actor的上边，这个
     * @return
     */
    public TImage toTopOf(final Actor actor) {
        setPosition(actor.getX(), actor.getTop());
        return this;
    }

    /**
     * 设置到actor的下边,这个参照actor的左下角,向下
     *
     * @param actor
     * @return
     */
    public TImage toBottomOf(final Actor actor) {
        setPosition(actor.getX(), actor.getY() - getHeight());
        return this;
    }

    /**
     * 设置到左边，actor的左上边，向左上角
     *
     * @param actor
     * @return
     */
    public TImage toLeftTopOf(final Actor actor) {
        // Puts the right edge on the actor's left edge and the bottom on the actor's top, so the
        // image sits diagonally above and to the left.
        setPosition(actor.getX() - getWidth(), actor.getTop());
        return this;
    }

    /**
     * 设置到actor左下角
     *
     * @param actor
     * @return
     */
    public TImage toLeftBottomOf(final Actor actor) {
        // Puts this image's bottom-left corner on the actor's bottom-left corner, the same result
        // as pos(Actor).
        setPosition(actor.getX(), actor.getY());
        return this;
    }

    /**
     * 添加一个actor到Stage中
     *
     * @param stage 限制只能添加Stage
     * @return
     */
    public TImage add(Stage stage) {
        stage.addActor(this);
        return this;
    }

    /**
     * 添加到一个actor中
     *
     * @param group 限制只能添加group
     * @return
     */
    public TImage add(Group group) {
        group.addActor(this);
        return this;
    }

    /**
     * 设置
     *
     * @param pos 设置位置
     * @return 句柄
     */
    public TImage pos(final Vector2 pos) {
        setPosition(pos.x, pos.y);
        return this;
    }

    /**
     * 设置位置
     *
     * @param actor 参考其他，位置是基于其他占领位置
     * @return 本句柄
     */
    public TImage pos(final Actor actor) {
        setPosition(actor.getX(), actor.getY());
        return this;
    }

    /**
     * 设置
     *
     * @param x 新的x
     * @return 句柄
     */
    public TImage pos(final float x, final float y) {
        setPosition(x, y);
        return this;
    }

    public TImage pos(final float x, final float y, int align) {
        setPosition(x, y, align);
        return this;
    }

    /**
     * 设置可以拖动的
     */
    public TImage drag() {
        MyUtils.setTouchTrack(this);
        return this;
    }


//重写setPosition

    @Override
    public void setPosition(float x, float y) {
        // super runs first so the actor moves, then x and y are mirrored into box. Actor.setX and
        // setY set the fields without passing through here, so after those box catches up at the
        // next draw.
        super.setPosition(x, y);
        box.setX(x);
        box.setY(y);
    }

    public TImage scale(final float scale) {
        setScale(scale);
        return this;
    }

    /**
     * Changes the real size rather than the scale factor, and the change compounds on repeat. For
     * example, 100x40 scaled by 0.5 becomes 50x20, and a second call gives 25x10.
     */
    public TImage sizeScale(final float scale) {
        setSize(getWidth() * scale, getHeight() * scale);
        return this;
    }

    public TImage scale(final float scalex, final float scaley) {
        setScale(scalex, scaley);
        return this;
    }

    public TImage scaleX(float f) {
        setScaleX(f);
        return this;
    }

    public TImage scaleY(float f) {
        setScaleY(f);
        return this;
    }

    /**
     * i is an Align constant such as Align.center, which places the origin relative to this
     * image's own width and height.
     */
    public TImage origon(int i) {
        setOrigin(i);
        return this;
    }

    /**
     * Copies the other actor's origin values as they are, without adjusting them to this image's
     * size.
     */
    public TImage origon(Actor actor) {
        setOrigin(actor.getOriginX(), actor.getOriginY());
        return this;
    }

    public TImage origonCenter() {
        setOrigin(Align.center);
        return this;
    }

    /**
     * 改变x
     *
     * @param count
     * @return
     */
    public TImage offsetX(final float count) {
        setX(getX() + count);
        return this;
    }

    public TImage offsetY(final float count) {
        setY(getY() + count);
        return this;
    }

    /**
     * Moves diagonally by the same amount on both axes.
     */
    public TImage offset(final float count) {
        offsetX(count);
        offsetY(count);
        return this;
    }

    public TImage offset(final float x, final float y) {
        offsetX(x);
        offsetY(y);
        return this;
    }

    public TImage size(final float w, final float h) {
        setSize(w, h);
        return this;
    }

    public TImage size(final Actor a) {
        setSize(a.getWidth(), a.getHeight());
        return this;
    }

    @Override
    public void act(float delta) {
        // super runs first so actions applied this frame, such as rotateBy, already show in the
        // rotation and position copied below.
        super.act(delta);
        // The polygon's vertices stay local and only its transform is refreshed, so
        // getTransformedVertices follows the image as it moves, spins or scales.
        if (polygon != null) {
            polygon.setOrigin(getOriginX(), getOriginY());
            polygon.setRotation(getRotation());
            polygon.setScale(getScaleX(), getScaleY());
            polygon.setPosition(getX(), getY());

        }
    }


    /**
     * Builds a rectangle outline from the local size and the current transform, but does not store
     * it. For example, a 40x20 image gives (0,0),(40,0),(40,20),(0,20). Assign the result to
     * polygon, or pass its vertices to setPolygon, so act keeps it in step.
     */
    public Polygon makeAPloygon() {
        Polygon p = new Polygon(new float[]{
                0, 0,
                getWidth(), 0,
                getWidth(), getHeight(),
                0, getHeight()
        });
        p.setPosition(getX(), getY());
        p.setOrigin(getOriginX(), getOriginY());
        p.setScale(getScaleX(), getScaleY());
        p.setRotation(getRotation());
        return p;
    }

    /**
     * @param listener 监听
     * @return 设置监听
     */
    public TImage listener(final EventListener listener) {
        addListener(listener);
        return this;
    }

    /**
     * @param listener: listener 监听器
     * @return 转化到图片
     */
    public TImage isButton(final TClickListener listener) {
        // The default button is the GREY press tint with no release callback.
        return isButton(listener, null, GREY);
    }

    public TImage isButton(final TClickListener listener, final TClickListener upListener, int type) {
        // Moves the origin to the centre so the SCALE bounce shrinks around the middle rather than
        // the bottom-left corner.
        origonCenter();
        // SCALE reacts to a completed click. It shrinks to 0.9 and back in 0.1 seconds each, then
        // runs the callback, so listener fires about 0.2 seconds after the click.
        if (type == SCALE) {
            ClickListener scaleListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    TImage.this.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f), Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            if (soundEnable) {
                            }
                            if (listener != null)
                                listener.onClicked(TImage.this);
                        }
                    })));
                }
            };
            addListener(scaleListener);
        } else if (type == GREY) {
            ClickListener greyListener = new ClickListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer, int button) {
                    super.touchDown(event, x, y, pointer, button);
                    if (soundEnable) {
                        game.playSound("music/btn_down.mp3");
                    }
                    setColor(GREY_COLOR);
                    // Returning true claims the touch, so this listener also receives the drag and
                    // up events for that pointer.
                    return true;
                }


                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    // x and y are in this image's local coordinates, so hit tells whether the
                    // finger is still over it. The tint follows the finger in and out.
                    Actor actor = TImage.this.hit(x, y, true);
                    if (actor != null) {
                        TImage.this.setColor(GREY_COLOR);
                    } else {
                        TImage.this.setColor(Color.WHITE);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // The same hit test applies here: a release outside skips the callback. The
                    // colour is set to white either way, replacing any colour set earlier with
                    // color().
                    Actor src = TImage.this.hit(x, y, true);
                    if (src != null) {
                        if (listener != null) {
                            listener.onClicked(TImage.this);
                        }
                    }
                    setColor(Color.WHITE);
                }

            };
            addListener(greyListener);

        } else if (type == CHANGE) {
            // CHANGE swaps to the down drawable and calls listener at press. On release it calls
            // upListener, then swaps back, wherever the finger is lifted.
            ClickListener changeListener = new ClickListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer, int button) {
                    super.touchDown(event, x, y, pointer, button);
                    setDrawable(downDrawable);
                    if (listener != null) {
                        listener.onClicked(TImage.this);
                    }
                    // Claims the touch so that touchUp is delivered to this listener.
                    return true;
                }


                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    if (null != upListener) {
                        upListener.onClicked(TImage.this);
                    }
                    setDrawable(upDrawable);
                }

            };
            addListener(changeListener);

        } else {
            // Any other type runs listener straight from a completed click, with no visual
            // feedback.
            ClickListener simpleListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (soundEnable) {
                    }
                    if (listener != null)
                        listener.onClicked(TImage.this);
                }
            };
            addListener(simpleListener);
        }
        return this;
    }

    /**
     * Uses the unscaled size, so scale and rotation are ignored.
     */
    public float centerX() {
        return getX() + getWidth() / 2;
    }

    public float centerY() {
        return getY() + getHeight() / 2;
    }

    @Override
    public void drawDebug(ShapeRenderer shapes) {
        // super draws the actor's bounds, then the polygon outline is drawn from the vertices
        // transformed during act.
        super.drawDebug(shapes);
        if (polygon != null) {
            shapes.polygon(polygon.getTransformedVertices());
        }
    }


    /**
     * Vertices are x,y pairs in local coordinates. The transform is filled in on the next act.
     */
    public void setPolygon(final float[] vertices) {
        polygon = new Polygon(vertices);
    }

    public TImage inRightOf(final Actor actor) {
        // The in* methods place this image inside the actor, in the actor's own coordinates, so
        // they fit when this image is its child. This one aligns the right edges along the bottom.
        setPosition(actor.getWidth() - getWidth(), 0);
        return this;
    }

    public TImage inLeftOf(final Actor actor) {
        // The actor's size does not matter: the bottom-left of the parent is (0,0) for any actor.
        setPosition(0, 0);
        return this;
    }

    public TImage inTopOf(final Actor actor) {
        // Puts the top edge against the actor's top and leaves x unchanged.
        setY(actor.getHeight() - getHeight());
        return this;
    }

    public TImage inCenterXOf(final Actor actor) {
        setX(actor.getWidth() / 2 - getWidth() / 2);
        return this;
    }

    public TImage inCenterYOf(final Actor actor) {
        setY(actor.getHeight() / 2 - getHeight() / 2);
        return this;
    }

    /**
     * For example, an actor of 200x100 and an image of 40x20 give (80,40).
     */
    public TImage inCenterOf(final Actor actor) {
        setX(actor.getWidth() / 2 - getWidth() / 2);
        setY(actor.getHeight() / 2 - getHeight() / 2);
        return this;
    }

    public TImage x(float f) {
        setX(f);
        return this;
    }

    public TImage y(float f) {
        setY(f);
        return this;
    }


    public TImage name(final Object name) {
        // Any object can be passed, and its toString becomes the name.
        setName(name.toString());
        return this;
    }

    public String name() {
        return getName();

    }

    /**
     * 替代另一个同等的对象
     *
     * @param object 需要替代的
     * @return 句柄
     */
    public TImage replace(final Actor object) {
        // Takes the other actor's parent, size, position, origin and z-index. The actor must have
        // a parent, and it stays in that parent. setZIndex comes after the add because it has no
        // effect until this image is among the parent's children.
        add(object.getParent());
        size(object);
        pos(object);
        origon(object);
        setZIndex(object.getZIndex());
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Refreshes box after drawing, so it holds the drawn position and size even after setX,
        // setY or setSize. Scale and rotation are not included.
        box.set(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public TImage debug() {
        // 高亮边框
        super.debug();
        return this;
    }

    public Vector2 getPos() {
        return new Vector2(getX(), getY());
    }

    public Vector2 getCenterPos() {
        return new Vector2(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

    public TImage hide() {
        if (isVisible()) {
            setVisible(false);
        }
        return this;
    }

    public TImage visiable() {
        if (!isVisible()) {
            setVisible(true);
        }
        return this;
    }

    public TImage visiable(final boolean visiable) {
        setVisible(visiable);
        return this;
    }

    /**
     * 获取大小
     *
     * @return 图片的大小
     */
    public Vector2 size() {
        return new Vector2(getWidth(), getHeight());
    }

    public TImage front() {
        toFront();
        return this;
    }

    /**
     * Returns a separate Rectangle, so callers can change it without moving box.
     */
    public Rectangle copyBox() {
        return new Rectangle(box);
    }

    public TImage rotateAction(final float rot, final float duration, final boolean repeat) {
        // With repeat set, the rotation continues until the action is removed. For example, rot
        // 360 with duration 2 makes one full turn every two seconds.
        if (repeat) {
            // 重复
            addAction(Actions.forever(Actions.rotateBy(rot, duration)));
        } else {
            addAction(Actions.rotateBy(rot, duration));
        }
        return this;
    }

    public TImage alignCenter(final TImage alignImg) {
        // Vertical only: lines this image's centre up with the other image's centre and leaves x
        // untouched.
        setY(alignImg.centerY() - getHeight() / 2);
        return this;
    }

    public TImage alpha(final float alpha) {
        // Applied as an action, so the alpha changes on the next act rather than right away.
        addAction(Actions.alpha(alpha));
        return this;
    }

    public TImage alpha(final float alpha, final float duration) {
        addAction(Actions.alpha(alpha, duration));
        return this;
    }

    public TImage rotation(float rot) {
        setRotation(rot);
        return this;
    }

    public TImage color(Color color) {
        setColor(color);
        return this;
    }

    public TImage color(String color) {
        // Skips the change when the string is empty; otherwise Color.valueOf parses it as a hex
        // colour.
        if (color.length() > 0)
            setColor(Color.valueOf(color));
        return this;
    }

    public TImage print() {
        // Logs the bottom-left position, then the centre, each with an f suffix.
        Gdx.app.log("TImage", getX() + "f," + getY() + "f     " + getX(Align.center) + "f," + getY(Align.center) + "f");
        return this;
    }

    public static TImage makeColorImage(Color color_) {
        Texture whiteTexture;
        // Fills a 4x4 texture with one colour. The pixmap can be disposed once the texture exists,
        // because the texture has already uploaded the pixels. The 1-pixel NinePatch borders let
        // it stretch to the Settings width and height.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(color_);
        pixmap.fill();
        whiteTexture = new Texture(pixmap);
        pixmap.dispose();
        TImage back = new TImage(new NinePatch(whiteTexture, 1, 1, 1, 1));
        back.setSize(Settings.WIDTH, Settings.HEIGHT);
        return back;
    }

    public static TImage loadImage(String name) {
        return new TImage(getTexture(name));
    }

    /**
     * 加载内部图片
     *
     * @param path 路径
     * @return 图片
     */
    public static TImage loadInerImg(String path) {
        return new TImage(getTexture(path));

    }

    /**
     * Uses getNoTexture, so no filter is set and the texture keeps its default filtering.
     */
    public static TImage loadInerNoImg(String path) {
        return new TImage(getNoTexture(path));
    }

    /**
     * 加载翻折之后的文件
     *
     * @param path 文件名
     * @return
     */
    public static TImage loadInerImgFlip(String path) {
        TextureRegion textureRegion = new TextureRegion(getTexture(path));
        // flip(true, false) mirrors the region horizontally only.
        textureRegion.flip(true, false);
        return new TImage(textureRegion);
    }


    public static Drawable loadInerDrawable(String path) {
        Texture texture = getTexture(path);
        TextureRegion textureRegion = new TextureRegion(texture);
        return new TextureRegionDrawable(textureRegion);
    }

    public static Drawable loadInerNoDrawable(String path) {
        Texture texture = getNoTexture(path);
        TextureRegion textureRegion = new TextureRegion(texture);
        return new TextureRegionDrawable(textureRegion);
    }

    public static Drawable loadInerFlipDrawable(String path) {
        Texture texture = getTexture(path);
        TextureRegion textureRegion = new TextureRegion(texture);
        textureRegion.flip(true, false);
        return new TextureRegionDrawable(textureRegion);

    }

    public static TImage loadInerImg(String path, boolean flipX, boolean flipY) {
        Texture texture = getTexture(path);
        TextureRegion textureRegion = new TextureRegion(texture);
        textureRegion.flip(flipX, flipY);
        return new TImage(textureRegion);

    }

    public static TImage loadInerNoImg(String path, boolean flipX, boolean flipY) {
        Texture texture = getNoTexture(path);
        TextureRegion textureRegion = new TextureRegion(texture);
        textureRegion.flip(flipX, flipY);
        return new TImage(textureRegion);
    }

    /**
     * Creates a new Texture on every call, so loading the same path twice gives two separate
     * textures.
     */
    public static Texture getTexture(String name) {
        Texture texture = new Texture(name);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public static Texture getNoTexture(String name) {
        return new Texture(name);
    }

    @Override
    public TImage clone() {
        // super.clone copies fields shallowly, so box and polygon would otherwise be shared. box
        // gets a new Rectangle, and polygon is rebuilt from a copy of its local vertices, with its
        // transform refreshed at the copy's next act.
        TImage image = null;
        try {
            image = (TImage) super.clone();
            image.box = new Rectangle(box);
            if (polygon != null) image.setPolygon(polygon.getVertices().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return image;
    }
}
