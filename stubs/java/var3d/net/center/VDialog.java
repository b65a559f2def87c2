/*
 * Stand-in for the var3d framework's VDialog (not served by any registry): a full-screen group built by
 * init() when made; the game removes it with removeDialog.
 */
package var3d.net.center;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class VDialog extends Group {
    protected final VGame game;

    public VDialog(VGame game) {
        this.game = game;
        setSize(game.WIDTH, game.HEIGHT);
        init();
    }

    public abstract void init();

    public abstract void start();

    public abstract void reStart();
}
