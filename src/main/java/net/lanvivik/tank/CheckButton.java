/*
 * An Image that acts as a two-state button: setCheck swaps between the enable and disable
 * drawables, and a click listener runs the attached MyAction when a touch is released over it.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class CheckButton extends Image {
	MyAction action=null;
	boolean isActivited=false;
	CheckButton mybutton=this;
	Drawable enableDrawable,disableDrawable;
	public CheckButton(Drawable enable,Drawable disable) {
		super(enable);
		enableDrawable=enable;
		disableDrawable=disable;
		addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// The action fires only if the release point still hits this button, so sliding
				// off before lifting cancels it; with no action set, nothing happens.
				if (mybutton.hit(x, y, true) != null){
					if(action!=null) action.doSomething();
				}
			}
		});
	}
	public CheckButton(TextureAtlas.AtlasRegion region) {
		this(new TextureRegionDrawable(region), new TextureRegionDrawable(region));
	}

	/**
	 * Calls with one or two regions resolve to the fixed-arity constructors, so this form runs
	 * only with zero or three or more regions. It reads region[0] and region[1], so it needs at
	 * least two.
	 */
	public CheckButton(TextureAtlas.AtlasRegion... region) {
		this(new TextureRegionDrawable(region[0]), new TextureRegionDrawable(region[1]));
	}
	public CheckButton(TextureAtlas.AtlasRegion first,TextureAtlas.AtlasRegion second) {
		this(new TextureRegionDrawable(first), new TextureRegionDrawable(second));
	}
	
	public void setAction(MyAction action){
		this.action=action;
	}
	
	public void setCheck(boolean isChecked){
		this.isActivited=isChecked;
		this.setDrawable(isActivited?enableDrawable:disableDrawable);
	}

}
