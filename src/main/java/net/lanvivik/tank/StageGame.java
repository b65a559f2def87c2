/*
 * Runs one level of a tile-based tank game on a scene2d stage. init reads the chosen level and
 * builds everything from a Tiled map: wall actors from the "map" tile layer, the star and named
 * spawn points from the "obj" layer, and an enemy pool from that layer's "enemy" property. It then
 * builds the touch controls and HUD and starts a curtain intro. Lists and objects such as
 * mapOffset, tanks, walls, bullets, props, star and this stage are shared with other classes
 * through game user data. Each frame, act advances actors and runs the enemy spawn and freeze
 * timers unless isPause is set. Dialogs set and clear isPause, and the level ends through
 * showGameFinish or showGameOver.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;

import var3d.net.center.VGame;
import var3d.net.center.VStage;

public class StageGame extends VStage {
	public StageGame(VGame game) {
		super(game);
	}

	@Override
	public void resize(float width, float height) {
		// The width and height arguments are ignored; the viewport is sized from the real
		// back-buffer size instead, and true re-centres the camera.
		getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}

	public int mLevel;// 当前关卡

	/**
	 * Stage position of the map's grid origin. Every tile, spawn point and star position adds this
	 * offset before it is placed on the stage.
	 */
	private Vector2 mapOffset = new Vector2(22, 633);
	private TiledMap map;
	private Array<Image> props;
	private Array<Image> bullets;
	private Array<Tank> tanks;
	/**
	 * Keyed "id" + column + "_" + row, so the tile at column 3, row 12 is "id3_12".
	 */
	private HashMap<String, Wall> walls;
	/**
	 * Spawn points keyed by their map object name. callSelf, callHelp and enemyDebut look them up
	 * as "start" + index, so the points are expected to be named start0, start1 and so on.
	 */
	private HashMap<String, Vector2> pointBirths;
	private TextureRegion[] tank_texs;
	private Image star;
	Tank tank;
	/**
	 * The last direction pressed on the touch pad. Release listeners stop the tank only if their
	 * direction still matches, so releasing an older key after pressing a new one does not stop
	 * the tank.
	 */
	int direction;// 控制方向：1上 2下 3左 4右
	/**
	 * Stays 0 unless setDefaultDirection finds the star on a map edge.
	 */
	private int default_direction = 0;
	public Array<Tank> enemyPools;
	/**
	 * Index 0 is the player's remaining tanks shown on the HUD. Index 1 is raised by callHelp when
	 * a helper is already on the map.
	 */
	public int[] tankNums = new int[2];// 玩家一和玩家2的坦克数量
	/**
	 * Per-type count of enemies still in the pool, indexed by (type - NORMAL_TANK) / 2.
	 */
	public int[] enemyNums = new int[5];// 白，沙漠迷彩，钢铁，黑色
	public int[] killedTanks = new int[4];// 该关击毁每种坦克的数量
	/**
	 * livedEnemyNumber counts enemies not yet destroyed, whether spawned or not, and reaching 0
	 * triggers showGameFinish. nobornEnemyNumber counts enemies still in the pool and drives the
	 * flag icons.
	 */
	public int livedEnemyNumber = 0, nobornEnemyNumber = 0;
	public boolean isFirstSetTankNum = true;
	public boolean isPause = false, isGameOver = false, pauseEnable = false, bgMusicPlaying = false;
	/**
	 * enemy_born_delay is the countdown between spawns, enemy_start_delay holds spawning for the
	 * first 3 seconds, and freeze_time counts down an enemy freeze.
	 */
	float enemy_born_delay, enemy_start_delay = 3, freeze_time;
	boolean isTankFreeze = false;
	/**
	 * A 48x48 probe that is moved onto a spawn point to test whether any tank overlaps it. It is
	 * never added to the stage.
	 */
	private Actor birthBox = new Actor();
	/**
	 * Star cell in 24-pixel grid units, stored as column then row.
	 */
	int[] starPos = new int[2];
	boolean isNewGame;
	float scale = 1.5f;

	@Override
	public void init() {
		game.var3dListener.showBanner();
		// The persisted level score restarts at 0 each time the stage is built; updateScore reads
		// it back.
		Settings.prefs.putInteger("current_score", 0);
		Settings.prefs.flush();
		mLevel = game.getUserData("selectLevel");
		isNewGame = game.getUserData("isNewGame");

		// A level index at or above MAX_LEVEL is replaced by 249 before it is used to pick the map
		// file and the spawn cap.
		if (mLevel >= Settings.MAX_LEVEL) {
            mLevel = 249;
        }

		introMusic = game.getMusic(R.intro);
		bgMusic = game.getMusic(R.bg);
		// This must run after mLevel is known, because the cap depends on the level.
		calMaxTanks();

		// These objects are published before any tank or wall is created, so other classes can
		// look them up by key.
		game.setUserData("mapOffset", mapOffset);
		game.setUserData("StageGame", this);
		// Loads image/tank0.png through image/tank14.png.
		tank_texs = new TextureRegion[15];
		for (int i = 0; i < tank_texs.length; i++) {
			tank_texs[i] = game.getTextureRegion("image/tank" + i + ".png");
		}
		game.setUserData("tank_texs", tank_texs);
		Image map_bg = new Image(game.getTextureRegion(R.main_bg));
		// Aligns the background's top edge with the top of the 1280-high layout.
		map_bg.setPosition(0, 1280 - map_bg.getHeight());
		setBackground(map_bg);

		// Adding order sets drawing order: map actors, then the panel (which holds grass and HUD)
		// above them, then the curtain. controlGroup, added later, sits above the curtain.
		addActor(mapGroup);
		addActor(mapPanelGroup);
		addActor(curtainGroup);

		// A new game starts with one tank. A continued game carries over Settings.tank_num, which
		// showGameFinish saved at the end of the previous level.
		tankNums[0] = isNewGame?1:Settings.tank_num;
		tankNums[1] = 1;
		map = game.getTiledMap("map/map" + mLevel + ".tmx");
		MapLayer layer_obj = map.getLayers().get("obj");
		pointBirths = new HashMap<String, Vector2>();
		int x, y;
		Vector2 v2;
		// Each object is cast to RectangleMapObject. The object named "star" is the base, and
		// every other object becomes a spawn point.
		for (MapObject mo : layer_obj.getObjects()) {
			Rectangle r = ((RectangleMapObject) mo).getRectangle();
			// Snaps to the 24-pixel grid and stores the centre of a 48x48 footprint. For example,
			// r.x = 240 gives x = 10 and v2.x = 264, so the footprint covers 240 to 288.
			x = (int) Math.rint((r.getX() / 24));
			y = (int) Math.rint((r.getY() / 24));
			v2 = new Vector2((x + 1) * 24, (y + 1) * 24);

			if (mo.getName().equals("star")) {
				starPos[0] = x;
				starPos[1] = y;
				star = game.getImage(R.star).setPosition(v2.x + mapOffset.x, v2.y + mapOffset.y, Align.center)
						.show(mapGroup);
				star.setName("star");
				star.setTouchable(Touchable.disabled);
				game.setUserData("star", star);
				// Runs only after starPos has been filled in, because the direction depends on it.
				setDefaultDirection();// 设置默认方向
			} else {
				pointBirths.put(mo.getName(), v2);
			}

		}
		props = new Array<Image>();
		game.setUserData("props", props);

		tanks = new Array<Tank>();
		game.setUserData("tanks", tanks);

		walls = new HashMap<String, Wall>();
		bullets = new Array<Image>();
		game.setUserData("bullets", bullets);
		int tileW = 48;
		int tileH = 48;

		TiledMapTileLayer map_cells = (TiledMapTileLayer) map.getLayers().get("map");
		// The grid is 26x26 cells, and tileW / 2 gives 24 stage pixels per cell. For example, cell
		// (3, 5) lands at (22 + 72, 633 + 120) = (94, 753).
		for (int i = 0; i < 26; i++) {
			for (int j = 0; j < 26; j++) {
				Cell cell = map_cells.getCell(i, j);
				if (cell != null) {

					String type = cell.getTile().getProperties().get("type").toString();
					Wall wall = new Wall(cell.getTile().getTextureRegion(), type);
					wall.setPosition(mapOffset.x + i * tileW / 2, mapOffset.y + j * tileH / 2);
					walls.put("id" + i + "_" + j, wall);
					// Grass goes into mapPanelGroup, which draws above mapGroup. Tanks therefore
					// pass under half-transparent grass, while every other wall type shares
					// mapGroup with the tanks.
					if (type.equals("grass")) {
						mapPanelGroup.addActor(wall);
						wall.setColor(1, 1, 1, 0.5f);
					} else {
						mapGroup.addActor(wall);
					}
				}
			}
		}
		game.setUserData("walls", walls);

		// Places the player at start0 after walls and the tanks list exist. The tanks list is
		// still empty here, so no overlap check can fire.
		callSelf(0);

		// The "enemy" property holds comma-separated counts, where entry j is the count for type j
		// * 2 + NORMAL_TANK. For example, "10,4,2" pools 10, 4 and 2 tanks of the first three
		// enemy types, 16 in all.
		String str_enemy = (String) map.getLayers().get("obj").getProperties().get("enemy");
		String[] nums = str_enemy.split(",");// 放到坦克池里。。。每种随机出现
		int num;
		enemyPools = new Array<Tank>();
		for (int j = 0; j < nums.length; j++) {
			num = Integer.parseInt(nums[j]);
			enemyNums[j] = num;// 各种坦克初始数量
			nobornEnemyNumber += num;
			for (int i = 0; i < num; i++) {
				Tank tank = new Tank(game, j * 2 + Tank.NORMAL_TANK);
				enemyPools.add(tank);
			}

		}
		// At the start, every enemy counts as alive, including those still in the pool.
		livedEnemyNumber = nobornEnemyNumber;

		addActor(controlGroup);
		initControlPanel();
		// Uses nobornEnemyNumber, so it must run after the pool has been counted.
		initEnemyInfo();

		// panel
		Image word_ip = new Image(game.getTextureRegion(R.word_ip));
		word_ip.setPosition(665, 818);
		word_ip.setScale(1.3f);
		mapPanelGroup.addActor(word_ip);
		new TImage(game.getTextureRegion(R.my_flag)).pos(675, 766).add(mapPanelGroup);

		num_level = new ImageFont(game.getTextureRegion(R.num_level), .8f);
		num_level.setPosition(674, 655);
		num_level.setText("" + (mLevel + 1));
		mapPanelGroup.addActor(num_level);

		currentScoreFont=new ImageFont(game.getTextureRegion(R.num_level),.9f);
		currentScoreFont.pos(167,607,Align.center);
		currentScoreFont.setText("" + 0);
		mapPanelGroup.addActor(currentScoreFont);

		// Kept in a field so the finish and game-over paths can hide it.
		word_score = new TImage(game.getTextureRegion("image/word_score.png")).add(controlGroup).pos(145, 555);

		new TImage(game.getTextureRegion("image/word_level.png")).add(mapPanelGroup).pos(660, 688);

		num_my_tank = new ImageFont(game.getTextureRegion(R.num_level), .8f);
		num_my_tank.setPosition(677, 738);
		num_my_tank.setText("" + tankNums[0]);
		mapPanelGroup.addActor(num_my_tank);
		updateMyTankNums();
		// Leaves pauseEnable false until the curtain has opened, so the controls stay locked
		// during the intro.
		showCurtain();
		game.getTextureRegion(R.word_revive2);
		game.getTextureRegion(R.btn_ok);

	}

	/**
	 * A star in column 0 faces right, row 0 faces top, column 24 faces left and row 24 faces
	 * bottom, checked in that order, so a corner takes the first match. Column or row 24 is the
	 * last start of a two-cell star on the 26-cell grid.
	 */
	void setDefaultDirection() {
		if (starPos[0] == 0) {
			default_direction = Tank.DIRECTION_RIGHT;
		} else if (starPos[1] == 0) {
			default_direction = Tank.DIRECTION_TOP;
		} else if (starPos[0] == 24) {
			default_direction = Tank.DIRECTION_LEFT;
		} else if (starPos[1] == 24) {
			default_direction = Tank.DIRECTION_BOTTOM;
		}
	}

	public int getDefaultDirection() {
		return default_direction;
	}

	/**
	 * Rebuilds the flag icons: the old ones are removed first, then one icon is added per unborn
	 * enemy. Icons sit two per row at x 660 or 684, and rows step down by offY, which tightens to
	 * 15 above 30 enemies. For example, with 20 enemies icon 5 sits at (684, 1235 - 2 * 26 =
	 * 1183).
	 */
	public void initEnemyInfo() {
		int offY = nobornEnemyNumber > 30 ? 15 : 26;
		for (int i = leftEnemy.size() - 1; i >= 0; i--) {
			leftEnemy.remove(i).remove();
		}
		for (int i = 0; i < nobornEnemyNumber; i++) {
			TImage f = new TImage(game.getTextureRegion(R.enemy_flag)).pos(660 + (i % 2 == 0 ? 0 : 24),
					1235 - i / 2 * offY).add(mapPanelGroup);
			leftEnemy.add(f);
		}
	}

	/**
	 * Returns the 12 cells surrounding the 2x2 star block (offsets -1 to 2 on each axis, minus the
	 * inner 0 to 1), dropping any that fall off the 26x26 grid. For example, a star at (12, 0)
	 * loses the four row -1 cells and returns 8.
	 */
	public int[][] getStarAroundIds() {
		int[][] res = new int[12][2];
		int[][] ids = new int[][] { { -1, -1 }, { 0, -1 }, { 1, -1 }, { 2, -1 }, { -1, 0 }, { 2, 0 }, { -1, 1 },
				{ 2, 1 }, { -1, 2 }, { 0, 2 }, { 1, 2 }, { 2, 2 } };
		int x, y;
		int c = 0;
		for (int i = 0; i < 12; i++) {
			x = starPos[0] + ids[i][0];
			y = starPos[1] + ids[i][1];
			if (x < 0 || y < 0 || x >= 26 || y >= 26)
				continue;
			res[c][0] = x;
			res[c][1] = y;
			c++;
		}
		// Copies the c valid cells into an exactly sized array; dis is simply 12 - c.
		int dis = 12 - c;
		int[][] realRes = new int[12 - dis][2];
		for (int i = 0; i < realRes.length; i++) {
			realRes[i][0] = res[i][0];
			realRes[i][1] = res[i][1];
		}
		return realRes;

	}

	public void initControlPanel() {
		new TImage(game.getTextureRegion(R.bottom)).disableTouch().add(controlGroup);
		TouchPad touchPad = new TouchPad(game).pos(27, 260).add(controlGroup);
		// Each direction has a press listener, gated by isControlEnable, and a release listener.
		// The release listener is not gated, so a held key can still stop the tank after a pause.
		touchPad.setLeftEvent(new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (isControlEnable()) {
					direction = Tank.DIRECTION_LEFT;
					tank.setDirection(direction);
				}
			}
		}, new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (direction == Tank.DIRECTION_LEFT) {
					tank.stand();
				}
			}
		});

		touchPad.setRightEvent(new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (isControlEnable()) {
					direction = Tank.DIRECTION_RIGHT;
					tank.setDirection(direction);
				}
			}
		}, new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (direction == Tank.DIRECTION_RIGHT) {
					tank.stand();
				}
			}
		});

		touchPad.setUpEvent(new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (isControlEnable()) {
					direction = Tank.DIRECTION_TOP;
					tank.setDirection(direction);
				}
			}
		}, new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (direction == Tank.DIRECTION_TOP) {
					tank.stand();
				}
			}
		});

		touchPad.setDownEvent(new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (isControlEnable()) {
					direction = Tank.DIRECTION_BOTTOM;
					tank.setDirection(direction);
				}
			}
		}, new NodeListener() {
			public void onTouchEvent(Actor act) {
				if (direction == Tank.DIRECTION_BOTTOM) {
					tank.stand();
				}
			}
		});

		final TImage btn_shoot = new TImage(game.getTextureRegion(R.btn_shoot),
				game.getTextureRegion(R.btn_shoot_pressed));
		btn_shoot.isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				// Holding the button repeats PlayerShootAction with a 0.1-second gap. Releasing it
				// clears the actions and stops the repeat.
				btn_shoot.addAction(Actions.forever(Actions.sequence(new PlayerShootAction(StageGame.this),
						Actions.delay(0.1f))));

			}
		}, new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				btn_shoot.clearActions();

			}
		}, TImage.CHANGE);
		btn_shoot.pos(567, 356);
		controlGroup.addActor(btn_shoot);

		btn_pause = new TImage(game.getTextureRegion(R.btn_pause)).pos(424, 477);
		btn_pause.isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				// Pauses whichever track is playing. The pause dialog's resume button decides
				// which one to restart.
				if (isControlEnable()) {
					if (openMusic) {
						if (introMusic.isPlaying()) {
							introMusic.pause();
						}
						if (bgMusic.isPlaying()) {
							bgMusic.pause();
						}
					}
					isPause = true;
					showPauseDialog();// 暂停对话框
				}

			}
		});
		controlGroup.addActor(btn_pause);

		// Each gift button passes its type to showGiftDialog, which ignores the tap while controls
		// are disabled.
		new TImage(game.getTextureRegion("image/btn_gun.png")).pos(302, 540).add(mapPanelGroup).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				showGiftDialog(Settings.VIDEO_GUN);
			}
		});

		new TImage(game.getTextureRegion("image/btn_shield.png")).pos(412, 540).add(mapPanelGroup).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				showGiftDialog(Settings.VIDEO_SHIELD);
			}
		});

		new TImage(game.getTextureRegion("image/btn_repair.png")).pos(522, 540).add(mapPanelGroup).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				showGiftDialog(Settings.VIDEO_REPAIR);
			}
		});

		// Kept in a field so showCongratulation can swap its image and disable it after the help
		// reward is granted.
		btn_help=new TImage(game.getTextureRegion("image/btn_help.png")).pos(632, 540).add(mapPanelGroup).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				showGiftDialog(Settings.VIDEO_HELP);
			}
		});
	}

	/**
	 * True only when the game is not paused, the curtain has finished opening and the game is not
	 * over.
	 */
	public boolean isControlEnable() {
		return !isPause && pauseEnable && !isGameOver;
	}

	/**
	 * Called every unpaused frame. After the 3-second start delay and each 2-second spawn delay,
	 * it tries a spawn while tanks.size <= appearances. Because the player and helper are also in
	 * tanks, a cap of 4 with only the player present lets the list grow to 5.
	 */
	public void scheduleEnemy() {// 调度

		if (enemy_start_delay > 0) {// 一开始增加3秒延迟
			enemy_start_delay -= Gdx.graphics.getDeltaTime();
			if (enemy_start_delay > 0)
				return;
		}
		if (enemy_born_delay > 0) {
			enemy_born_delay -= Gdx.graphics.getDeltaTime();
		} else {
			if (tanks.size <= appearances) {
				// The bounds are inclusive and skip start0 and start1, which callSelf and callHelp
				// use. For example, five points start0 to start4 give an index from 2 to 4.
				int index = MathUtils.random(2, pointBirths.size() - 1);
				enemyDebut(index);
			}
		}
	}

	/**
	 * isTankFreeze clears once freeze_time drops below 0, 10 seconds of unpaused play after
	 * setEnemyFreeze, because act skips this while paused.
	 */
	public void scheduleFreezeTime() {
		if (isTankFreeze) {
			freeze_time -= Gdx.graphics.getDeltaTime();
			if (freeze_time < 0) {
				isTankFreeze = false;
			}
		}

	}

	public void setEnemyFreeze() {
		freeze_time = 10f;
		isTankFreeze = true;
	}

	public void updateMyTankNums() {
		num_my_tank.setText("" + tankNums[0]);
	}
	public void updateScore(){
		currentScoreFont.setText("" + Settings.prefs.getInteger("current_score", 0));
	}

	/**
	 * Removes from the stage the flag icons whose index is at or above nobornEnemyNumber; for
	 * example, going from 20 to 19 removes icon 19. The entries stay in leftEnemy until
	 * initEnemyInfo clears them.
	 */
	public void updateEnemyNums() {
		for (int i = leftEnemy.size() - 1; i >= nobornEnemyNumber; i--) {
			leftEnemy.get(i).remove();
		}
	}

	ImageFont num_level,currentScoreFont, num_my_tank;

	/**
	 * The first call creates the player tank, as level 0 for a new game or with the carried-over
	 * Settings.tank_type otherwise. Later calls respawn the same tank reset to MY_TANK_LEVEL0,
	 * with no direction and temporary invincibility.
	 */
	public void callSelf(int index) {
		if (null == tank) {
			 tank = new Tank(game, isNewGame ? Tank.MY_TANK_LEVEL0 : Settings.tank_type);
		} else {
			tank.clearActions();
			tank.isStop = false;
			tank.initDirection();
			tank.setType(Tank.MY_TANK_LEVEL0);
			tank.setDirection(Tank.DIRECTION_NULL);
			tank.startInvincible();
		}
		Vector2 v2 = pointBirths.get("start" + index);
		birthBox.setSize(48, 48);
		birthBox.setPosition(mapOffset.x + v2.x, mapOffset.y + v2.y, Align.center);
		// If a friendly tank is on the spawn point, the player is redirected to start1. An enemy
		// there is removed and counted as destroyed, which can end the level. The loop breaks
		// right after removing it, so the list is not iterated after being changed.
		for (Tank t : tanks) {
			if (game.isOverlaps(t, birthBox)) {
				if (!t.isEnemy) {
					callSelf(1);
					return;
				} else {
					t.remove();
					tanks.removeValue(t, true);
					if (--livedEnemyNumber <= 0) {
						showGameFinish();
					}
					break;
				}
			}
		}
		tank.setPosition(v2.x + mapOffset.x, v2.y + mapOffset.y, Align.center);
		tanks.add(tank);
		mapGroup.addActor(tank);
		
	}

	/**
	 * The helper is found by its actor name "tankb". A new helper spawns only if none exists or
	 * the old one has left the stage; otherwise the call adds to tankNums[1] and refreshes the
	 * tank count display.
	 */
	public void callHelp(int index) {
		isFirstSetTankNum = false;
		Tank t = getRoot().findActor("tankb");
		if (null == t || !t.hasParent()) {
			Vector2 v2 = pointBirths.get("start" + index);
			birthBox.setSize(48, 48);
			birthBox.setPosition(mapOffset.x + v2.x, mapOffset.y + v2.y, Align.center);
			// Mirrors callSelf: a friendly tank on the spot redirects to start0, while an enemy
			// there is removed and counted as destroyed.
			for (Tank t1 : tanks) {
				if (game.isOverlaps(t1, birthBox)) {
					if (!t1.isEnemy) {
						callHelp(0);
						return;
					} else {
						t1.remove();
						tanks.removeValue(t1, true);
						if (--livedEnemyNumber <= 0) {
							showGameFinish();
						}
						break;
					}
				}
			}
			Tank tankb = new Tank(game, Tank.AI_TANK);
			tankb.setName("tankb");
			tankb.setPosition(v2.x + mapOffset.x, v2.y + mapOffset.y, Align.center);
			mapGroup.addActor(tankb);
			tanks.add(tankb);
		} else {
			++tankNums[1];
			updateMyTankNums();
		}
	}

	/**
	 * An occupied point returns without resetting enemy_born_delay, so scheduleEnemy retries on
	 * the next frame with a new random point.
	 */
	public void enemyDebut(int index) {
		birthBox.setSize(48, 48);
		Vector2 v2 = pointBirths.get("start" + index);// 坦克出现位置
		birthBox.setPosition(mapOffset.x + v2.x, mapOffset.y + v2.y, Align.center);
		for (Tank t : tanks) {
			if (game.isOverlaps(t, birthBox)) {// 被占了，就等下一次调度
				return;
			}
		}
		enemy_born_delay = 2;// 2秒出一个敌人
		if (enemyPools.size > 0) {
			final Tank tank = enemyPools.random();
			// Maps the type back to its enemyNums slot; for example, type NORMAL_TANK + 4
			// decrements enemyNums[2].
			enemyNums[(tank.getType() - Tank.NORMAL_TANK) / 2]--;
			nobornEnemyNumber--;
			updateEnemyNums();
			tank.setPosition(v2.x + mapOffset.x, v2.y + mapOffset.y, Align.center);
			enemyPools.removeValue(tank, true);
			// The tank joins tanks right away, so it blocks the point and counts toward the cap.
			// It is only added to mapGroup, and made vulnerable, after the 0.4-second birth
			// animation.
			tanks.add(tank);

			MyAnimation eff = new MyAnimation(0.1f, game.getTextureRegion("image/born0.png"),
					game.getTextureRegion("image/born1.png"), game.getTextureRegion("image/born2.png"),
					game.getTextureRegion("image/born3.png"));
			eff.setPosition(tank.getX(Align.center), tank.getY(Align.center), Align.center);
			mapGroup.addActor(eff);
			eff.setRemoveWhenFinish(true);
			mapGroup.addAction(Actions.delay(0.4f, new Action() {

				@Override
				public boolean act(float delta) {

					mapGroup.addActor(tank);
					tank.setInvincible(false);
					return true;
				}
			}));

		}
	}

	/**
	 * Keyboard control with the arrow keys plus A to fire. It is not gated by isControlEnable, and
	 * returning false leaves the event unconsumed.
	 */
	@Override
	public boolean keyDown(int keyCode) {
		super.keyDown(keyCode);
		switch (keyCode) {
		case Keys.UP:
			tank.setDirection(Tank.DIRECTION_TOP);
			break;
		case Keys.LEFT:
			tank.setDirection(Tank.DIRECTION_LEFT);
			break;
		case Keys.DOWN:
			tank.setDirection(Tank.DIRECTION_BOTTOM);
			break;
		case Keys.RIGHT:
			tank.setDirection(Tank.DIRECTION_RIGHT);
			break;
		case Keys.A:
			tank.attack();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Saves progress as mLevel + 1 and computes the next level from selectLevel, wrapping to 0 at
	 * MAX_LEVEL. It clears isNewGame so the next stage takes the tank count and type saved in
	 * Settings, then replaces this stage with a fresh one.
	 */
	void nextLevel() {
		bgMusic.stop();
		btn_pause.visiable(false);
		word_score.visiable(false);
		isGameOver = true;
		Settings.setCurrentLevel(mLevel + 1);// 更新关卡
		int next = (int) game.getUserData("selectLevel") + 1;
		if (next >= Settings.MAX_LEVEL) {
			next = 0;
		}
		game.setUserData("selectLevel", next);
		game.setUserData("isNewGame", false);
		game.setNewStage("StageGame", game.NOEFFECTE);
	}

	@Override
	public boolean keyUp(int keyCode) {
		// Releasing any key stops the player tank, not just the arrow keys.
		tank.stand();
		return false;
	}

	/**
	 * While isPause is set, no actor actions run and the spawn and freeze timers hold. Dialog
	 * buttons still respond, because input events are delivered apart from act.
	 */
	@Override
	public void act() {
		if (!isPause) {
			super.act();
			scheduleEnemy();
			scheduleFreezeTime();
		}
	}

	@Override
	public void changing(float from, float to) {

	}

	/**
	 * Sets the spawn cap by level; for example, level index 30 gives 6.
	 */
	public void calMaxTanks() {

		if (mLevel < 10)
			appearances = 4;
		else if (mLevel < 25)
			appearances = 5;
		else if (mLevel < 35)
			appearances = 6;
		else
			appearances = 7;

	}

	@Override
	public void draw() {
		super.draw();
	}

	@Override
	public void pause() {
	}

	@Override
	public void reStart() {
		Gdx.app.log("tankdev", "==>restart!!!");
	}

	@Override
	public void resume() {

	}

	/**
	 * Pauses the game and offers two choices. Give up leads to the game-over dialog. Revive hands
	 * the dialog group to the video-ad listener, so it can be closed from there.
	 */
	public void showReviveDialog() {
		isPause = true;
		final Group dialog = new Group();
		Group panel = new Group();
		dialog.addActor(MyUtils.getZhezhao(game));
		Image board = new Image(game.getTextureRegion(R.pause_bg));
		panel.setSize(board.getWidth(), board.getHeight());
		panel.addActor(board);
		new TImage(game.getTextureRegion(R.title_message)).pos(panel.getWidth() / 2, 386, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.btn_giveup)).pos(86, 97).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				isGameOver = true;
				isPause = false;
				showGameOver();
				dialog.remove();
			}
		}).add(panel);
		new TImage(game.getTextureRegion(R.btn_revive)).pos(308, 97).isButton(new NodeListener() {
			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.playVideoAd(StageGame.this, Settings.VIDEO_REVIVE, dialog);
			}
		}).add(panel);
		new TImage(game.getTextureRegion(R.word_revive1)).pos(panel.getWidth() / 2, 223, Align.bottom).add(panel);
		dialog.addActor(panel);
		panel.setPosition(360, 640, Align.bottom);
		addActor(dialog);
	}

	/**
	 * Applies the reward for every type except revive as soon as the dialog is built, before OK is
	 * pressed. For revive, OK calls revive(); for any other type, OK only clears isPause.
	 */
	public void showCongratulation(final int type) {
		final Group dialog = new Group();
		dialog.addActor(MyUtils.getZhezhao(game));
		Group panel = new Group();
		Image board = new Image(game.getTextureRegion(R.pause_bg));
		panel.setSize(board.getWidth(), board.getHeight());
		panel.addActor(board);
		new TImage(game.getTextureRegion(R.title_message)).pos(panel.getWidth() / 2, 384, Align.bottom).add(panel);
		if (type == Settings.VIDEO_REVIVE) {
			new TImage(game.getTextureRegion(R.word_revive2)).pos(panel.getWidth() / 2, 241, Align.bottom).add(panel);
		} else {
			new TImage(game.getTextureRegion(R.word_prop2)).pos(panel.getWidth() / 2, 204, Align.bottom).add(panel);
			TextureRegion img = game.getTextureRegion("image/btn_star.png");
			switch (type) {
			case Settings.VIDEO_STAR:
				tank.levelUp();
				break;
			case Settings.VIDEO_SHIELD:
				tank.getShield();
				img = game.getTextureRegion("image/btn_shield.png");
				break;
			case Settings.VIDEO_REPAIR:
				tank.repairStar();
				img = game.getTextureRegion("image/btn_repair.png");
				break;
			case Settings.VIDEO_TANK:
				tank.tankNumUp();
				img = game.getTextureRegion("image/btn_tank.png");
				break;
			case Settings.VIDEO_GUN:
				img = game.getTextureRegion("image/btn_gun.png");
				tank.levelUp3();
				break;
			// The help reward can be granted once per stage: the button's image is swapped and it
			// stops taking touches.
			case Settings.VIDEO_HELP:
				img = game.getTextureRegion("image/btn_help.png");
				callHelp(1);
				btn_help.setDrawable(game.getDrawable("image/btn_help2.png"));
				btn_help.setTouchable(Touchable.disabled);
				break;
			default:
				break;

			}
			new TImage(img).pos(panel.getWidth() / 2, 265, Align.bottom).add(panel);
		}
		new TImage(game.getTextureRegion(R.btn_ok)).pos(panel.getWidth() / 2, 83, Align.bottom).isButton(new NodeListener() {
			@Override
			public void onTouchEvent(Actor act) {
				if (type == Settings.VIDEO_REVIVE) {
					revive();
				} else {
					isPause = false;
				}
				dialog.remove();
			}
		}).add(panel);
		panel.setPosition(360, 640, Align.bottom);
		dialog.addActor(panel);
		addActor(dialog);
	}

	/**
	 * Clears game over, gives one tank and respawns the player at start0.
	 */
	public void revive() {
		isGameOver = false;
		isPause = false;
		tankNums[0] = 1;
		updateMyTankNums();
		callSelf(0);
	}

	/**
	 * The result dialog appears after a 1-second delayed action on the stage, which only advances
	 * while not paused. If the game has ended during that wait, the action does nothing.
	 */
	public void showGameFinish() {
		game.var3dListener.gamePause(Settings.GAME_PASS,mLevel + 1);
		addAction(Actions.delay(1, new Action() {

			@Override
			public boolean act(float delta) {
				if (isGameOver) {
					return true;
				}
				// Saves the tank count and type so the next level can read them when isNewGame is
				// false.
				Settings.tank_num = tankNums[0];
				Settings.tank_type = tank.getType();
				bgMusic.stop();
				isPause = true;
				btn_pause.visiable(false);
				word_score.visiable(false);
				isGameOver = true;
				final Group dialog = new Group();
				dialog.addActor(MyUtils.getZhezhao(game));
				Group panel = new Group();
				Image board = new Image(game.getTextureRegion(R.pause_bg));
				panel.setSize(board.getWidth(), board.getHeight());
				panel.addActor(board);
				new TImage(game.getTextureRegion(R.word_pass, true)).pos(panel.getWidth() / 2, 250, Align.bottom).add(panel);
				new TImage(game.getTextureRegion(R.btn_continue)).pos(panel.getWidth() / 2, 95, Align.bottom).isButton(new NodeListener() {
					@Override
					public void onTouchEvent(Actor act) {
						isPause = false;
						game.var3dListener.hideNative();
						mapPanelGroup.addActor(new FinishDialog(game, StageGame.this, true));
						dialog.remove();
					}
				}).add(panel);
				panel.setPosition(360, 640, Align.bottom);
				dialog.addActor(panel);
				addActor(dialog);
				return true;
			}
		}));

	}

	/**
	 * The dialog's continue button hides both the pause button and the score label, then shows the
	 * failure FinishDialog.
	 */
	public void showGameOver() {// 停止播放的音乐
		bgMusic.stop();
		game.playSound(R.gameover);
		game.var3dListener.gamePause(Settings.GAME_FAIL,mLevel + 1);
		final Group dialog = new Group();
		dialog.addActor(MyUtils.getZhezhao(game));
		Group panel = new Group();
		Image board = new Image(game.getTextureRegion(R.pause_bg));
		panel.setSize(board.getWidth(), board.getHeight());
		panel.addActor(board);
		new TImage(game.getTextureRegion(R.word_over)).pos(panel.getWidth() / 2, 250, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.btn_continue)).pos(panel.getWidth() / 2, 95, Align.bottom).isButton(new NodeListener() {
			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.hideNative();
				isPause = false;
				btn_pause.visiable(false);
				word_score.visiable(false);
				mapPanelGroup.addActor(new FinishDialog(game, StageGame.this, false));
				dialog.remove();
			}
		}).add(panel);
		panel.setPosition(360, 640, Align.bottom);
		dialog.addActor(panel);
		addActor(dialog);
	}

	/**
	 * Resume restarts the intro track if background music has not begun yet, otherwise the
	 * background track. Home switches to the StageSelect stage.
	 */
	public void showPauseDialog() {
		game.var3dListener.gamePause(Settings.GAME_PAUSE,mLevel + 1);
		final Group dialog = new Group();
		dialog.addActor(MyUtils.getZhezhao(game));
		Group panel = new Group();
		Image board = new Image(game.getTextureRegion(R.pause_bg));
		panel.setSize(board.getWidth(), board.getHeight());
		panel.addActor(board);
		new TImage(game.getTextureRegion(R.title_message)).pos(panel.getWidth() / 2, 384, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.btn_resume)).pos(panel.getWidth() / 2, 181, Align.bottom).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.hideNative();
				if (openMusic) {
					if (!bgMusicPlaying)
						introMusic.play();
					else
						bgMusic.play();
				}
				isPause = false;
				dialog.remove();
			}
		}).add(panel);

		new TImage(game.getTextureRegion(R.btn_home)).pos(panel.getWidth() / 2, 76, Align.bottom).isButton(new NodeListener() {

			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.hideNative();
				game.setStage("StageSelect", game.NOEFFECTE);
				dialog.remove();
			}
		}).add(panel);
		panel.setPosition(360, 640, Align.bottom);
		dialog.addActor(panel);
		addActor(dialog);
	}

	/**
	 * Does nothing while controls are disabled. The icon depends on type and falls back to the
	 * star image. Cancel unpauses, while watch leaves isPause set and passes the type and group to
	 * the ad listener.
	 */
	public void showGiftDialog(final int type) {
		if (!isControlEnable()) {
			return;
		}
		isPause = true;
		game.var3dListener.gamePause(Settings.GAME_GIFT,type);
		final Group giftG = new Group();
		giftG.addActor(MyUtils.getZhezhao(game));
		Group panel = new Group();
		Image board = new Image(game.getTextureRegion(R.pause_bg));
		panel.setSize(board.getWidth(), board.getHeight());
		panel.addActor(board);
		TextureRegion word = game.getTextureRegion("image/btn_star.png");
		switch (type) {
		case Settings.VIDEO_SHIELD:
			word = game.getTextureRegion("image/btn_shield.png");
			break;
		case Settings.VIDEO_REPAIR:
			word = game.getTextureRegion("image/btn_repair.png");
			break;
		case Settings.VIDEO_TANK:
			word = game.getTextureRegion("image/btn_tank.png");
			break;
		case Settings.VIDEO_HELP:
			word = game.getTextureRegion("image/btn_help.png");
			break;
		case Settings.VIDEO_GUN:
			word = game.getTextureRegion("image/btn_gun.png");
			break;
		default:
			break;
		}
		new TImage(word).pos(panel.getWidth() / 2, 265, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.title_gift)).pos(panel.getWidth() / 2, 384, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.word_prop1)).pos(panel.getWidth() / 2, 173, Align.bottom).add(panel);
		new TImage(game.getTextureRegion(R.btn_cancel)).pos(86, 74).isButton(new NodeListener() {
			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.hideNative();
				giftG.remove();
				isPause = false;
			}
		}).add(panel);
		new TImage(game.getTextureRegion(R.btn_watch)).pos(308, 74).isButton(new NodeListener() {
			@Override
			public void onTouchEvent(Actor act) {
				game.var3dListener.hideNative();
				game.var3dListener.playVideoAd(StageGame.this, type, giftG);
			}
		}).add(panel);
		panel.setPosition(360, 640, Align.bottom);
		giftG.addActor(panel);
		addActor(giftG);
	}

	Music introMusic;
	Music bgMusic;
	TImage word_score;
	TImage btn_pause;
	TImage btn_help;
	boolean openMusic = true;
	/**
	 * Layers added in init, in this order: mapGroup (walls and tanks), mapPanelGroup (grass and
	 * HUD), curtainGroup, then controlGroup.
	 */
	Group controlGroup = new Group(), mapGroup = new Group();
	Group curtainGroup = new Group();// 幕布
	Group mapPanelGroup = new Group();
	ArrayList<Image> leftEnemy = new ArrayList<Image>();
	/**
	 * init overwrites this through calMaxTanks.
	 */
	private int appearances = 7;// 默认为出现数量

	/**
	 * Two 720x373 curtain halves jump instantly to cover y 534 to 1280 and show the stage label.
	 * After 2.5 seconds they slide apart over 0.5 seconds and are removed, and only then does
	 * pauseEnable become true. That is about 3 seconds, matching enemy_start_delay.
	 */
	public void showCurtain() {
		final Image word_stage = new Image(game.getTextureRegion(R.word_stage, false));
		word_stage.setScale(1.5f);
		final ImageFont num = new ImageFont(game.getTextureRegion(R.num_level));
		num.setText("" + (mLevel + 1));
		word_stage.setVisible(false);
		num.setVisible(false);
		float delay = 2.5f;
		Image u = new Image(game.getTextureRegion(R.curtain));
		u.setSize(720, 373);
		Image d = new Image(game.getTextureRegion(R.curtain));
		d.setSize(720, 373);
		curtainGroup.addActor(u);
		curtainGroup.addActor(d);
		float sy = 373;
		u.setPosition(0, 1280);
		d.setPosition(0, 161);
		pauseEnable = false;
		bgMusicPlaying = false;
		u.addAction(Actions.sequence(Actions.moveBy(0, -sy), Actions.delay(delay, Actions.moveBy(0, sy, 0.5f)),
				Actions.removeActor()));
		d.addAction(Actions.sequence(Actions.moveBy(0, sy), new Action() {
			@Override
			public boolean act(float delta) {
				word_stage.setVisible(true);
				num.setVisible(true);
				return true;
			}
		}, Actions.delay(delay, new Action() {
			@Override
			public boolean act(float delta) {
				word_stage.remove();
				num.remove();
				return true;
			}
		}), Actions.moveBy(0, -sy, 0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				pauseEnable = true;
				return true;
			}
		}, Actions.removeActor()));

		curtainGroup.addActor(num);
		curtainGroup.addActor(word_stage);
		word_stage.setPosition(244, 891);
		num.setPosition(404, 900);
		// The first delayed action does nothing, so background music starts 2 seconds in, and only
		// if the game is neither paused nor over. bgMusicPlaying is still set, so a later resume
		// restarts the background track rather than the intro.
		curtainGroup.addAction(Actions.sequence(Actions.delay(1, new Action() {
			@Override
			public boolean act(float delta) {
				return true;
			}
		}), Actions.delay(1, new Action() {
			@Override
			public boolean act(float delta) {
				if (openMusic) {
					bgMusicPlaying = true;
					bgMusic.setLooping(true);
					if (!isPause && !isGameOver)
						bgMusic.play();
				}
				return true;
			}
		})));

	}

	/**
	 * The back key acts only when the listener's platform check returns true; otherwise it is
	 * ignored.
	 */
	@Override
	public void back() {
		if (game.var3dListener.isOppo()) {
			game.var3dListener.esc();
		}
	}

}
