/*
 * Static helpers shared by the game's stages: a rectangle overlap test, a capped frame delta,
 * buttons and images loaded from the background folder, canned scene2d scale, move and fade
 * effects, and playback of sound and music gated by stored preferences. The preference-based
 * helpers all read and write the shared Settings.prefs store, so toggling a flag there takes
 * effect on the next call. It also holds the level scoring, the star rating and the countdown text
 * for life refills, computed from tables in Settings.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import var3d.net.center.VGame;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static net.lanvivik.tank.Settings.*;

public class MyUtils {
    public MyUtils(){

    }

    /**
     * Returns the overlap of two rectangles, or null when none of the cases below match. It first
     * checks whether r2's left edge lies inside r1's horizontal span, otherwise whether r1's left
     * edge lies inside r2's span, then does the same for the vertical edges. Example:
     * r1=(0,0,10,10) and r2=(5,5,10,10) take the first branch and give x=5, y=5,
     * width=min(10-5,10)=5, height=5.
     */
    public static Rectangle Intersect(Rectangle r1,Rectangle r2){
        Rectangle rect=new Rectangle();
        if (r2.x>=r1.x && r2.x<r1.x+r1.width) {
            if (r2.y>=r1.y && r2.y<r1.y+r1.height) {
                rect.x=r2.x;
                rect.y=r2.y;
                rect.width=r1.x+r1.width-r2.x<r2.width?r1.x+r1.width-r2.x:r2.width;
                rect.height=r1.y+r1.height-r2.y<r2.height?r1.y+r1.height-r2.y:r2.height;
                return rect;
            }else if (r1.y>r2.y && r1.y<r2.y+r2.height) {
                rect.x=r2.x;
                rect.y=r1.y;
                rect.width=r1.x+r1.width-r2.x<r2.width?r1.x+r1.width-r2.x:r2.width;
                rect.height=r2.y+r2.height-r1.y<r1.height?r2.y+r2.height-r1.y:r1.height;
                return rect;
            }
        }else if (r1.x>r2.x && r1.x<r2.x+r2.width) {
            if (r2.y>=r1.y && r2.y<r1.y+r1.height) {
                rect.x=r1.x;
                rect.y=r2.y;
                rect.width=r2.x+r2.width-r1.x<r1.width?r2.x+r2.width-r1.x:r1.width;
                rect.height=r1.y+r1.height-r2.y<r2.height?r1.y+r1.height-r2.y:r2.height;
                return rect;
            }else if (r1.y>r2.y && r1.y<r2.y+r2.height) {
                rect.x=r1.x;
                rect.y=r1.y;
                rect.width=r2.x+r2.width-r1.x<r1.width?r2.x+r2.width-r1.x:r1.width;
                rect.height=r2.y+r2.height-r1.y<r1.height?r2.y+r2.height-r1.y:r1.height;
                return rect;
            }
        }else if (r1.contains(r2)) {
            rect.x=r2.x;
            rect.y=r2.y;
            rect.width=r2.width;
            rect.height=r2.height;
            return rect;
        }else if (r2.contains(r1)) {
            rect.x=r1.x;
            rect.y=r1.y;
            rect.width=r1.width;
            rect.height=r1.height;
            return rect;
        }
        return null;
    }

    /**
     * 获取单帧时长,如果电脑卡，将大于0.0166，在此处统一拦截处理
     */
    public static float getDeltaTime() {
        // Caps the delta at 1/60 s, about 0.0167; a slow 0.05 s frame returns 0.0167, so motion
        // slows down instead of jumping.
        return Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f);
    }

    /**
     * 根据路径获取对应的按钮
     */
    public static Button getButton(String path) {
        Drawable draw = new TextureRegionDrawable(getTextureRegion(path));
        return new Button(draw);
    }

    /**
     * Tints the button with the given color while pressed and resets it to white on release.
     */
    public static Button getButton(String path, final Color color) {
        final Button button = getButton(path);
        button.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                button.setColor(color);
                // Returning true is needed so that libGDX delivers touchUp to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                button.setColor(Color.WHITE);
            }
        });

        return button;
    }

    /**
     * 坐标之间距离
     */
    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }




    /**
     * actor可以被随意拖拽
     */
    public static void setTouchTrack(final Actor actor) {
        // Drag with logging relative to the origin (0,0).
        setTouchTrack(actor, new Vector2(0, 0));
    }

    /**
     * offset 为日志中输出坐标的参照点
     */
    public static void setTouchTrack(final Actor actor, final Vector2 offset) {
        // Removes every listener already on the actor, including any click handlers, before adding
        // the drag handler.
        actor.clearListeners();
        actor.addListener(new InputListener() {
            float startx;
            float starty;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                startx = x;
                starty = y;
                Gdx.app.log("Candy", "down:x=" + (actor.getX() - offset.x) + "  y=" + (actor.getY() - offset.y));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // x and y are local to the actor, so moving by the offset from the grab point
                // keeps that point under the finger as the actor follows.
                actor.moveBy(x - startx, y - starty);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Logged position is the actor's position minus offset.
                Gdx.app.log("Candy", "up:x=" + (actor.getX() - offset.x) + "  y=" + (actor.getY() - offset.y));
            }
        });
    }

    //getBubbleShake action
    public static Action getBubbleShake() {
        // The random pause of 3 to 6 s is drawn once when the action is built, so every repeat
        // waits the same time. The x scale steps -0.1+0.2-0.15+0.1-0.05 add up to 0, so each 0.8 s
        // wobble returns to the starting scale.
        return forever(delay(MathUtils.random() * 3 + 3f,
                sequence(scaleBy(-0.1f, 0.1f, 0.2f, Interpolation.sine), scaleBy(0.2f, -0.2f, 0.2f, Interpolation.sine),
                        scaleBy(-0.15f, 0.15f, 0.2f, Interpolation.sine), scaleBy(0.1f, -0.1f, 0.1f, Interpolation.sine),
                        scaleBy(-0.05f, 0.05f, 0.1f, Interpolation.sine))));
    }

    /**
     * 果冻动画, 时长0.35秒，4个缓动
     */
    public static Action getJellyAction() {
        // Uses absolute scaleTo, so it always ends at scale 1 whatever the starting scale.
        return sequence(scaleTo(1.3f, 0.7f, 0.1f),
                scaleTo(0.8f, 1.3f, 0.1f),
                scaleTo(1.1f, 0.9f, 0.1f), scaleTo(1.0f, 1.0f, 0.05f));
    }

    //animalBubbleShake action
    public static Action getAnimalShake() {
        // Same pattern as getBubbleShake with a fixed pause of 3 to 13 s and a slower 1.6 s
        // wobble; the x steps -0.1+0.2-0.1+0.1-0.1 sum to 0.
        return forever(delay(MathUtils.random() * 10 + 3f,
                sequence(scaleBy(-0.1f, 0.1f, 0.4f, Interpolation.sine), scaleBy(0.2f, -0.2f, 0.4f, Interpolation.sine),
                        scaleBy(-0.1f, 0.1f, 0.4f, Interpolation.sine), scaleBy(0.1f, -0.1f, 0.2f, Interpolation.sine),
                        scaleBy(-0.1f, 0.1f, 0.2f, Interpolation.sine))));
    }

    //闪动效果
    public static Action getShineAction() {
        // Each 1 s cycle grows by 0.1 while fading to full alpha, then shrinks back while fading
        // to 0, so the actor is invisible at the end of each cycle.
        return forever(sequence(parallel(scaleBy(0.1f, 0.1f, 0.5f, Interpolation.sineIn), alpha(1f, 0.5f, Interpolation.sineIn)),
                parallel(scaleBy(-0.1f, -0.1f, 0.5f, Interpolation.sineOut), alpha(0f, 0.5f, Interpolation.sineOut))));
    }

    //跳动效果
    public static Action getBeatAction() {
        // One 1 s pulse per cycle: up by 0.1, then back down.
        return forever(sequence(scaleBy(0.1f, 0.1f, 0.5f, Interpolation.sineIn), scaleBy(-0.1f, -0.1f, 0.5f, Interpolation.sineOut)));
    }

    //炸弹震动效果
    public static Action getBombShake() {
        // MathUtils.random(int,int) includes both ends, so each amplitude is 3 to 7 pixels.
        float x = MathUtils.random(3, 7);
        float y = MathUtils.random(3, 7);
        // Six 0.05 s moves; the x factors -0.5+1-1+0.7+0.5-0.7 and the y factors 1-0.5-1-0.7+1+0.2
        // both sum to 0, so the actor ends where it started after 0.3 s.
        return sequence(moveBy(-x * .5f, y, 0.05f), moveBy(x, -y * .5f, 0.05f),
                moveBy(-x * 1f, -y * 1f, 0.05f), moveBy(x * .7f, -y * .7f, 0.05f),
                moveBy(x * .5f, y, 0.05f), moveBy(-x * .7f, y * .2f, 0.05f)
        );
    }

    public static Action getScaleUpAction() {
        // From a starting scale of 1, the actor is hidden and shrunk to 0 at once, shown after 0.3
        // s, then overshoots to 1.1 and settles back to 1.0.
        return sequence(visible(false), scaleBy(-1, -1), delay(0.3f, visible(true)),
                scaleBy(1.1f ,1.1f,0.2f,Interpolation.sine),
                scaleBy(-0.1f ,-0.1f,0.1f,Interpolation.sine)
        );
    }

    /**
     * Shows the stored sound flag, on by default, and makes each press flip it and write it to
     * storage at once.
     */
    public static void initSoundBtn(final CheckButton btn_sound) {
        btn_sound.setCheck(prefs.getBoolean(SOUND_ON, true));
        btn_sound.setAction(new MyAction() {
            @Override
            public void doSomething() {
                btn_sound.setCheck(!btn_sound.isActivited);
                prefs.putBoolean(SOUND_ON, btn_sound.isActivited);
                prefs.flush();
            }
        });
    }

    public static void playSound(Sound sound) {
        // A missing preference counts as sound on.
        if (prefs.getBoolean(SOUND_ON, true))
            sound.play();
    }

    public static void loopSound(Sound sound) {
        if (prefs.getBoolean(SOUND_ON, true))
            sound.loop();
    }

    public static void stopSound(Sound sound) {
        // Stops without checking the preference, so sounds started before muting can still be
        // stopped.
        sound.stop();
    }

    public static void playBgMusic(Music music) {
        // The preference is checked before the null check, and an already playing track is not
        // restarted.
        if (prefs.getBoolean(MUSIC_ON, true)) {
            if (music == null)
                return;
            if (!music.isPlaying()) {
                music.setVolume(0.3f);
                music.setLooping(true);
                music.play();
            }
        }
    }

    public static void stopMusic(Music music) {
        if (music == null)
            return;
        // A paused track is left as is, since isPlaying is false for it.
        if (music.isPlaying()) {
            music.pause();
            music.stop();
        }

    }

    public static void pauseMusic(Music music) {
        if (music == null)
            return;
        if (music.isPlaying()) {
            music.pause();
        }
    }

    public static void setCenterOrigin(Actor current) {
        current.setOrigin(current.getWidth() / 2, current.getHeight() / 2);
    }

    public static void setScreenCenter(Actor actor) {
        // With a 720-wide design and an actor 100 wide, x = (720-100)/2 = 310.
        actor.setPosition((Settings.WIDTH - actor.getWidth()) / 2, (Settings.HEIGHT - actor.getHeight()) / 2);
    }

    public static void setParentCenterX(Actor actor, float y) {
        // The actor must already have a parent; otherwise getParent() returns null and this throws
        // NullPointerException.
        actor.setPosition((actor.getParent().getWidth() - actor.getWidth()) / 2, y);
    }

    public static void setParentCenterY(Actor actor, float x) {
        actor.setPosition(x, (actor.getParent().getHeight() - actor.getHeight()) / 2);
    }

    public static Image getImage(String path) {
        // Appends ".png" and loads from the bg/ folder, so "ok" loads bg/ok.png.
        return getBgImage(path + ".png");
    }

    public static TextureRegion getTextureRegion(String path) {
        return getBgTextureRegion(path + ".png");
    }

    public static Image getBgImage(String path) {
        return new Image(getBgTextureRegion(path));
    }

    public static TextureRegion getBgTextureRegion(String path) {
        return new TextureRegion(getBgTexture(path));
    }

    public static Texture getBgTexture(String path) {
        // Each call loads a fresh Texture from internal files; the caller owns it, and disposing
        // it breaks every region or image built on it.
        Texture tex = new Texture(Gdx.files.internal(Settings.bgpath + path));
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return tex;
    }

    public static int getRewardGold(int max_reach_day) {
        // Days past the table length get the last reward: day 7 gives RewardGolds[4] = 2500.
        // Values below 1 index out of bounds.
        if (max_reach_day > Settings.RewardGolds.length) {
            max_reach_day = Settings.RewardGolds.length;
        }
        return Settings.RewardGolds[max_reach_day - 1];
    }

    public static String convertTime(int ssec) {

        // ssec is the number of seconds already elapsed out of the 900 s refill time; for ssec=125
        // the remainder is 775, shown as "12:55".
        int dd = Settings.hpNeedTimes - ssec;
        int minute = dd / 60;
        int second = dd % 60;
        return (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);

    }

    public static int ScoreToStars(int chapter, int currentLevel, int score, boolean pass) {
        int stars = 0;
        if (!pass)
            return stars;
        // Checks the highest threshold first, so the first match gives the most stars. Example:
        // chapter 1, level 5 gives a target of 650 and thresholds 650, 975 and 1430; a score of
        // 1000 gives 2 stars, a score under 650 gives 0 even when passed.
        for (int i = Settings.starNumRate.length - 1; i >= 0; i--) {
            if (score >= getLevelScore(chapter, currentLevel) * Settings.starNumRate[i]) {
                stars = i + 1;
                break;
            }
        }
        return stars;
    }

    /**
     * Levels 0 to 19 give grade level+60. Levels 20 to 99 give 67+2*(level/20), so 20 gives 69 and
     * 99 gives 75. All other levels give 65+3*(level/50), so 100 gives 71, 249 gives 77 and
     * negative levels give 65. The result is chapter*grade*10.
     */
    public static int getLevelScore(int chapter, int currentLevel) {
        int grade;
        if (currentLevel >= 0 && currentLevel < 20) {
            grade = currentLevel + 60;
        } else if (currentLevel >= 20 && currentLevel < 100) {
            grade = 67 + 2 * (currentLevel / 20);
        } else {
            grade = 65 + 3 * (currentLevel / 50);
        }
        return chapter * grade * 10;
    }

    public static Image getZhezhao(VGame vGame) {
        // Full-screen 720x1280 overlay in black at 50% alpha, built by the game's image helper.
        return vGame.getImage(Settings.WIDTH, Settings.HEIGHT, new Color(0, 0, 0,
                0.5f)).getActor();
    }

    public static boolean isLifeFull() {
        // A missing HP entry counts as full.
        return prefs.getInteger(CURRENT_HP, MAX_HP) == MAX_HP;
    }

    public static void MEM_LOG() {
    }

    public static void log(String msg) {
    }

    public static int goodTips(int len) {
        // Maps a length to a tier from 1 to 6 in steps of two, starting at 4; lengths under 4 also
        // give 1, so 9 gives 3 and 20 gives 6.
        if (len >= 4 && len <= 5)
            return 1;
        else if (len >= 6 && len <= 7)
            return 2;
        else if (len >= 8 && len <= 9)
            return 3;
        else if (len >= 10 && len <= 11)
            return 4;
        else if (len >= 12 && len <= 13)
            return 5;
        else if (len >= 14)
            return 6;
        else
            return 1;
    }
}
