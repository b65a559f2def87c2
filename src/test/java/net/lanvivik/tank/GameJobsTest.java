/*
 * Drives whole player journeys through MyGame: the title screen, level select, playing, pausing,
 * gift and revive videos, losing, clearing a level, and loading an old info file. Each test taps
 * screen points, sends key events and steps time, then checks which stage is showing, the state of
 * actors, Settings, and the strings in the host's calls list. Many tests step 3.1 seconds after a
 * level opens so that the first enemy birth has already happened before they act.
 */
package net.lanvivik.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;

/** the game's jobs, through MyGame and its stages as the program joins them */
public class GameJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own GameHarness, and
     * end disposes it afterwards.
     */
    final GameHarness h = new GameHarness();

    @After
    public void end() {
        h.dispose();
    }

    @Test
    public void titleScreenShowsTheIntroAndStartsOnlyWhenSignedIn() {
        // With signedIn false, the first tap on the title can be checked to leave the tank hidden.
        h.host.signedIn = false;
        h.start();
        StageHead head = (StageHead) h.stage();
        // Only presence is checked, not order, so other host calls may come between these two.
        assertTrue(h.host.calls.contains("initAd") && h.host.calls.contains("banner"));
        assertFalse(head.tank.isVisible());
        h.tap(57, 1235); // user agreement
        // Only the most recent host call is read, so the agreement tap must be the last thing that
        // reached the host.
        assertEquals("privacy 0", h.host.calls.get(h.host.calls.size() - 1));
        h.tap(632, 421);
        assertFalse(head.tank.isVisible());
        h.host.signedIn = true;
        h.tap(632, 421); // skips the intro
        assertTrue(head.touchEnable && head.tank.isVisible());
        assertEquals(531, head.start_bg.getY(), 0);
        // BACK on the title goes to the host as "esc" and does not change the stage.
        head.keyDown(Keys.BACK);
        assertEquals("esc", h.host.calls.get(h.host.calls.size() - 1));
        // The same point tapped again, now that touch is enabled, moves on to StageSelect.
        h.tap(632, 421);
        assertTrue(h.stage() instanceof StageSelect);
    }

    @Test
    public void levelSelectOpensUnlockedGroupsPagesLevelsAndGoesBack() {
        // At current level 2, the test expects group 2 and the level it calls level 4 to stay
        // locked, while the level that opens as mLevel 2 can be played.
        Settings.setCurrentLevel(2);
        h.start();
        // The stage is read right after setStage, so the switch must take effect within the call.
        h.game.setStage("StageSelect", h.game.NOEFFECTE);
        StageSelect select = (StageSelect) h.stage();
        h.tap(365, 1110); // group 2 is locked
        h.step(0.3f);
        assertTrue(select.showBigLevel);
        // Tapping an open group turns showBigLevel off and shows that group's level pages.
        h.tap(139, 1110);
        h.step(0.3f);
        assertFalse(select.showBigLevel);
        // The scroll group holds the paged pane as child 0 and its indicator as child 1; there are
        // five dots.
        StageSelect.PagedScrollPane pane = (StageSelect.PagedScrollPane) select.scrollPanelGroup.getChild(0);
        StageSelect.Indicator indicator = (StageSelect.Indicator) select.scrollPanelGroup.getChild(1);
        assertEquals(5, indicator.dots.size());
        // A frame is stepped between down, drag and up, so the pane sees the drag spread over
        // time.
        select.touchDown(600, 380, 0, 0); // a drag goes twice as far
        h.step(1 / 60f);
        select.touchDragged(500, 380, 0);
        // Worked case: a 100-unit drag to the left, from 600 to 500, scrolls the pane by 200.
        assertEquals(200, pane.getScrollX(), 0.01f);
        h.step(1 / 60f);
        select.touchUp(500, 380, 0, 0);
        // After release, a second of steps lets the pane settle: scrollX lands on a multiple of
        // 720, and the indicator's current equals the pane's index.
        h.step(1);
        assertEquals(0, pane.getScrollX() % 720, 0);
        assertEquals(pane.getIndex(), indicator.current);
        select.keyDown(Keys.BACK);
        assertTrue(select.showBigLevel);
        h.tap(139, 1110);
        h.step(0.3f);
        h.tap(615, 1130); // level 4 is locked
        h.step(0.3f);
        assertTrue(h.stage() == select);
        h.tap(445, 1130);
        h.step(0.3f);
        assertEquals(2, h.play().mLevel);
        // Coming back to StageSelect after playing shows the group view, not the level pages.
        h.game.setStage("StageSelect", h.game.NOEFFECTE);
        assertTrue(select.showBigLevel);
        // BACK from the group view returns to the title, StageHead.
        select.keyDown(Keys.BACK);
        assertTrue(h.stage() instanceof StageHead);
    }

    @Test
    public void playingALevelBuildsTheMapMovesShootsAndBringsEnemies() {
        StageGame g = h.level(0);
        // Walls are keyed as "id" plus the column, "_", and a second index.
        HashMap<String, Wall> walls = h.game.getUserData("walls");
        assertEquals("brick", walls.get("id11_2").getType());
        assertEquals("metal", walls.get("id12_15").getType());
        assertEquals("grass", walls.get("id0_10").getType());
        assertEquals("sea", walls.get("id25_11").getType());
        // Before any step, four enemies count as living. After 3.1 s, tanks holds two entries:
        // index 0 is taken as the player, and index 1 is the first enemy. The unborn count has
        // dropped to 3.
        assertEquals(4, g.livedEnemyNumber);
        h.step(3.1f);
        Array<Tank> tanks = h.game.getUserData("tanks");
        assertEquals(2, tanks.size);
        assertEquals(3, g.nobornEnemyNumber);
        assertEquals(1233, tanks.get(1).getY(Align.center), 0); // births on the top rows
        float y = g.tank.getY();
        g.keyDown(Keys.UP);
        h.step(0.5f);
        g.keyUp(Keys.UP);
        // Half a second of UP moves the tank 45, which is 90 per second. keyUp stops it before the
        // reading is taken.
        assertEquals(y + 45, g.tank.getY(), 0.01f);
        h.tap(632, 421); // shoot
        // bulletNum counts the player's bullets still in flight.
        assertEquals(1, g.tank.bulletNum);
    }

    @Test
    public void pauseStopsTheGameThenResumesOrGoesHome() {
        StageGame g = h.level(0);
        h.step(3.1f);
        h.tap(474, 505);
        assertTrue(g.isPause);
        assertTrue(h.host.calls.contains("pause 1 1"));
        // Three paused seconds bring no birth: the unborn count stays at 3.
        h.step(3);
        assertEquals(3, g.nobornEnemyNumber);
        h.tap(360, 861); // resume
        assertFalse(g.isPause);
        h.tap(474, 505);
        // Home from the pause dialog leads to StageSelect, not to the title.
        h.tap(360, 756); // home
        assertTrue(h.stage() instanceof StageSelect);
    }

    @Test
    public void giftButtonsGrantTheItemAfterTheVideoOrCancel() {
        StageGame g = h.level(0);
        h.step(3.1f);
        h.tap(346, 584); // gun
        assertTrue(g.isPause);
        assertTrue(h.host.calls.contains("pause 3 6"));
        // Cancel resumes play without granting the item.
        h.tap(249, 749); // cancel
        assertFalse(g.isPause);
        h.tap(346, 584);
        h.tap(471, 749); // watch
        assertTrue(h.host.calls.contains("video 6"));
        // The grant has already happened by the time the watch tap returns: the tank's type is now
        // 3.
        assertEquals(3, g.tank.getType());
        h.tap(360, 758); // ok
        assertFalse(g.isPause);
    }

    /**
     * Costs the player one hit. Actions are cleared and invincibility turned off, an enemy is
     * placed 100 above the player facing 180, and half a second lets its shot land.
     */
    void loseATank(StageGame g) {
        g.tank.clearActions();
        g.tank.setInvincible(false);
        h.enemy(Tank.NORMAL_TANK, g.tank.getX(Align.center), g.tank.getY(Align.center) + 100, 180, true);
        h.step(0.5f);
    }

    @Test
    public void losingTheLastTankOffersReviveThenGiveUpTalliesAndGoesToSelect() {
        StageGame g = h.level(0);
        h.step(3.1f);
        // The first loss uses up the spare: tankNums[0] falls to 0, but the game goes on.
        loseATank(g);
        assertEquals(0, g.tankNums[0]);
        assertFalse(g.isGameOver);
        loseATank(g);
        assertTrue(g.isGameOver && g.isPause);
        h.tap(471, 772); // revive: video
        assertTrue(h.host.calls.contains("video 0"));
        h.tap(360, 758);
        assertFalse(g.isGameOver);
        // Reviving by video gives back one tank.
        assertEquals(1, g.tankNums[0]);
        loseATank(g);
        // Two more losses use up the revived tank and end the game again.
        loseATank(g);
        h.tap(249, 772); // give up
        assertTrue(h.host.calls.contains("pause 4 1"));
        h.tap(360, 775); // continue: the tally
        assertTrue(h.stage() instanceof StageGame);
        // Right after the tally the stage is still StageGame. After five seconds it is
        // StageSelect, and losing level 0 leaves the current level at 0.
        h.step(5);
        assertTrue(h.stage() instanceof StageSelect);
        assertEquals(0, Settings.getCurrentLevel());
    }

    @Test
    public void clearingALevelTalliesUnlocksAndStartsTheNext() {
        StageGame g = h.level(0);
        h.step(3.1f);
        Array<Tank> tanks = h.game.getUserData("tanks");
        // The first enemy is moved onto the player's centre before the player is removed from the
        // stage and from tanks and then brought back with callSelf(0).
        tanks.get(1).setPosition(g.tank.getX(Align.center), g.tank.getY(Align.center), Align.center);
        g.tank.remove(); // the player's tank dies and comes back where an enemy stands
        tanks.removeValue(g.tank, true);
        g.callSelf(0);
        // After callSelf, three enemies are living, one fewer than at the start.
        assertEquals(3, g.livedEnemyNumber);
        g.tank.clearActions();
        g.tank.setInvincible(true);
        // Up to 30 one-second steps, each followed by a nuclearBomb, until no enemy is living; the
        // cap bounds the loop if enemies remain.
        for (int i = 0; i < 30 && g.livedEnemyNumber > 0; i++) {
            h.step(1);
            g.tank.nuclearBomb(); // the radiation prop
        }
        assertTrue(h.host.calls.contains("pause 2 1"));
        h.step(1.1f);
        h.tap(360, 775); // continue: the tally
        // Continuing from the tally unlocks level 1, and 4.5 s later that level is open as the new
        // StageGame.
        assertEquals(1, Settings.getCurrentLevel());
        h.step(4.5f);
        assertEquals(1, h.play().mLevel);
    }

    @Test
    public void everyLevelOpensWithItsBirthsStarWallsAndEnemies() {
        h.start();
        // Each level from 0 to MAX_LEVEL - 1 is opened as a new game through the isNewGame and
        // selectLevel user data and setNewStage.
        for (int level = 0; level < Settings.MAX_LEVEL; level++) {
            h.game.setUserData("isNewGame", true);
            h.game.setUserData("selectLevel", level);
            h.game.setNewStage("StageGame", h.game.NOEFFECTE);
            StageGame g = h.play();
            assertEquals(level, g.mLevel);
            // The shared star image must belong to the newly opened stage, not to an earlier one.
            assertEquals(g, h.game.<Image>getUserData("star").getStage());
            assertFalse(h.game.<HashMap<String, Wall>>getUserData("walls").isEmpty());
            int enemies = g.livedEnemyNumber;
            assertTrue(enemies >= 4);
            // callHelp(1) and enemyDebut for births 2 to 4 bring tanks to five. Only the unborn
            // count falls by 3, so with 4 enemies it ends at 1.
            g.callHelp(1);
            for (int birth = 2; birth <= 4; birth++) g.enemyDebut(birth);
            assertEquals(5, h.game.<Array<Tank>>getUserData("tanks").size);
            assertEquals(enemies - 3, g.nobornEnemyNumber);
            GameHarness.app.executeRunnables(); // the last level's stage is disposed
        }
    }

    @Test
    public void anOldInfoFileCarriesTheLevelOver() {
        // A GameInfo saved as JSON to the local info.txt is read at start, and its x_active_count
        // of 37 becomes the current level.
        GameInfo old = new GameInfo();
        old.x_active_count = 37;
        Gdx.files.local("info.txt").writeString(new Json().toJson(old), false);
        h.start();
        assertEquals(37, Settings.getCurrentLevel());
    }
}
