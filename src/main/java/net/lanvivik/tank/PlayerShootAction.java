/*
 * Makes the player's tank attack once, if control is enabled; returning true finishes the scene2d
 * action after its first act.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Action;

class PlayerShootAction extends Action {
    final StageGame stageGame;

    PlayerShootAction(StageGame stageGame) {
        this.stageGame = stageGame;
    }

    @Override
    public boolean act(float dt) {
        if (stageGame.isControlEnable()) {
            stageGame.tank.attack();
        }
        return true;
    }
}
