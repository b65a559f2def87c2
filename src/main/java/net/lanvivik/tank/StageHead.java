/*
 * Runs the title screen: a background image slides up over two seconds, and when the slide ends
 * the tank appears and the shoot button starts to work. The shoot button reads the shared
 * touchEnable flag set by that slide. While the slide runs, the button skips to its end state;
 * once it is over, the button switches to the StageSelect stage. A row of bottom buttons forwards
 * to the platform listener, with two of them shown only when the listener reports a matching
 * store. reStart replays the same slide sequence that init sets up.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import var3d.net.center.VGame;
import var3d.net.center.VStage;

public class StageHead extends VStage {
    Image start_bg, tank;
    Group panelGroup = new Group();
    /**
     * Stays false until the intro slide finishes or is skipped; the shoot button uses it to choose
     * between skipping the intro and leaving the screen.
     */
    boolean touchEnable = false;

    public StageHead(VGame game) {
        super(game);

        // Loads these three resource packs when the stage is built.
        game.loadToPackAll(R.title_message, R.word_prop2, R.title_gift);
    }

    @Override
    public void changing(float from, float to) {

    }

    @Override
    public void resize(float width, float height) {
        // Ignores the passed size and uses the real backbuffer size; the true argument re-centres
        // the camera.
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void init() {
        start_bg = new Image(game.getTextureRegion(R.menu_bg));
        tank = new Image(game.getTextureRegion(R.tank0));

        start_bg.setPosition(23, -145);
        // The sequence moves the background up 676 units over 2 seconds, from y -145 to y 531, and
        // then runs the inline action.
        start_bg.addAction(Actions.sequence(Actions.moveBy(0, 676, 2f), new Action() {
            @Override
            public boolean act(float delta) {
                touchEnable = true;
                tank.setVisible(true);
                // Returning true marks the inline action as finished, so its body runs once per
                // sequence.
                return true;
            }
        }));

        addActor(start_bg);
        tank.setPosition(178, 830);
        MyUtils.setCenterOrigin(tank);
        // The -90 degree turn happens about the centre origin set just above.
        tank.setRotation(-90);
        tank.setVisible(false);
        addActor(tank);
        // The panel group is added last so the controls draw over the background and the tank.
        addActor(panelGroup);

        initControlPanel();

        // The bottom buttons sit at y 1200, 104 units apart; each passes a different code to
        // showPrivacy.
        new TImage(game.getTextureRegion("image/btn_user.png"))
                .pos(10, 1200)
                .isButton(btn -> game.var3dListener.showPrivacy(0))
                .add(this);

        new TImage(game.getTextureRegion("image/btn_private.png"))
                .pos(114, 1200)
                .isButton(btn -> game.var3dListener.showPrivacy(1))
                .add(this);

        new TImage(game.getTextureRegion("image/btn_feed.png"))
                .pos(218, 1200)
                .isButton(btn -> game.var3dListener.showPrivacy(-1))
                .add(this);

        //oppo
        new TImage(game.getTextureRegion("image/btn_more.png"))
                .pos(322, 1200)
                .isButton(btn -> game.var3dListener.rate())
                .visiable(game.var3dListener.isOppo())
                .add(this);

        //huawei
        new TImage(game.getTextureRegion("image/btn_account.png"))
                .pos(322, 1200)
                .isButton(btn -> game.var3dListener.showPrivacy(-2))
                .visiable(game.var3dListener.isHuawei())
                .add(this);

        // The ad layer is initialised before the banner is requested.
        game.var3dListener.initAd();
        game.var3dListener.showBanner();
    }

    @Override
    public void reStart() {
        // Puts the same state back as init does: touch off, tank hidden and back at its start
        // spot, background at -145, slide replayed.
        game.var3dListener.showBanner();
        touchEnable = false;
        tank.setPosition(178, 830);
        tank.setVisible(false);
        start_bg.setPosition(23, -145);
        start_bg.addAction(Actions.sequence(Actions.moveBy(0, 676, 2f), new Action() {
            @Override
            public boolean act(float delta) {
                touchEnable = true;
                tank.setVisible(true);
                return true;
            }
        }));
    }

    @Override
    public void back() {
        // The back key is handed to the platform listener's esc.
        game.var3dListener.esc();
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
            // A press does nothing until the listener reports a sign-in.
            if (!game.var3dListener.isSignIn()) return;
            if (touchEnable) {
                game.setStage("StageSelect", game.NOEFFECTE);
            } else {
                // Clearing the actions also drops the completion action, so its two effects are
                // set by hand; 531 is where the slide would end (-145 + 676).
                start_bg.clearActions();
                start_bg.setY(531);
                touchEnable = true;
                tank.setVisible(true);
            }
        }, null, TImage.CHANGE);
        shootButton.pos(567, 356);
        panelGroup.addActor(shootButton);

        TouchPad touchPad = new TouchPad(game);
        // The touch pad is only placed here and gets no event handlers on this screen.
        touchPad.pos(27, 260).add(panelGroup);
    }
}
