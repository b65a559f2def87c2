/*
 * Builds the end-of-level score board as a group of actors and drives it with timed actions. On a
 * win it first unlocks the next level in Settings. Then, for each of the four tank types, it
 * counts up the kills of that type one tick at a time with a sound, showing the running count and
 * score. After all rows finish it shows the total kills, waits two seconds, and either starts the
 * next level or returns to level select, then removes itself. The constructor does all the work,
 * and the actions run only once the group is acted on by a stage.
 */
package net.lanvivik.tank;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import var3d.net.center.VGame;

public class FinishDialog extends Group {
    boolean success = false;
    VGame game;
    StageGame stageGame;
    ImageFont levelFont, maxScoreFont, totalNumFont, currentScoreFont, bestScoreFont;
    Group bottomGroup = new Group();
    Group panelGroup = new Group();
    float[] delays = new float[4];
    ImageFont[] numFonts = new ImageFont[4];
    ImageFont[] scoreFonts = new ImageFont[4];
    float temp_delay = 0;
    float delta_delay0 = 0.5f;
    float delta_delay1 = 0.2f;
    int count = 0;
    int totalNum = 0;

    public FinishDialog(VGame game, StageGame stageGame, boolean success) {
        this.game = game;
        this.stageGame = stageGame;
        this.success = success;
        init();
    }

    public void init() {
        int level = game.getUserData("selectLevel");
        if (success) {
            Gdx.app.log("dev_log", level + "==>" + Settings.getCurrentLevel());
            // Unlocks the next level only when the level just won is the highest unlocked one and
            // still below MAX_LEVEL; replaying an older level leaves progress unchanged.
            if (level == Settings.getCurrentLevel() && Settings.getCurrentLevel() < Settings.MAX_LEVEL) {
                level++;
                Settings.setCurrentLevel(level);
            }
        }
        Image scoreBoard = new Image(game.getTextureRegion(R.score_board));
        scoreBoard.setScale(1.5f);
        scoreBoard.setPosition(-20, 381);
        addActor(scoreBoard);
        levelFont = new ImageFont(game.getTextureRegion(R.num_score), 0.9f);
        // mLevel is shown one-based, so mLevel 0 displays "1".
        levelFont.setText((stageGame.mLevel + 1) + "");
        levelFont.setPosition(401, 1113);
        totalNumFont = new ImageFont(game.getTextureRegion(R.num_high_score), 0.9f);
        addActor(levelFont);
        for (int i = 0; i < numFonts.length; i++) {
            // count is a single field shared by all four rows. The staggered delays keep rows from
            // counting at the same time, and each row sets count back to 0 when it finishes.
            count = 0;
            final int index = i;
            // delays[i] is when row i starts, and each row takes 0.5 s plus 0.2 s per kill. With
            // kills {3, 0, 2, 1}, rows start at 0, 1.1, 1.6 and 2.5 s, and temp_delay ends at 3.2
            // s, when the total appears.
            delays[i] = temp_delay;
            totalNum += stageGame.killedTanks[i];
            temp_delay += delta_delay0 + stageGame.killedTanks[i] * delta_delay1;
            numFonts[i] = new ImageFont(game.getTextureRegion(R.num_score), 0.9f);
            scoreFonts[i] = new ImageFont(game.getTextureRegion(R.num_high_score), 0.9f);
            numFonts[i].setText("");
            scoreFonts[i].setText("");

            // After its delay, each row shows count 0 and score "0". Then, once per kill, it waits
            // 0.2 s, ticks, adds one and shows the new values, and finally resets count.
            numFonts[i].addAction(sequence(
                            delay(delays[i], new Action() {
                                @Override
                                public boolean act(float delta) {
                                    numFonts[index].setText(count + "");
                                    // Subtracting the width right-aligns the numbers at x 440 and
                                    // 548; rows sit 66 units apart going down from y 987.
                                    numFonts[index].setPosition(440 - numFonts[index].getWidth(), 987 - index * 66);
                                    scoreFonts[index].setText("0");
                                    scoreFonts[index].setPosition(548 - scoreFonts[index].getWidth(), 987 - index * 66);
                                    return true;
                                }
                            }),
                            repeat(stageGame.killedTanks[i],
                                    delay(delta_delay1, new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            game.playSound(R.score_tick);
                                            count++;
                                            numFonts[index].setText(count + "");
                                            numFonts[index].setPosition(440 - numFonts[index].getWidth(), 987 - index * 66);
                                            // Each kill is worth 100 times the one-based type
                                            // index, so the third kill of type index 2 shows 3 *
                                            // 100 * 3 = 900.
                                            scoreFonts[index].setText("" + count * 100 * (index + 1));
                                            scoreFonts[index].setPosition(548 - scoreFonts[index].getWidth(), 987 - index * 66);
                                            return true;
                                        }
                                    })
                            ),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    count = 0;
                                    return true;
                                }
                            }
                    )

            );
            this.addActor(numFonts[i]);
            this.addActor(scoreFonts[i]);
        }

        this.addAction(
                sequence(
                        delay(temp_delay, new Action() {
                            @Override
                            public boolean act(float delta) {
                                totalNumFont.setText(totalNum + "");
                                totalNumFont.setPosition(440 - totalNumFont.getWidth(), 703);
                                return true;
                            }
                        })
                        ,
                        delay(2.0f, new Action() {
                            @Override
                            public boolean act(float delta) {
                                if (success) {
                                    int level = game.getUserData("selectLevel");
                                    level++;
                                    if (level >= Settings.MAX_LEVEL) {
                                        level = 0;
                                    }
                                    game.setUserData("selectLevel", level);
                                    game.setUserData("isNewGame", false);
                                    game.setNewStage("StageGame", game.NOEFFECTE);
                                } else {
                                    game.setStage("StageSelect", game.NOEFFECTE);
                                }
                                remove();
                                return true;
                            }
                        })
                )
        );
        this.addActor(totalNumFont);
        currentScoreFont = new ImageFont(game.getTextureRegion(R.num_high_score), 0.9f);
        bestScoreFont = new ImageFont(game.getTextureRegion(R.num_high_score), 0.9f);
        int currentScore = Settings.prefs.getInteger("current_score", 0);
        int bestScore = Settings.prefs.getInteger("best_score", 0);
        // When the current score beats the stored best, the best is raised to it and flushed so it
        // survives a restart; the board then shows the updated value.
        if (bestScore < currentScore) {
            Settings.prefs.putInteger("best_score", currentScore);
            Settings.prefs.flush();
            bestScore = currentScore;
        }
        currentScoreFont.setText("" + currentScore);
        bestScoreFont.setText("" + bestScore);
        currentScoreFont.setPosition(420, 640);
        bestScoreFont.setPosition(401, 1186);
        this.addActor(currentScoreFont);
        this.addActor(bestScoreFont);
        this.addActor(bottomGroup);
        this.addActor(panelGroup);

    }

}
