/*
 * Holds the saved player data that Json maps from text: item counts and active flags, plus one
 * LevInfo per level with its best score, stars and in-level record. Every per-level query and
 * total goes through getLevInfo's linear search by level number.
 */
package net.lanvivik.tank;

public class GameInfo {
    public int x_gold;
    public int x_colorpen_count;
    public int x_colorpen_active;
    public int x_bullet_count;
    public int x_shovel_count;
    public int x_shovel_active;
    public int x_bomb_count;
    public int x_bomb_active;
    public int x_HP;
    public long x_HP_second;
    public int x_rocket_count;
    public int x_rocket_active;
    public int x_active_count;

    LevInfo[] levs;


    public GameInfo() {

    }

    public void saveScore(int level, int score, int star) {
        getLevInfo(level).updateMaxScore(score, star);
    }

    /**
     * Returns null when no entry matches. In that case getScoreInLevel, getStarsInLevel,
     * getFinishInfo and saveScore throw NullPointerException, and the totals need an entry for
     * every level from 0 to MAX_LEVEL - 1.
     */
    public LevInfo getLevInfo(int level) {
        for (int i = 0; i < levs.length; i++) {
            if (level == levs[i].level) {
                return levs[i];
            }
        }
        return null;
    }

    public int getScoreInLevel(int level) {
        return getLevInfo(level).maxScore;
    }

    public int getStarsInLevel(int level) {
        return getLevInfo(level).starNum;
    }

    public boolean getFinishInfo(int level) {
        return getLevInfo(level).finishInfo == 1;
    }


    public int getTotalStar() {
        int starNum = 0;
        for (int i = 0; i < Settings.MAX_LEVEL; i++) {
            starNum += getLevInfo(i).starNum;
        }
        return starNum;
    }

    public int getTotalScore() {
        int score = 0;
        for (int i = 0; i < Settings.MAX_LEVEL; i++) {
            score += getLevInfo(i).maxScore;
        }
        return score;
    }


    public static class LevInfo {
        public int level;
        public int finishInfo;  //0表示没完成，1表示完成
        public int starNum;
        public int maxScore;
        public int[] stars = new int[3];
        public int[] flags = new int[3];
        public float lastX;
        public float lastY;
        public int life_count;

        public LevInfo() {

        }

        public LevInfo(int level) {
            this.level = level;
            finishInfo = 0;
            maxScore = 0;
            starNum = 0;
        }

        /**
         * Clears the in-level record, then keeps the higher of old and new separately for score
         * and stars. A run with score 500 and 1 star after a best of 300 and 2 stars stores 500
         * and 2.
         */
        public void updateMaxScore(int score, int star) {
            clearRecord();
            if (score > maxScore) {
                maxScore = score;
            }
            if (star > starNum) {
                starNum = star;
            }
        }

        public int[] getStars() {
            return stars;
        }

        public int[] getCheckPoint() {
            return flags;
        }

        public void clearRecord() {
            for (int i = 0; i < 3; i++) {
                stars[i] = 0;
                flags[i] = 0;
            }
            lastX = 0;
            lastY = 0;
            // life_count restarts at 3 for a fresh attempt.
            life_count = 3;
        }

    }
}
