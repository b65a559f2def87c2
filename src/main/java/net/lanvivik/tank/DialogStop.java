/*
 * A pause dialog with three buttons stacked at y 400, 280 and 160. Back home closes the dialog and
 * switches to the select stage. The sound button toggles the game's sound flag and relabels
 * itself. Resume closes the ad, closes the dialog and clears the pause flag of the game stage
 * stored under the "StageGame" key.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.VDialog;
import var3d.net.center.VGame;

public class DialogStop extends VDialog {
	
	public DialogStop(VGame game) {
		super(game);
	}

	@Override
	public void init() {
		TextButton backButton=game.getTextButton(game.bundle.get("backhome"), R.button).setPosition(game.getCenterX(), 400, Align.bottom).addClicAction().show(this);
		backButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.removeDialog(DialogStop.this);
				game.setStage("StageSelect", game.FADEIN);
			}
		});
		// The button is final so its own listener can relabel it; the label reads the flag after
		// the toggle, so it shows the new state.
		final TextButton soundButton=game.getTextButton(game.bundle.get(game.isSound()?"soundon":"soundoff"), R.button).setPosition(game.getCenterX(), 280, Align.bottom).addClicAction().show(this);
		soundButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setIsSound(!game.isSound());
				soundButton.setText(game.bundle.get(game.isSound()?"soundon":"soundoff"));
			}
		});
		TextButton resumeButton=game.getTextButton(game.bundle.get("resume"), R.button).setPosition(game.getCenterX(), 160, Align.bottom).addClicAction().show(this);
		resumeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
                game.var3dListener.closeAd();
				game.removeDialog(DialogStop.this);
				((StageGame)game.getUserData("StageGame")).isPause=false;
			}
		});
	}

	@Override
	public void start() {

	}
	
	@Override
	public void reStart(){
        // Reports the selected level to the listener's failLevel as a string, so level 4 is sent
        // as "4".
        int level=game.getUserData("selectLevel");
        game.var3dListener.failLevel(""+level);
	}

}
