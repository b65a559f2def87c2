package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Action;

class StageGameClosure extends Action {
    final StageGame stageGame;

    StageGameClosure(StageGame game) {
        this.stageGame = game;
    }

    @Override
    public boolean act(float dt) {
        if (stageGame.isControlEnable()) {
            stageGame.tank.attack();
        }
        return true;
    }
}
