/*
 * A VStage subclass whose six lifecycle and init overrides are all empty, so it adds nothing
 * beyond what the VStage constructor sets up.
 */
package net.lanvivik.tank;

import var3d.net.center.VGame;
import var3d.net.center.VStage;

public class MyStageLoad extends VStage {



    public MyStageLoad(VGame vGame) {
        super(vGame);
    }


    @Override
    public void reStart() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void back() {

    }

    @Override
    public void changing(float from, float to) {

    }

    @Override
    public void init() {

    }
}
