/*
 * Checks the rules under play one at a time: bullets against brick and metal, tank levels and
 * hits, scoring by kind, props, sand, geometry and label helpers, enemy birth timing, and
 * unlocking with the best score. Most tests open a level through quietLevel, place the player,
 * fire or move, step time, and read walls, tanks, props and the score from the game's user data
 * and Settings.prefs. Because births are held back there, the only enemies are the ones a test
 * adds.
 */
package net.lanvivik.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Set;

/** the rules the jobs rest on: bullets and walls, tank levels and props, unlocking, enemy scheduling, scoring */
public class GameRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own GameHarness, and end
     * disposes it.
     */
    final GameHarness h = new GameHarness();

    @After
    public void end() {
        h.dispose();
    }

    /**
     * The delay is set right after the level opens and before any step, so it is in place before
     * the first birth could fall due.
     */
    StageGame quietLevel(int level) {
        StageGame g = h.level(level);
        g.enemy_start_delay = 1e9f; // no enemies from the births
        return g;
    }

    /**
     * The running score is read from Settings.prefs under current_score, with 0 when it is unset;
     * the tests expect 0 when a level opens.
     */
    int score() {
        return Settings.prefs.getInteger("current_score", 0);
    }

    @Test
    public void bulletsTakeBricksAwayInStripsAndStopAtMetalUnlessTheyAreMetal() {
        quietLevel(0);
        HashMap<String, Wall> walls = h.game.getUserData("walls");
        Tank me = h.placePlayer(190, 720); // under the bricks of columns 6-7
        // The first shot takes two of the four sons from each of the two bricks it meets, leaving
        // brick2 and brick3, and the bullet is spent.
        me.attack();
        h.step(0.5f);
        assertEquals(Set.of("brick2", "brick3"), walls.get("id6_5").sons.keySet());
        assertEquals(Set.of("brick2", "brick3"), walls.get("id7_5").sons.keySet());
        assertEquals(0, me.bulletNum);
        // A second shot removes both bricks from the map, while the bricks at index 6 behind them
        // keep all four sons.
        me.attack();
        h.step(0.5f);
        assertNull(walls.get("id6_5"));
        assertNull(walls.get("id7_5"));
        assertEquals(4, walls.get("id6_6").sons.size());

        me.setPosition(334, 960, Align.center); // under the metal of columns 12-13
        me.attack();
        h.step(0.5f);
        // A plain bullet leaves the metal in place and is still spent.
        assertEquals("metal", walls.get("id12_15").getType());
        assertEquals(0, me.bulletNum);
        me.levelUp3(); // the gun
        me.attack();
        h.step(0.5f);
        // After levelUp3 the shot removes the metal pair at index 15 but stops there, so index 16
        // stays.
        assertNull(walls.get("id12_15"));
        assertNull(walls.get("id13_15"));
        assertNotNull(walls.get("id12_16"));
    }

    @Test
    public void hitsTakeALevelFromArmourAndTheTopTankOthersDieAndScoreByKind() {
        StageGame g = quietLevel(0);
        Tank me = h.placePlayer(238, 700);
        // Four levelUp calls bring the player to type 3.
        for (int i = 0; i < 4; i++) me.levelUp();
        assertEquals(3, me.getType());
        Tank armour = h.enemy(Tank.ARMOR_TANK_LEVEL2, 238, 850, 180, false);
        // Each of the first two hits lowers the armour tank's type by one, from ARMOR_TANK_LEVEL2
        // to ARMOR_TANK_LEVEL0, and scores nothing.
        for (int type = Tank.ARMOR_TANK_LEVEL1; type >= Tank.ARMOR_TANK_LEVEL0; type--) {
            me.attack();
            h.step(0.5f);
            assertEquals(type, armour.getType());
        }
        assertEquals(0, score());
        // The third hit kills it: it leaves the stage, killedTanks[3] counts it, the score becomes
        // 400, and three enemies remain living.
        me.attack();
        h.step(0.5f);
        assertFalse(armour.hasParent());
        assertEquals(1, g.killedTanks[3]);
        assertEquals(400, score());
        assertEquals(3, g.livedEnemyNumber);

        // With invincibility off, the first enemy hit only drops the player from type 3 to 2 and
        // costs no tank. The second hit kills it, and the next tank starts at type 0.
        me.setInvincible(false);
        h.enemy(Tank.NORMAL_TANK, 238, 850, 180, true);
        h.step(0.5f);
        assertEquals(2, me.getType());
        assertEquals(1, g.tankNums[0]);
        h.enemy(Tank.NORMAL_TANK, 238, 850, 180, true);
        h.step(0.5f);
        assertEquals(0, g.tankNums[0]); // died, the next tank is out
        assertEquals(0, me.getType());
    }

    @Test
    public void aRedTankLeavesAPropThatScoresAndWorksWhenEaten() {
        StageGame g = quietLevel(0);
        HashMap<String, Wall> walls = h.game.getUserData("walls");
        Tank me = h.placePlayer(238, 700);
        // Killing a red SPEED_TANK scores 200 and leaves exactly one prop.
        h.enemy(Tank.SPEED_TANK, 238, 850, 180, false).isRed = true;
        me.attack();
        h.step(0.5f);
        assertEquals(200, score());
        Array<Image> props = h.game.getUserData("props");
        assertEquals(1, props.size);
        Image prop = props.first();
        // The prop's user object is set to R.up1 and the prop is placed on the player, so the next
        // step picks it up. The prop is gone, the score goes from 200 to 700, and tankNums[0] goes
        // from 1 to 2.
        prop.setUserObject(R.up1);
        prop.setPosition(238, 700, Align.center);
        h.step(0.1f);
        assertEquals(0, props.size);
        assertEquals(700, score());
        assertEquals(2, g.tankNums[0]);

        // One son is removed from a base brick first, so the final check shows the bricks are
        // rebuilt whole.
        walls.get("id11_2").sons.remove("brick0");
        me.repairStar(); // the repair prop: metal round the base for a while, then whole bricks
        int[][] around = g.getStarAroundIds();
        assertEquals(8, around.length);
        for (int[] id : around) assertEquals("metal", walls.get("id" + id[0] + "_" + id[1]).getType());
        // After 18 seconds, each of the eight cells around the base is back to four sons.
        h.step(18);
        for (int[] id : around) assertEquals(4, walls.get("id" + id[0] + "_" + id[1]).sons.size());
    }

    @Test
    public void sandSlowsATankOnlyWhileItIsOnTheSand() {
        StageGame g = quietLevel(0);
        Tank me = h.placePlayer(430, 750); // under the sand of columns 16-19
        me.setInvincible(false);
        g.keyDown(Keys.UP);
        // The first 1.2 s brings the tank onto the sand; the next half second moves it 15, a third
        // of the 45 it covers off the sand.
        h.step(1.2f);
        float y = me.getY();
        h.step(0.5f);
        assertEquals(y + 15, me.getY(), 0.01f); // on the sand at a third of the speed
        h.step(1.5f);
        y = me.getY();
        h.step(0.5f);
        assertEquals(y + 45, me.getY(), 0.01f); // past the sand at full speed again
    }

    @Test
    public void intersectionsClonesAndNumberLabelsKeepToTheirOwnBounds() {
        h.start();
        Rectangle square = new Rectangle(0, 0, 10, 10), tall = new Rectangle(2, -5, 4, 20);
        // Intersect is checked in both argument orders. When one rectangle lies inside the other,
        // the result is the inner one, (5, 5, 2, 2).
        assertEquals(new Rectangle(2, 0, 4, 10), MyUtils.Intersect(square, tall));
        assertEquals(new Rectangle(2, 0, 4, 10), MyUtils.Intersect(tall, square));
        assertEquals(new Rectangle(5, 5, 2, 2), MyUtils.Intersect(new Rectangle(5, 5, 2, 2), square));

        TImage image = new TImage();
        image.setPolygon(new float[]{0, 0, 10, 0, 0, 10});
        // The clone is moved and acted while the original's box and polygon stay at 0, so the two
        // must not share them.
        TImage copy = image.clone();
        copy.setPosition(30, 40);
        copy.act(0);
        assertEquals(0, image.box.x, 0);
        assertEquals(0, image.polygon.getX(), 0);

        // The label starts at x 73 with one digit; after setText("123") its x must still be 73.
        ImageFont label = new ImageFont(h.game.getTextureRegion(R.num_score), 10).pos(73, 12).setText("1");
        label.setText("123");
        assertEquals(73, label.getX(), 0);
    }

    @Test
    public void enemiesComeFromTheBirthsAfterThreeSecondsEveryTwoSecondsUpToTheLimit() {
        StageGame g = h.level(2);
        // Level 2 starts with ten unborn enemies.
        assertEquals(10, g.nobornEnemyNumber);
        h.placePlayer(238, 657);
        Array<Tank> tanks = h.game.getUserData("tanks");
        // At 2.9 s no enemy has been born; by 3.1 s one has. Another 1.5 s brings no second one.
        h.step(2.9f);
        assertEquals(1, tanks.size);
        h.step(0.2f);
        assertEquals(2, tanks.size);
        assertEquals(9, g.nobornEnemyNumber);
        h.step(1.5f);
        assertEquals(2, tanks.size);
        // After 20 more seconds four enemies are out, six remain unborn, and enemyPools also holds
        // six.
        h.step(20);
        assertEquals(5, tanks.size); // the player and 4 enemies below level 10
        assertEquals(6, g.nobornEnemyNumber);
        assertEquals(6, g.enemyPools.size);
    }

    @Test
    public void clearingTheNewestLevelUnlocksTheNextAndTheTallyKeepsTheBestScore() {
        // With the current level at 50, only a win on selectLevel 50 unlocks 51.
        Settings.setCurrentLevel(50);
        StageGame g = quietLevel(2);
        Settings.prefs.putInteger("best_score", 500);
        Settings.prefs.putInteger("current_score", 700).flush();
        // A FinishDialog tallies as soon as it is constructed. A win on level 2 unlocks nothing,
        // but best_score rises from 500 to 700.
        g.addActor(new FinishDialog(h.game, g, true)); // an older level: no unlock
        assertEquals(50, Settings.getCurrentLevel());
        assertEquals(700, Settings.prefs.getInteger("best_score", 0));
        // A later score of 300 leaves the best at 700. A loss on level 50 unlocks nothing; the win
        // that follows does.
        Settings.prefs.putInteger("current_score", 300).flush();
        h.game.setUserData("selectLevel", 50);
        g.addActor(new FinishDialog(h.game, g, false));
        assertEquals(50, Settings.getCurrentLevel());
        g.addActor(new FinishDialog(h.game, g, true));
        assertEquals(51, Settings.getCurrentLevel());
        assertEquals(700, Settings.prefs.getInteger("best_score", 0));

        h.game.setStage("StageSelect", h.game.NOEFFECTE);
        StageSelect select = (StageSelect) h.stage();
        h.tap(591, 1110); // group 3 (levels 101-150) is locked
        h.step(0.3f);
        assertTrue(select.showBigLevel);
        h.tap(365, 1110); // group 2 opens at level 51
        h.step(0.3f);
        assertFalse(select.showBigLevel);
    }
}
