/*
 * Shows level selection in two tiers: five group buttons, each covering 50 levels, and for the
 * chosen group a paged, swipeable grid of level buttons. The showBigLevel flag records which tier
 * is on screen. The back key and the touch pad's left event use it to go from the grid to the
 * groups, or from the groups to StageHead. Picking an unlocked level, or pressing shoot, stores
 * isNewGame and selectLevel in the game's user data and opens a new StageGame. A lastLevel passed
 * to the constructor makes the grid open on the page that holds that level.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import var3d.net.center.VGame;
import var3d.net.center.VStage;

public class StageSelect extends VStage {
    /**
     * Zero-based level the grid should open on; -1 means no preset page.
     */
    int lastLevel = -1;
    Group levelGroup = new Group();
    Group bigGroup = new Group();
    Group scrollPanelGroup = new Group();
    Group panelGroup = new Group();
    /**
     * True while the group buttons are shown, false while a level grid is shown.
     */
    boolean showBigLevel = true;

    public StageSelect(VGame game) {
        super(game);
    }

    public StageSelect(VGame game, int currentLevel) {
        super(game);
        this.lastLevel = currentLevel;
    }

    @Override
    public void changing(float from, float to) {

    }

    @Override
    public void resize(float width, float height) {
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void init() {
        // Both tiers live in levelGroup; panelGroup is added after it so the controls draw on top.
        addActor(levelGroup);
        levelGroup.addActor(bigGroup);
        levelGroup.addActor(scrollPanelGroup);
        initBigButton();
        addActor(panelGroup);
        initControlPanel();
        game.var3dListener.showBanner();
    }

    void initBigButton() {
        // Clearing first lets reStart rebuild the buttons without duplicates and recompute their
        // lock state from Settings.
        bigGroup.clear();
        // The top row is at x 46, 272 and 498 (a 226 step, 186 wide plus a 40 gap), at y 1000.
        for (int i = 0; i < 3; i++)
            new BigLevButton(i).pos(46 + i * (186 + 40), 1000).addTo(bigGroup);

        // The remaining two groups sit centred under the top row, at y 700.
        new BigLevButton(3).pos(160, 700).addTo(bigGroup);
        new BigLevButton(4).pos(386, 700).addTo(bigGroup);
    }

    void showSmallLevel(int index) {
        showBigLevel = false;
        // Any earlier pane and indicator are removed before the chosen group's grid is built.
        scrollPanelGroup.clear();
        initScrollPanel(index);
        bigGroup.setVisible(false);
    }

    void showBigLevel() {
        showBigLevel = true;
        bigGroup.setVisible(true);
        // The pane is thrown away, so the next showSmallLevel builds a fresh one.
        scrollPanelGroup.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public void initControlPanel() {
        Image panel = new Image(game.getTextureRegion(R.bottom));
        panelGroup.addActor(panel);
        TImage shootButton = new TImage(game.getTextureRegion(R.btn_shoot), game.getTextureRegion(R.btn_shoot_pressed));
        shootButton.isButton(btn -> {
            game.playSound("music/btn_down.mp3");
            game.setUserData("isNewGame", true);
            // The shoot button starts the level Settings reports as current, not one picked in the
            // grid.
            game.setUserData("selectLevel", Settings.getCurrentLevel());
            game.setNewStage("StageGame", game.NOEFFECTE);
        }, null, TImage.CHANGE);
        shootButton.pos(567, 356);

        panelGroup.addActor(shootButton);

        TouchPad touchPad = new TouchPad(game);
        touchPad.pos(27, 260).add(panelGroup)
                .setLeftEvent(btn -> {
                    if (showBigLevel) {
                        game.setStage("StageHead", game.NOEFFECTE);
                    } else {
                        showBigLevel();
                    }
                }, null);
    }

    private void initScrollPanel(int group) {
        PagedScrollPane scrollPane = new PagedScrollPane();
        scrollPane.setupOverscroll(200, 2000, 2000);
        // Group g holds levels g*50 to g*50+49.
        int firstLevel = group * 50;
        // Pages take up to 12 levels each: the ends run 12, 24, 36, 48, 50, giving five pages,
        // with the last holding two.
        for (int i = 0; i < 50; ) {
            int end = i + 12;
            if (end > 50) {
                end = 50;
            }
            scrollPane.addPage(new Page(i, end, firstLevel));
            i = end;
        }
        scrollPane.setup();
        scrollPane.setSize(720, 600);
        scrollPane.setScrollSpeedRate(2f);
        scrollPane.setFlingTime(0.2f);
        scrollPane.setFlingStopTime(0.1f);
        scrollPane.setY(650);
        scrollPanelGroup.addActor(scrollPane);

        // Laying out the pane here comes before the jump to a stored page below.
        scrollPane.validate();

        if (lastLevel != -1 && lastLevel / 50 == group) {
            // Example: lastLevel 75 is in group 1; 75 % 50 = 25 and 25 / 12 = 2, so the pane
            // scrolls to x 1440, the third page.
            scrollPane.setScrollX(720 * (lastLevel % 50 / 12));
            scrollPane.updateVisualScroll();
        }

        // One dot per page, so five for a full group.
        Indicator mIndicator = new Indicator(scrollPane.childrenCount);
        scrollPane.setIndicator(mIndicator);
        MyUtils.setScreenCenter(mIndicator);
        // The explicit position centres the dots on the 720-wide pane, at y 600.
        mIndicator.setPosition((720 - mIndicator.getWidth()) / 2, 600);
        scrollPanelGroup.addActor(mIndicator);
    }

    /**
     * Draws a row of page dots and highlights the one at index current.
     */
    class Indicator extends Group {
        final int space = 0;
        int current = 0;
        ArrayList<Image> dots = new ArrayList<Image>();
        TextureRegion actived, inactived;

        public Indicator(int childrenCount) {
            actived = game.getTextureRegion(R.indicator0);
            inactived = game.getTextureRegion(R.indicator1);
            // With space at 0, the width is the dot width times the page count.
            setSize((inactived.getRegionWidth() + space) * childrenCount, inactived.getRegionHeight());
            for (int i = 0; i < childrenCount; i++) {
                Image dot = (i == current) ? new Image(actived) : new Image(inactived);
                dot.setX((inactived.getRegionWidth() + space) * i);
                dots.add(dot);
                addActor(dot);
            }
        }

        /**
         * Called every frame by the pane; it returns early when the page is unchanged, and
         * otherwise swaps the old and new dots' images. Its int parameter keeps it apart from
         * Actor's float setPosition.
         */
        public void setPosition(int i) {
            if (i == current) return;
            dots.get(current).setDrawable(new TextureRegionDrawable(inactived));
            current = i;
            dots.get(current).setDrawable(new TextureRegionDrawable(actived));
        }
    }

    /**
     * Places pages side by side at 720-unit steps inside one container, and snaps to a page once a
     * pan, drag or fling ends.
     */
    class PagedScrollPane extends MyScrollPane {
        private Indicator mIndicator;
        private boolean wasPanDragFling = false;
        private int childrenCount = 0;
        private Group container = new Group();

        public PagedScrollPane() {
            super(null);
        }

        public void setIndicator(Indicator mIndicator) {
            this.mIndicator = mIndicator;
        }

        public void setup() {
            // Installs the container as the scrolled widget; here it runs after all pages are
            // added.
            setWidget(container);
        }

        public void addPages(Actor... children) {
            for (int i = 0; i < children.length; i++) {
                addPage(children[i]);
            }
        }

        public void addPage(Actor actor) {
            // Page n is placed at x 720*n, and the container grows to 720 times the page count,
            // taking the height of the latest page.
            actor.setX(720 * childrenCount);
            childrenCount++;
            container.addActor(actor);
            container.setSize(720 * childrenCount, actor.getHeight());
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if (mIndicator != null) {
                mIndicator.setPosition(getIndex());
            }

            // wasPanDragFling remembers movement from earlier frames, so the snap runs once, on
            // the first frame where all three motions have stopped.
            if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
                wasPanDragFling = false;
                scrollToPage();
            } else if (isPanning() || isDragging() || isFlinging()) {
                wasPanDragFling = true;
            }
        }

        /**
         * Returns the first page whose midpoint lies past the clamped scroll. Example: at scroll
         * 1000, page 0's bound of 360 fails and page 1's bound of 1080 holds, giving 1. It gives 0
         * when there are no pages.
         */
        public int getIndex() {
            int index = 0;

            float currentScrollX = MathUtils.clamp(getScrollX(), 0, getMaxX());

            if (this.childrenCount > 0) {
                for (int i = 0; i < this.childrenCount; i++) {
                    if (currentScrollX < i * 720 + 720 / 2f) {
                        return i;
                    }
                }
            }

            return index;
        }

        /**
         * No snap happens at or beyond either end of the scroll range.
         */
        private void scrollToPage() {
            final float currentScrollX = getScrollX();
            final float endScrollX = getMaxX();

            if (currentScrollX >= endScrollX) {
                return;
            }

            if (currentScrollX <= 0) {
                return;
            }

            Array<Actor> actors = container.getChildren();

            // If pages was added
            if (actors.size > 0) {
                // The target is the first page whose midpoint lies past the scroll, so scroll 1000
                // snaps to 720. If no page matches, the last page's x is kept.
                float page = 0f;
                for (Actor actor : actors) {
                    page = actor.getX();
                    if (currentScrollX < page + actor.getWidth() * 0.5) {
                        break;
                    }
                }
                setScrollX(page);
                return;
            }
        }
    }

    /**
     * Lays out up to 12 level buttons in a 4-by-3 grid on a 720x600 page.
     */
    class Page extends Group {
        static final int pageHeight = 600;
        static final int xCount = 4;
        static final int yCount = 3;
        int slotWidth;
        int slotHeight;
        final int pageWidth = 720;
        final int horizontal_margin = 20;

        /**
         * A page built this way holds only a centred tips image, and no level buttons.
         */
        public Page() {
            setSize(720, 600);

            slotWidth = 170;
            slotHeight = 200;
            Image tips = new Image(game.getTextureRegion(R.word_revive2));
            tips.setPosition(360 - tips.getWidth() / 2, 150);
            addActor(tips);
        }

        public Page(int start, int end, int firstLevel) {
            setSize(720, 600);
            slotWidth = 170;
            slotHeight = 200;
            setup(start, end, firstLevel);
        }

        public void setup(int start, int end, int firstLevel) {
            int i;
            for (i = start; i < end; i++) {
                // Row and column come from the level's index within the group. Example: index 13
                // on the second page gives row (13/4)%3 = 0 and column 1.
                int row = ((i / xCount) % yCount);
                int col = (i % xCount);
                LevelButton lb = new LevelButton(i + firstLevel);
                // Each button is centred in a 170-wide slot after a 20 margin. y is 600 -
                // (row+1)*200 + 30, which puts row 0 at 430 and row 2 at 30, so row 0 is at the
                // top.
                lb.setPosition(horizontal_margin + col * slotWidth + (slotWidth - lb.getWidth()) / 2, pageHeight - (row + 1) * (slotHeight) + 30);
                addActor(lb);
            }
        }

        public class LevelButton extends Group {
            public LevelButton(int level) {
                // Only levels above the current one lock, so the current level itself can be
                // played.
                int isLock = (level > Settings.getCurrentLevel()) ? 1 : 0;

                final Group buttonGroup = new Group();
                addActor(buttonGroup);

                Image button = new Image(game.getTextureRegion(R.btn_level0, false));
                MyUtils.setCenterOrigin(button);
                // The scale is taken about the centre origin set above; levels past 100 get the
                // larger size.
                if (level > 100) {
                    button.setScale(1.5f);
                } else {
                    button.setScale(1.3f);
                }
                if (isLock != 0)
                    button.setDrawable(new TextureRegionDrawable(game.getTextureRegion(R.btn_level1, false)));

                // Both sizes use the image's unscaled width and height.
                buttonGroup.setSize(button.getWidth(), button.getHeight());
                setSize(button.getWidth(), button.getHeight());
                buttonGroup.addActor(button);
                MyUtils.setCenterOrigin(buttonGroup);

                ImageFont levelFont = new ImageFont(game.getTextureRegion(R.num_select_level), 0.8f);
                // The label shows the level one-based.
                levelFont.setText("" + (level + 1));
                levelFont.setTouchable(Touchable.disabled);
                levelFont.setPosition((getWidth() - levelFont.getWidth()) / 2 - 5, 32);

                if (isLock == 0) {
                    buttonGroup.addActor(levelFont);
                }

                if (isLock == 0) {
                    addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The button grows by 0.1 over 0.1 s and shrinks back, and only after
                            // that does the final action start the game.
                            buttonGroup.addAction(Actions.sequence(Actions.scaleBy(0.1f, 0.1f, 0.1f, Interpolation.sine)
                                    , Actions.scaleBy(-0.1f, -0.1f, 0.1f, Interpolation.sine)
                                    , new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            game.playSound("music/btn_down.mp3");
                                            game.setUserData("isNewGame", true);
                                            game.setUserData("selectLevel", level);
                                            game.setNewStage("StageGame", game.NOEFFECTE);
                                            return true;
                                        }
                                    }));
                        }
                    });
                } else {
                    // A locked button shows a lock icon instead of the number and gets no click
                    // listener.
                    Image lock = new Image(game.getTextureRegion(R.lock));
                    lock.setPosition(25, 15);
                    buttonGroup.addActor(lock);
                }
            }
        }
    }

    @Override
    public void reStart() {
        // Rebuilding picks up progress made since the last visit, and the screen always returns to
        // the group tier.
        initBigButton();
        showBigLevel();
    }

    @Override
    public void back() {
        if (showBigLevel) {
            game.setStage("StageHead", game.NOEFFECTE);
        } else {
            showBigLevel();
        }
    }

    class BigLevButton extends Group {
        public BigLevButton(int i) {
            // Group i opens once the current level reaches i*50. For example, a current level of
            // 49 unlocks only group 0, and 50 also unlocks group 1.
            boolean unlock = Settings.getCurrentLevel() >= i * 50;
            new TImage(game.getTextureRegion("image/big_lev" + i + ".png"))
                    .add(this)
                    .pos(14, 45);

            new TImage(game.getTextureRegion("image/big_level.png"))
                    .add(this)
                    .isButton(btn -> {
                        game.playSound("music/btn_down.mp3");
                        // The click sound plays even on a locked group, but only an unlocked one
                        // opens its grid.
                        if (unlock) showSmallLevel(i);
                    }, null, TImage.SCALE);
            new TImage(game.getTextureRegion("image/level_lock.png"))
                    .add(this)
                    .pos(60, 76)
                    .disableTouch()
                    .visiable(!unlock);

            // The group number is shown one-based.
            new ImageFont(game.getTextureRegion(R.num_score), 10)
                    .pos(73, 12)
                    .addTo(this)
                    .setText("" + (i + 1))
                    .touchable(Touchable.disabled);
        }

        BigLevButton pos(float x, float y) {
            setPosition(x, y);
            return this;
        }

        BigLevButton addTo(Group group) {
            group.addActor(this);
            return this;
        }

        BigLevButton drag() {
            MyUtils.setTouchTrack(this);
            return this;
        }
    }
}
