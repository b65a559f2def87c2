/*
 * Holds the game's shared constants, the preference keys, and one Preferences store opened when
 * the class loads. It also has a few mutable static fields that other classes read and write
 * directly. Current-level access goes through two helpers that read with a default of 0 and flush
 * on every write.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Settings {
    /**
     * LOG
     */
    public static final String TAG = "CandyPop";
    public static final boolean TEST_MODE = true;

    public static final int CENTERX = 300;
    public static final int CENTERY = 150;
    public static final int MAX_HP = 5;
    /**
     * 900 seconds; convertTime counts down from this value.
     */
    public static final int hpNeedTimes = 15 * 60;
    public static final int BOTTOM_HEIGHT = 100;
    public static final int MAX_WORD_COUNT = 5;
    /**
     * Reward per login day, indexed by day-1; getRewardGold clamps longer streaks to the last
     * entry.
     */
    public static final int[] RewardGolds = {500, 1000, 1500, 2000, 2500};

    /**
     * AREA
     */
    public final static int WIDTH = 720;
    public final static int HEIGHT = 1280;
    /**
     * Folder prefix for every texture loaded through MyUtils' image helpers.
     */
    public final static String bgpath = "bg/";
    public final static String atlapath = "atlas/";
    public final static int TIME_OUT = 1;
    public final static int GAME_FAIL = 4;
    public final static int BRIDGE = 23;
    public final static int VIDEO_GUN = 6;

    /**
     * 存储
     */
    public static final String pref_file = "Candy";
    /**
     * Opened during class initialization, so Gdx.app must already exist when Settings is first
     * used, or this throws NullPointerException. It uses the same name as pref_file.
     */
    public static Preferences prefs = Gdx.app.getPreferences("Candy");
    /**
     * Keys into prefs; changing a value makes data stored under the old key unreachable.
     */
    public static final String CURRENT_HP = "current_hp";
    public static final String HP_SECOND = "hp_second";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String SOUND_ON = "sound_on";
    public static final String MUSIC_ON = "music_on";
    public static final String CURRENT_LEVEL = "current_level";
    public static final String EXIT_WINDOW = "exit_window";
    public static final String PAUSE_WINDOW = "pause_window";
    public static final String LEVEL_WINDOW = "level_window";
    public static final String START_WINDOW = "start_window";
    public static final String HELP_WINDOW = "help_window";
    public static final String BEST_SCORE = "best_score";
    public static final String LAST_SCORE = "last_score";
    public static final String WORD_COUNT = "word_count";
    public static final String CONTINUE_LOGIN_DAYS = "continue_login_days";
    public static final String MAX_LIFE = "max_hp";
    public static final String SHOW_PROMPT = "lock_hp_prompt";
    public static final String CURRENT_SCORE = "current_score";
    public static final String FIRST_PROMPT = "first_prompt";
    public static final String LEFT_COUNT = "left_count";
    public static final String FIRST_LOGIN = "first_login";
    public static final String LEVEL_DATA = "level_data";
    public static final String LEVEL = "level";
    public static final String COMMENT = "comment";
    public static final String HAS_BUY = "has_buy";

    public static final int HP_OUT = 2;
    public static final String SCORE = "score";

    public static final int LEADERBOARD = 2;
    public static final int ACHIEVEMENTS = 3;

    public static final int VIDEO_REVIVE = 0;
    public static final int VIDEO_STAR = 1;
    public static final int VIDEO_SHIELD = 2;
    public static final int VIDEO_REPAIR = 3;
    public static final int VIDEO_TANK = 4;

    public static final int VIDEO_HELP = 5;

    /**
     * Score multipliers in rising order; index i+1 is the star count, so a score of at least 2.2
     * times the level score gives 3 stars.
     */
    public static final float[] starNumRate = {1, 1.5f, 2.2f};
    public static final int MAX_LEVEL = 250;//正式250关


    //模式
    public static final int CLASSICS_MODE = 1;
    public static final int ARCADE_MOVE_MODE = 2;
    public static final int ARCADE_TIME_MODE = 3;
    public static final int STORY_MODE = 4;

    //结束动画
    public static final int GAME_PAUSE = 1;
    public static final int GAME_PASS = 2;
    public static final int GAME_GIFT = 3;

    /**
     * Mutable shared state changed at runtime by other classes, unlike the constants above.
     */
    public static  int tank_num = 1;

    /**
     * Returns 0 when no level has been stored yet.
     */
    public static int getCurrentLevel() {
        return prefs.getInteger(CURRENT_LEVEL, 0);
    }

    public static void setCurrentLevel(int level) {
        // Flushes at once so the level survives an abrupt exit.
        prefs.putInteger(CURRENT_LEVEL, level).flush();
    }

    //小格子
    public static final int tile_size = 48;
    public static final int tile_width = 24;

    //游戏常量
    public static final int DONOTHING = 1;                       //啥都不干

    /**
     * Mutable shared fields; the map size starts at 0 until something assigns it.
     */
    public static String after_fix = "";

    public static int tank_type = 0;
    public static int map_width =0;
    public static int map_height = 0;
}
