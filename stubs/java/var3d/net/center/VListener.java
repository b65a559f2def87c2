/*
 * Stand-in for the var3d framework (not served by any registry): the host's side of the game,
 * declaring exactly the calls the project makes. The phone's game activity and the desktop
 * launcher implement it.
 */
package var3d.net.center;

import com.badlogic.gdx.scenes.scene2d.Group;

public interface VListener {
    void showPrivacy(int style);

    void rate();

    boolean isOppo();

    boolean isHuawei();

    void initAd();

    void showBanner();

    void esc();

    boolean isSignIn();

    /** plays a reward video for the stage that asked; a watched video grants item {@code type} and closes {@code dialog} */
    void playVideoAd(VStage stage, int type, Group dialog);

    void gamePause(int state, int level);

    void hideNative();

    boolean isVideoAvaiable();

    void closeAd();

    void failLevel(String level);
}
