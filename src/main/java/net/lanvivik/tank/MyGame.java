/*
 * Sets up the game: a fixed virtual size, sound on, a FreeBitmapFont under R.mini, the stage
 * loader class name, "StageHead" as the first stage, level migration, and TImage's static game
 * reference.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import var3d.net.center.VGame;
import var3d.net.center.VListener;
import var3d.net.center.freefont.FreeBitmapFont;
import var3d.net.center.freefont.FreePaint;

public class MyGame extends VGame {
	public MyGame(VListener listener) {
		super(listener);
		setSize(Settings.WIDTH, Settings.HEIGHT);
	}

	@Override
	public void init() {
		setIsSound(true);
		setFont(R.mini, new FreeBitmapFont(var3dListener, new FreePaint(25)));

		setStageLoad("net.lanvivik.tank.MyStageLoad");
		setStage("StageHead", NOEFFECTE);
		getGameinfo();
		TImage.game = this;

	}

	// carries the unlocked level over from an older saved info file
	public void getGameinfo() {
		// Runs only while the current level is 0, reading x_active_count from a local info.txt
		// parsed as GameInfo JSON; without that file nothing changes.
		if (Settings.getCurrentLevel() == 0) {
			FileHandle file = Gdx.files.local("info.txt");
			if (file.exists()) {
				String string = file.readString();
				GameInfo oldInfo = new Json().fromJson(GameInfo.class, string);
				Settings.setCurrentLevel(oldInfo.x_active_count);
			}
		}
	}
}
