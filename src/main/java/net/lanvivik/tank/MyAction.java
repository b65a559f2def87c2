/*
 * A one-method callback; removeActor returns one that detaches the captured actor from its parent.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class MyAction {
	public abstract void doSomething();
	
	public static MyAction removeActor(final Actor actor){
		return new MyAction(){

			@Override
			public void doSomething() {
				actor.remove();
			}

		};
	}

}
