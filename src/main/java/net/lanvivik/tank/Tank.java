/*
 * Represents one tank on a grid map of 24-pixel cells: its type, movement, shooting, power-ups and
 * drawing. The constructor pulls shared lists from the game's user data: tanks, walls keyed
 * "id<x>_<y>", bullets, props, the base star and map offset. Every tank reads and changes these
 * lists in place. Each frame, act() runs the Actor's actions (including the random attack timer),
 * picks up props and calls scheduleMove(). scheduleMove() uses isGoodZoon()/isCross() for AI turns
 * and moveComputing()/viaCaculation() for wall and tank collisions. Each fired bullet carries a
 * repeating action that checks it against map edges, tanks, other bullets, walls and the star
 * until one of them ends it.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import var3d.net.center.VGame;

/**
 * 坦克类(带AI)
 * 1.级别型
 */
public class Tank extends Actor {
	/** 我的坦克第0级型(1级) */
	public static final int MY_TANK_LEVEL0 = 0;
	/** 我的坦克第1级型(2级) */
	public static final int MY_TANK_LEVEL1 = 1;
	/** 我的坦克第2级型(3级) */
	public static final int MY_TANK_LEVEL2 = 2;
	/** 我的坦克第3级型(4级) */
	public static final int MY_TANK_LEVEL3 = 3;
	/** 绿色装甲坦克=结实型 */
	public static final int ARMOR_TANK_LEVEL0 = 4 + 6;
	/** 白色装甲坦克=结实型 */
	public static final int ARMOR_TANK_LEVEL1 = 4 + 6 + 1;
	/** 橙色装甲坦克=结实型 */
	public static final int ARMOR_TANK_LEVEL2 = 4 + 6 + 2;
	/** 带红色装甲坦克=结实型 */
	public static final int ARMOR_TANK_RED = 4 + 6 + 3;
	/** AI坦克型 */
	public static final int AI_TANK = 14;
	/** 普通坦克型 */
	public static final int NORMAL_TANK = 4;
	/** 普通的带红色坦克型 */
	public static final int NORMAL_TANK_RED = 4 + 1;
	/** 速度坦克型 */
	public static final int SPEED_TANK = 6;
	/** 速度的带红色坦克型 */
	public static final int SPEED_TANK_RED = 6 + 1;
	/** 狙击坦克型 */
	public static final int SNIP_TANK = 8;
	/** 狙击的带红色坦克型 */
	public static final int SNIP_TANK_RED = 8 + 1;
	
	/**
	 * Public setter for the flag that makes bullets vanish on this tank and shields it from
	 * nuclearBomb; enemy tanks get the flag in startInvincible with no timer, so it stays set
	 * until changed here.
	 */
	public void setInvincible(boolean isInvincible) {
		this.isInvincible = isInvincible;
	}

	/** 是否在出生状态 */
	public boolean isBorning = false;
	/** 地图宽 */
	private int mapWidth = 23 * 26 + 13 + 13;
	/** 无敌时盾 */
	private TextureRegion[] invincibleTex = new TextureRegion[2];
	/** 坦克类型 */
	private int type = MY_TANK_LEVEL1;
	/** 坦克子弹类型 */
	private int bulletType = 1;
	/** 普通子弹 */
	final int BULLET_NORMAL = 1;
	/** 狙击子弹 */
	final int BULLET_SNIP = 2;
	/** 双发子弹 */
	final int BULLET_DOUBLE_NOMAL = 3;
	/** 金属子弹 */
	final int BULLET_METAL = 4;
	/** 坦克方向 */
	private int direction = DIRECTION_NULL;
	/** 坦克行进速度 */
	private float speed = 1;
	/** 坦克正常行进速度(离开沙地后恢复) */
	private float normalSpeed;
	/** 是否在雪地上 */
	private boolean isSnow = true;
	/** 是否是电脑玩 */
	private boolean isAI = true;
	/** 是否是敌人 */
	public boolean isEnemy = true;
	/** 静止 */
	public boolean isStop = false;
	/** 是否出生无敌 */
	private boolean isInvincible = false;
	/** 无敌时间 */
	private int InvincibleTime = 0;
	/** 当前已发射且未消失的子弹数目 */
	public int bulletNum = 0;

	/**
	 * Pending one-second stop that stand() schedules on snow; setDirection cancels it so a new
	 * direction is not reset to DIRECTION_NULL when the slide ends.
	 */
	private DelayAction delay;
	/** 随机攻击的动作 */
	private Action attackAction;
	/** 运动方向空 */
	final static int DIRECTION_NULL = 0;
	/** 运动方向似上 */
	final static int DIRECTION_TOP = 1;
	/** 运动方向似下 */
	final static int DIRECTION_BOTTOM = 2;
	/** 运动方向似左 */
	final static int DIRECTION_LEFT = 3;
	/** 运动方向似右 */
	final static int DIRECTION_RIGHT = 4;
	/** 子弹与坦克的容错率 */
	final int faultTolerant = 12;
	/** 后保坦克时是否有红色 */
	boolean isRed = false;
	// 各种类型设置
	/** 我的坦克的行进速度 */
	final float MY_TANK_SPEED = 1.5f;
	/** 坦克的行进速度 */
	final float NORMAL_TANK_SPEED = 1.0f;
	/** 速度坦克的行进速度 */
	final float SPEED_SPEED = 2f;

	/**
	 * Textures indexed by tank type; setType picks tex and, for enemies, red_tex from this array,
	 * so it needs an entry for every type up to ARMOR_TANK_RED.
	 */
	private TextureRegion[] tank_texs;
	private TextureRegion tex, red_tex;
	/**
	 * Scratch rectangles shared by isOverlaps and isOverlaps2; the brick code also writes r2 as
	 * its strip and reads it back, so its contents are only valid right after they are set.
	 */
	private Rectangle r1 = new Rectangle(), r2 = new Rectangle();
	/** 子弹的长度 */
	private final int bulletWidth = 40;
	private Vector2 mapOffset;
	private Array<Tank> tanks;
	private HashMap<String, Wall> walls;
	private Array<Image> bullets;
	private VGame game;
	private Array<Image> props;
	private StageGame stageGame;
	private Image star;
	/**
	 * Seconds left before delayAi picks a new direction; ai_delay_reset starts a new random wait
	 * of 0.5–1.5 s on the next call.
	 */
	float ai_delay_time;
	boolean ai_delay_reset = true;
	/**
	 * prefPoint is the last cell where isGoodZoon made a turn, so it decides at most once per
	 * cell; point2 is the current cell found in moveComputing.
	 */
	private Point2 point2 = new Point2(), prefPoint = new Point2();
	/**
	 * Probe box that isCross places just beyond one edge of the tank to test the walls ahead.
	 */
	private Actor aheadBox = new Actor();

	/**
	 * 初始坦克
	 * 
	 * @param game
	 * @param tankType
	 */
	public Tank(VGame game, int tankType) {
		// These objects come from the game's user data, so every tank reads and changes the same
		// lists; they must be stored there before any tank is built.
		this.game = game;
		props = game.getUserData("props");
		stageGame = game.getUserData("StageGame");
		star = game.getUserData("star");
		bullets = game.getUserData("bullets");
		walls = game.getUserData("walls");
		tanks = game.getUserData("tanks");
		tank_texs = game.getUserData("tank_texs");
		mapOffset = game.getUserData("mapOffset");

		// setType runs before the speed is chosen and before initDirection, because it sets
		// isEnemy and isAI, and initDirection reads isEnemy.
		setType(tankType);

		// 敌人动画随机红色
		if (tankType > MY_TANK_LEVEL3 && tankType < AI_TANK && MathUtils.random() > 0.85f) {
			// Only enemy types 4–13 can be red, with about a 15% chance (random() above 0.85); a
			// red tank flashes and drops a prop when it is destroyed.
			isRed = true;
		}

		setSize(46, 46);
		setOrigin(Align.center);

		// 无敌时盾
		invincibleTex[0] = game.getTextureRegion(R.shield0);
		invincibleTex[1] = game.getTextureRegion(R.shield1);

		// 速度
		if (tankType <= MY_TANK_LEVEL3) {
			// Speed is in pixels per frame step: player tanks 1.5, SPEED_TANK 2, all others 1.
			// normalSpeed keeps it so moveComputing can restore it after sand lowers it to 0.5.
			speed = MY_TANK_SPEED;
		} else if (tankType == SPEED_TANK) {
			speed = SPEED_SPEED;// 速度坦克
		} else {
			speed = NORMAL_TANK_SPEED;
		}
		normalSpeed = speed;

		initDirection();

		startInvincible();
	}

	/**
	 * Faces the tank by the stage's default direction; player tanks take that heading and enemies
	 * the opposite one. For example, DIRECTION_TOP gives a player rotation 0 and an enemy 180.
	 * Rotation 0 points up, 90 left, 180 down, 270 right.
	 */
	public void initDirection() {
		switch (stageGame.getDefaultDirection()) {
		case DIRECTION_TOP:
			setRotation(isEnemy == false ? 0 : 180);
			break;
		case DIRECTION_BOTTOM:
			setRotation(isEnemy == false ? 180 : 0);
			break;
		case DIRECTION_LEFT:
			setRotation(isEnemy == false ? 90 : 270);
			break;
		case DIRECTION_RIGHT:
			setRotation(isEnemy == false ? 270 : 90);
			break;
		default:
			break;
		}
	}

	/** 开始无敌 */
	public void startInvincible() {
		// Player-side tanks get a two-second spawn shield that a delayed action clears; enemies
		// get the flag set with no timer.
		if (isEnemy == false) {
			isInvincible = true;
			addAction(Actions.delay(2f, Actions.run(new Runnable() {
				@Override
				public void run() {
					isInvincible = false;
				}
			})));
		} else {
			isInvincible = true;
		}
	}

	/** 攻击 */
	public void attack() {
		// Frozen or stopped tanks never fire, including the random attack timer from setType.
		if (isStop)
			return;

		// 当前允许发射的最大子弹数
		if (bulletType == BULLET_DOUBLE_NOMAL
				|| bulletType == BULLET_METAL) {
			// Double and metal bullets allow two of this tank's bullets on screen (bulletNum 0 or
			// 1 may still fire); every other type allows only one. bulletNum goes back down in
			// endRun.
			if (bulletNum > 1)
				return;
		} else if (bulletNum > 0)
			return;

		// 判断不能攻击的情况
		if (isEnemy == false && isAI) {
			// A friendly AI tank holds fire when it faces the base star and the star is in front
			// of it within a 70-pixel band. For example, if the star is 200 px to the left and 30
			// px lower while the tank faces left, it does not shoot.
			float offset = 70;
			float starX = star.getX(Align.center);
			float starY = star.getY(Align.center);
			float tankX = getX(Align.center);
			float tankY = getY(Align.center);
			float x = starX - tankX;
			float y = starY - tankY;
			if (x < 0 && direction == DIRECTION_LEFT) {
				if (Math.abs(y) < offset)
					return;
			} else if (x > 0 && direction == DIRECTION_RIGHT) {
				if (Math.abs(y) < offset)
					return;
			} else if (y < 0 && direction == DIRECTION_BOTTOM) {
				if (Math.abs(x) < offset)
					return;
			} else if (y > 0 && direction == DIRECTION_TOP) {
				if (Math.abs(x) < offset)
					return;
			}
		}

		// 产生子弹
		final Image bullet = game.getImage("image/common_bullet.png")
				.show(stageGame.mapGroup);
		if (isEnemy == false && isAI == false) {
			game.playSound(R.shoot);
		}
		bullet.setUserObject(this);
		bullets.add(bullet);
		bulletNum++;
		bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
		bullet.setOrigin(Align.center);
		bullet.setRotation(getRotation());
		// 设置子弹的方向
		int rotateInt = (int) (bullet.getRotation() / 90f);
		if (rotateInt == 0 || rotateInt == 2) {
			bullet.setName("vertical");// 竖直方向
		} else {
			bullet.setName("horizontal");// 水平方向
		}

		// 子弹处理
		float rotation = (float) (-getRotation() * Math.PI / 180);
		// Travel vector of length game.HEIGHT along the facing. At rotation 90 (left) the angle is
		// -π/2, so x = -HEIGHT and y = 0; at 0, x = 0 and y = +HEIGHT.
		float x = (float) Math.sin(rotation) * game.HEIGHT;
		float y = (float) Math.cos(rotation) * game.HEIGHT;
		// 子弹消失处理方法
		final Runnable endRun = new Runnable() {
			@Override
			public void run() {
				// The hasParent check makes endRun do nothing on any later call, so bulletNum is
				// lowered only once even when several checks in one tick end the same bullet.
				if (bullet.hasParent()) {
					bulletNum--;
					bullet.remove();
					bullets.removeValue(bullet, true);
				}
			}
		};
		// Every 0.01 s this polls the bullet against, in order, the map edge, tanks, other bullets
		// and walls, then the star. The first tank hit returns at once, so one bullet never hits
		// two tanks.
		bullet.addAction(Actions.forever(Actions.delay(0.01f,
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// 到达地图边界，子弹消失
						if ((bullet.getX(Align.center) < mapOffset.x)
								|| (bullet.getX(Align.center) > mapOffset.x
										+ mapWidth)
								|| (bullet.getY(Align.center) < mapOffset.y)
								|| (bullet.getY(Align.center) > mapOffset.y
										+ mapWidth)) {
							// mapWidth is 23*26+13+13 = 624 px, the same in both axes, so a bullet
							// whose center leaves that square from mapOffset is removed.
							endRun.run();
							showMetalHitAnimation(bullet.getX(Align.center),
									bullet.getY(Align.center));
							if (isSelfBullet(bullet))
								game.playSound(R.hitmetal);
						} else {
							// 坦克与子弹的碰撞检测或判断
							for (int i = 0; i < tanks.size; i++) {
								Tank t = tanks.get(i);
								if (t == Tank.this) {
									continue;
								}
								if (game.isOverlaps(t, bullet)) {
									// A bullet that touches an invincible tank of either side just
									// disappears, with no effect and no animation.
									if (t.isInvincible) {
										endRun.run();
										return;
									}
									// Bullets pass through tanks on the same side, and the loop
									// then returns, so such a bullet also skips the bullet and
									// wall checks for that tick.
									if (Tank.this.isEnemy != t.isEnemy) {
										endRun.run();
										showMetalHitAnimation(bullet.getX(Align.center),
												bullet.getY(Align.center));

										// 红坦克打死自动生产道具
										if (t.isRed) {
											t.isRed = false;
											game.playSound(R.bones_generate);
											String typeName = null;
											// number is 0–99: below 15 shield, 15–29 extra life,
											// 30–44 freeze, 45–59 level up, 60–74 radiation bomb,
											// 75–99 base repair. isRed is cleared first so the
											// tank gives only one drop.
											int number = MathUtils.random(0, 99);
											if (number < 15) {
												typeName = R.shield;
											} else if (number < 30) {
												typeName = R.up1;
											} else if (number < 45) {
												typeName = R.freeze;
											} else if (number < 60) {
												typeName = R.levelup;
											} else if (number < 75) {
												typeName = R.radiation;
											} else if (number < 100) {
												typeName = R.repair;
											} else {
												typeName = R.coin;
											}
											
											if (typeName != R.coin) {
												final Image prop = game.getImage(typeName)
														.setPosition(t.getX(Align.center), t.getY(Align.center), Align.center)
														.show(stageGame.mapPanelGroup);
												// The prop stays still for 5 s, then blinks through
												// ten 0.3 s alpha fades (3 s), then removes itself
												// from the stage and from props, for 8 s in all.
												SequenceAction seq = Actions.sequence();
												seq.addAction(Actions.delay(5f));
												for (int j = 0; j < 10; j++) {
													seq.addAction(Actions.alpha(
															(j % 2 == 0 ? 0.4f : 1f), 0.3f));
												}
												seq.addAction(Actions.run(new Runnable() {
													@Override
													public void run() {
														prop.remove();
														props.removeValue(prop, true);
													}
												}));
												prop.addAction(seq);
												prop.setUserObject(typeName);
												props.add(prop);
											}
										}

										// 装甲坦克或最高级的我方坦克被击中时降级
										if (t.getType() == MY_TANK_LEVEL3
												|| (t.getType() > ARMOR_TANK_LEVEL0
														&& t.getType() < AI_TANK)) {
											// 坦克等级降级并且不动画显示
											game.playSound(R.level_down_hit);
											// A hit that downgrades uses setType and returns
											// before any explosion, so such tanks take more than
											// one hit. MY_TANK_LEVEL3 becomes level 2, and armor
											// types 11–13 step down one; type 10 itself is
											// destroyed.
											t.setType(t.getType() - 1);
											return;
										}
										// 爆炸动画显示
										showExplodeAnimation(t.getX(Align.center),
												t.getY(Align.center), t.type);
										if (t.isEnemy) {
											// 统计在不同类型坦克被击中的数目
											stageGame.killedTanks[(t.getType() - NORMAL_TANK) / 2]++;
											game.playSound(R.allkill);
										} else {
											game.playSound(R.home_boom);
										}
										t.remove();
										tanks.removeValue(t, true);
										if (t.isEnemy) {
											// The enemy count is lowered here and in nuclearBomb;
											// when it reaches zero or below, the stage shows the
											// win screen.
											if (--stageGame.livedEnemyNumber <= 0) {
												// 游戏结束,取胜利
												stageGame.showGameFinish();
											}
										} else {
											// 机器人死掉不管
											if (t.isAI) {
												// Losing a friendly AI tank costs no player life and
												// skips the life counter update.
												return;
											}
											// tankNums[0] holds the player's spare lives. With one
											// left, a new tank is called; with none, the game-over
											// branch runs only once because isGameOver is set
											// first. It offers the revive dialog when video is
											// available.
											if (stageGame.tankNums[0] > 0) {
												stageGame.tankNums[0]--;
												stageGame.callSelf(0);
											} else if (stageGame.isGameOver == false) {
												// game over,取失败
												stageGame.isGameOver = true;
												if (game.var3dListener.isVideoAvaiable()) {
													stageGame.showReviveDialog();
												} else {
													stageGame.showGameOver();
												}
											}
											stageGame.updateMyTankNums();
										}
										return;
									}
									return;
								}
							}

							// 子弹对子弹判断
							for (int i = 0; i < bullets.size; i++) {
								Image b = bullets.get(i);
								if (b == bullet) {
									continue;
								}
								if (game.isOverlaps(b, bullet)) {
									endRun.run();
									((Tank) b.getUserObject()).bulletNum--;
									b.remove();
									bullets.removeValue(b, true);
									return;
								}
							}

							// 子弹跟墙的碰撞
							Point2 point2 = getNowPointIdForBullet(bullet);
							if (bullet.getName().equals("vertical")) {
								verticalWalls:
								for (int i = -1; i < 2; i++) {
									String wallid = "id" + (point2.x + i)
											+ "_" + point2.y;
									Wall wall = walls
											.get(wallid);
									if (wall != null) {
										if (isOverlaps(wall, bullet)) {
											// 撞到金属的情况
											if (wall.getType().equals("metal")) {
												endRun.run();
												// Metal only breaks for the firing tank's current
												// bulletType, which is read when the hit is checked,
												// not when the bullet was fired.
												if (bulletType == BULLET_METAL) {
													wall.remove();
													walls.remove(wallid);
												}
												showMetalHitAnimation(bullet.getX(Align.center), bullet.getY(Align.center));
												hitMetalSound(bullet);
											}
											// 撞到砖块的情况
											else if (wall.getType().equals("brick")) {
												// A brick wall has up to four sub-bricks keyed
												// "brick0"–"brick3"; the first one under the bullet
												// is removed, and the bullet ends there.
												for (int j = 0; j < 4; j++) {
													Wall wallSon = wall.sons.get("brick" + j);
													if (wallSon != null && isOverlaps(wallSon, bullet)) {
														wall.sons.remove("brick" + j);
														endRun.run();
														// 子弹击中音效播放
														if (isSelfBullet(bullet))
															game.playSound(R.tile);
														// After the hit, a 38x2 strip is centered on the
														// bullet's x at the hit sub-brick's height.
														// Sub-bricks in the three cells along that row that
														// overlap the strip are cleared too, so one shot
														// cuts a band wider than one sub-brick.
														r2.setSize(38, 2);
														r2.setCenter(bullet.getX(Align.center), wallSon.getY(Align.center));
														showMetalHitAnimation(bullet.getX(Align.center), bullet.getY(Align.center));
														// 子弹撞到砖块后对所有砖块的处理
														for (int m = -1; m < 2; m++) {
															String wallid2 = "id" + (point2.x + m) + "_" + point2.y;
															Wall wall2 = walls.get(wallid2);
															if (wall2 != null && wall2.getType().equals("brick")) {
																for (int n = 0; n < 4; n++) {
																	Wall son2 = wall2.sons.get("brick" + n);
																	if (son2 != null && isOverlaps2(son2, r2)) {
																		wall2.sons.remove("brick" + n);
																	}
																}
																// A brick cell whose sub-bricks are all gone is
																// removed from the stage and from walls, so movement
																// and probes treat the cell as empty.
																if (wall2.sons.size() == 0) {
																	wall2.remove();
																	walls.remove(wallid2);
																}
															}
														}
														// The labelled break stops the search of the other
														// cells once one sub-brick has taken the hit.
														break verticalWalls;
													}
												}
												if (wall.sons.size() == 0) {
													wall.remove();
													walls.remove(wallid);
												}
											}
										}
									}
								}
							} else {
								horizontalWalls:
								for (int i = -1; i < 2; i++) {
									// Horizontal bullets scan the cell above, their own cell and
									// the cell below in the same column, mirroring the vertical
									// branch.
									String wallid = "id" + point2.x + "_"
											+ (point2.y + i);
									Wall wall = walls.get(wallid);
									if (wall != null) {
										if (isOverlaps(wall, bullet)) {
											// 撞到金属的情况
											if (wall.getType().equals("metal")) {
												endRun.run();
												if (bulletType == BULLET_METAL) {
													wall.remove();
													walls.remove(wallid);
												}
												showMetalHitAnimation(bullet.getX(Align.center), bullet.getY(Align.center));
												hitMetalSound(bullet);
											}
											// 撞到砖块的情况
											else if (wall.getType().equals("brick")) {
												for (int j = 0; j < 4; j++) {
													Wall wallSon = wall.sons.get("brick" + j);
													if (wallSon != null && isOverlaps(wallSon, bullet)) {
														wall.sons.remove("brick" + j);
														endRun.run();
														// 子弹击中音效播放
														if (isSelfBullet(bullet))
															game.playSound(R.tile);
														// For a horizontal bullet the strip is 2 wide and 37
														// tall, centered on the hit sub-brick's x and the
														// bullet's y, so it clears sub-bricks up and down
														// across neighboring cells.
														r2.setSize(2, 37);
														r2.setCenter(wallSon.getX(Align.center), bullet.getY(Align.center));
														showMetalHitAnimation(bullet.getX(Align.center), bullet.getY(Align.center));
														// 子弹撞到砖块后对所有砖块的处理
														for (int m = -1; m < 2; m++) {
															String wallid2 = "id" + point2.x + "_" + (point2.y + m);
															Wall wall2 = walls.get(wallid2);
															if (wall2 != null && wall2.getType().equals("brick")) {
																for (int n = 0; n < 4; n++) {
																	Wall son2 = wall2.sons.get("brick" + n);
																	if (son2 != null && isOverlaps2(son2, r2)) {
																		wall2.sons.remove("brick" + n);
																	}
																}
																if (wall2.sons.size() == 0) {
																	wall2.remove();
																	walls.remove(wallid2);
																}
															}
														}
														break horizontalWalls;
													}
												}
												if (wall.sons.size() == 0) {
													wall.remove();
													walls.remove(wallid);
												}
											}
										}
									}
								}
							}
						}

						// 子弹与基地距离判断
						if (game.isOverlaps(star, bullet)) {
							// The base dies once: the name "dead" marks it, swaps its texture and
							// triggers game over. Any bullet can do this, including one from the
							// player's own side.
							if (star.hasParent() && star.getName().equals("dead") == false) {
								endRun.run();
								showExplodeAnimation(bullet.getX(Align.center), bullet.getY(Align.center));
								star.setDrawable(new TextureRegionDrawable(game.getTextureRegion(R.star_dead)));
								star.setName("dead");
								game.playSound(R.home_boom);
								if (stageGame.isGameOver == false) {
									stageGame.isGameOver = true;
									stageGame.showGameOver();
									// 游戏结束
								}
								return;
							}
						}
					}
				}))));

		// Time to fly the full game.HEIGHT distance: 3 s for normal, 1.8 s for sniper and 2.2 s
		// for double or metal, so shorter times mean faster bullets.
		float timeX = 3;
		if (bulletType == BULLET_SNIP) {
			timeX = 1.8f;
		} else if (bulletType == BULLET_DOUBLE_NOMAL
				|| bulletType == BULLET_METAL) {
			timeX = 2.2f;
		}
		bullet.addAction(Actions.sequence(Actions.moveBy(x, y, timeX)));
	}

	/** 子弹是否自己的 */
	private boolean isSelfBullet(Image bullet) {
		// The bullet's user object is the tank that fired it (set in attack), so this is true only
		// for bullets from the human-controlled tank.
		Tank userObject = (Tank) bullet
				.getUserObject();
		return userObject.isEnemy == false && userObject.isAI == false;
	}

	// 子弹砸中金属动画效果
	public void showMetalHitAnimation(float x, float y) {
		// Two-frame spark centered on the hit point that removes itself when it ends.
		MyAnimation explode = new MyAnimation(0.1f, game
				.getTextureRegion(R.boom1), game.getTextureRegion(R.boom2));
		explode.setScale(1.5f);
		explode.setPosition(x - explode.getWidth() / 2, y - explode.getHeight()
				/ 2);
		explode.setRemoveWhenFinish(true);
		stageGame.mapGroup.addActor(explode);
	}

	/** 坦克死后调整分数显示动画 */
	public void showExplodeAnimation(float x, float y, int tankType) {
		showExplodeAnimation(x, y);
		// Only enemy types give points. index (type - 4) / 2 picks the popup image and the score:
		// index 0 gives 100 and index 3 (type 10 or 11) gives 400. The running score is saved to
		// preferences at once.
		if (tankType > MY_TANK_LEVEL3 && tankType < AI_TANK) {
			int index = (tankType - NORMAL_TANK) / 2;// 按坦克类型计算分数
			Image bouns = new Image(game.getTextureRegion("image/num"
					+ index + ".png"));
			bouns.setPosition(x - bouns.getWidth() / 2,
					y - bouns.getHeight() / 2);
			MyUtils.setCenterOrigin(bouns);
			bouns.setScale(1.5f);
			bouns.setVisible(false);
			// The score popup appears after 0.5 s and is removed 0.3 s later.
			bouns.addAction(Actions.sequence(Actions.delay(0.5f,
					Actions.visible(true)), Actions.delay(0.3f,
					Actions.removeActor())));
			stageGame.mapGroup.addActor(bouns);
			// 消灭敌人坦克得分处理
			int score = Settings.prefs.getInteger("current_score", 0);
			Settings.prefs.putInteger("current_score", score + (index + 1) * 100);
			Settings.prefs.flush();
			stageGame.updateScore();
		}
	}

	/** 坦克死后动画 */
	public void showExplodeAnimation(float x, float y) {
		MyAnimation explode = new MyAnimation(0.1f, game
				.getTextureRegion(R.boom0), game.getTextureRegion(R.boom1),
				game.getTextureRegion(R.boom2), game.getTextureRegion(R.boom3),
				game.getTextureRegion(R.boom4));
		explode.setScale(1.5f);
		explode.setPosition(x - explode.getWidth() / 2, y - explode.getHeight()
				/ 2);
		explode.setRemoveWhenFinish(true);
		stageGame.mapGroup.addActor(explode);
	}

	// 判断Actor与Rectangle是否碰撞
	private boolean isOverlaps2(Actor a, Rectangle b) {
		// Uses the actor's raw unrotated bounds, which is how wall sub-bricks are tested against
		// the brick strip in r2.
		r1.set(a.getX(), a.getY(), a.getWidth(), a.getHeight());
		return r1.overlaps(b);
	}

	// 墙和子弹的碰撞判断(坦克与坦克的碰撞系另写)
	private boolean isOverlaps(Actor a, Actor b) {
		// For horizontal bullets, width and height are swapped around the center, because the
		// image is rotated by 90 or 270 but its actor bounds are not.
		r1.set(a.getX(), a.getY(), a.getWidth(), a.getHeight());
		if (b.getName().equals("vertical")) {
			r2.set(b.getX(Align.center) - b.getWidth() * 0.5f,
					b.getY(Align.center) - b.getHeight() * 0.5f, b.getWidth(),
					b.getHeight());
		} else {
			r2.set(b.getX(Align.center) - b.getHeight() * 0.5f,
					b.getY(Align.center) - b.getWidth() * 0.5f, b.getHeight(),
					b.getWidth());
		}
		return r1.overlaps(r2);
	}

	/** 设置坦克方向 */
	public void setDirection(int dir) {
		// Changing direction cancels a pending snow stop; setting the same direction leaves it
		// running.
		if (direction != dir) {
			direction = dir;
			if (delay != null)
				removeAction(delay);
		}
	}

	/** 坦克站立 */
	public void stand() {
		// On snow the tank keeps its direction for one more second before stopping, which makes it
		// slide; elsewhere it stops at once.
		if (isSnow) {
			if (delay != null)
				removeAction(delay);
			addAction(delay = Actions.delay(1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					direction = DIRECTION_NULL;
				}
			})));
		} else {
			direction = DIRECTION_NULL;
		}
	}

	/** 坦克升级 */
	public void levelUp() {
		game.playSound(R.bonus_default);
		// Moves up one level only below MY_TANK_LEVEL3, and setType then sets the matching bullet
		// type; the sound plays even at the top level.
		if (type < MY_TANK_LEVEL3) {
			type += 1;
			setType(type);
		}
	}

	/** 坦克升3级 */
	public void levelUp3() {
		game.playSound(R.bonus_default);
		setType(MY_TANK_LEVEL3);
	}

	/** 坦克数目加一 */
	public void tankNumUp() {
		game.playSound(R.bonus_default);
		// An AI tank picking this up adds to slot 1 and a player to slot 0, though eatProp only
		// calls it for player tanks.
		stageGame.tankNums[isAI ? 1 : 0]++;
		stageGame.updateMyTankNums();
	}

	/** 核弹 */
	public void nuclearBomb() {
		game.playSound(R.bonus_default);
		// Runs backwards because removeIndex shifts later items; every enemy that is not
		// invincible is destroyed without score or drops.
		for (int i = tanks.size - 1; i > -1; i--) {
			Tank tank = tanks.get(i);
			if (tank.isEnemy && !tank.isInvincible) {
				tank.remove();
				tanks.removeIndex(i);
				// 产生爆炸动画效果
				showExplodeAnimation(tank.getX(Align.center), tank.getY(Align.center));
				game.playSound(R.allkill);
				if (--stageGame.livedEnemyNumber <= 0) {
					// 胜利
					stageGame.showGameFinish();
				}
			}
		}
	}

	public void repairStar() {
		game.playSound(R.bonus_default);
		// clear() drops the star's earlier timers, so a second repair restarts the full 15 s cycle
		// and the old revert does not run early.
		star.clear();
		final int[][] ids = stageGame.getStarAroundIds();
		for (int[] id : ids) {
			Wall wall = walls.get("id" + id[0] + "_" + id[1]);
			if (wall == null) {
				Wall newWall = new Wall(game.getTextureRegion(R.metal), "metal");
				// Cell id times 24 plus mapOffset gives the new wall's bottom-left corner,
				// matching how wall keys are made from positions elsewhere.
				newWall.setPosition(mapOffset.x + id[0] * 24, mapOffset.y + id[1] * 24);
				walls.put("id" + id[0] + "_" + id[1], newWall);
				stageGame.mapGroup.addActor(newWall);
			} else {
				wall.setType("metal");
				wall.setTexture(game.getTextureRegion(R.metal));
			}
		}
		// 时间到了恢复
		star.addAction(Actions.sequence(Actions.delay(15f, Actions.run(
				new Runnable() {
					@Override
					public void run() {
						// After 15 s the surrounding walls blink through eight 0.3 s fades (2.4 s)
						// as a warning.
						for (int[] id : ids) {
							Wall wall = walls.get("id"
									+ id[0] + "_" + id[1]);
							SequenceAction seq = Actions.sequence();
							for (int i = 0; i < 8; i++) {
								seq.addAction(Actions.alpha(
										(i % 2 == 0 ? 0.4f : 1f), 0.3f));
							}
							if (wall != null)
								wall.addAction(seq);
						}
					}
				})),
				Actions.delay(2.5f, Actions.run(new Runnable() {
					@Override
					public void run() {
						// 2.5 s after the blink starts, each surrounding cell becomes a full brick
						// again, even one that was destroyed while it was metal.
						for (int[] id : ids) {
							Wall wall = walls.get("id"
									+ id[0] + "_" + id[1]);
							if (wall == null) {
								Wall newWall = new Wall(game
										.getTextureRegion(R.brick), "brick");
								newWall.setPosition(mapOffset.x + id[0] * 24,
										mapOffset.y + id[1] * 24);
								walls.put("id" + id[0] + "_" + id[1], newWall);
								stageGame.mapGroup.addActor(newWall);
							} else {
								wall.setTexture(game
										.getTextureRegion(R.brick));
								wall.setType("brick");
								wall.setPosition(wall.getX(), wall.getY());
							}
						}
					}
				}))));
	}

	public void getShield() {
		game.playSound(R.bonus_default);
		// Shields stack: each pickup adds 10 to InvincibleTime and its own timer takes 10 away.
		// For example, pickups at 0 s and 4 s keep the flag until 14 s, when the count returns to
		// 0.
		isInvincible = true;
		InvincibleTime += 10;
		addAction(Actions.delay(10f, Actions.run(new Runnable() {
			@Override
			public void run() {
				InvincibleTime -= 10;
				if (InvincibleTime == 0) {
					isInvincible = false;
				}
			}
		})));
	}

	/** 设置坦克的各种属性 */
	public void setType(int type) {
		this.type = type;
		// tex must be set before anything draws, and downgrades call this again to change the
		// texture.
		tex = tank_texs[type];
		if (type <= MY_TANK_LEVEL3) {
			isAI = false;
			isEnemy = false;
			// Player levels map to bullets one-to-one: level 0 normal, 1 sniper, 2 double, 3
			// metal.
			bulletType = BULLET_NORMAL + type;
		} else {
			if (type == AI_TANK) {
				isAI = true;
				isEnemy = false;
				bulletType = BULLET_NORMAL;
				// The friendly AI tank's first move is up or right; it never fires as a player
				// tank.
				ai(DIRECTION_TOP, DIRECTION_RIGHT);
			} else {
				ai(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT,
						DIRECTION_RIGHT);
				isEnemy = true;
				if (type >= ARMOR_TANK_LEVEL0 && type <= ARMOR_TANK_LEVEL2) {
					// Armor types 10–12 all flash with the red armor texture, while the others use
					// the next index up (4 → 5, 6 → 7, 8 → 9).
					red_tex = tank_texs[ARMOR_TANK_RED];
				} else {
					red_tex = tank_texs[type + 1];
				}
				if (type == SNIP_TANK) {
					bulletType = BULLET_SNIP;
				}
			}
			// The old attack loop is removed first so repeated setType calls (for example a
			// downgrade) do not stack loops; the new one fires with a 50% chance every 0.5 s.
			removeAction(attackAction);
			addAction(attackAction = Actions.forever(Actions.delay(0.5f,
					Actions.run(new Runnable() {
						@Override
						public void run() {
							if (MathUtils.randomBoolean()) {
								attack();
							}
						}
					}))));
		}
	}

	/** 得到我的坦克类型 */
	public int getType() {
		return type;
	}

	private void eatProp() {
		// Only the human-controlled tank picks up props. Each pickup scores 500, and the prop's
		// user object (its image key) decides the effect.
		if (isEnemy == false && isAI == false) {
			for (final Image prop : props) {
				if (game.isOverlaps(this, prop)) {
					Image bouns = new Image(game.getTextureRegion(R.num4));
					bouns.setPosition(prop.getX(Align.center) - bouns.getWidth()
							/ 2, prop.getY(Align.center) - bouns.getHeight() / 2);
					MyUtils.setCenterOrigin(bouns);
					bouns.setScale(1.5f);
					bouns.addAction(Actions.delay(0.3f, Actions.removeActor()));
					stageGame.mapGroup.addActor(bouns);
					// 吃道具得分处理
					int score = Settings.prefs.getInteger("current_score", 0);
					Settings.prefs.putInteger("current_score", score + 500);
					Settings.prefs.flush();
					stageGame.updateScore();
					prop.remove();
					props.removeValue(prop, true);
					String name = prop.getUserObject().toString();
					if (name.equals(R.coin)) {
						int coinTemp = game.save.getInteger(R.coin);
						game.save.putInteger(R.coin, coinTemp + 1);
						game.save.flush();
						game.playSound(R.bonus_default);
					} else if (name.equals(R.levelup)) {
						levelUp();
					} else if (name.equals(R.up1)) {
						tankNumUp();
					} else if (name.equals(R.freeze)) {
						game.playSound(R.bonus_default);
						stageGame.setEnemyFreeze();
					} else if (name.equals(R.radiation)) {
						nuclearBomb();
					} else if (name.equals(R.repair)) {
						repairStar();
					} else if (name.equals(R.shield)) {
						getShield();
					} else if (name.equals(R.help)) {
						game.playSound(R.bonus_default);
						stageGame.callHelp(1);
						stageGame.updateMyTankNums();
					}
					
					// Only one prop is taken per frame, and the loop ends here so it does not keep
					// going over props after removing from it.
					break;
				}
			}
		}
	}
	
	/**
	 * Waits a random 0.5–1.5 s, counted down by frame delta on each call, before choosing among
	 * moves; calls made while it counts down do nothing.
	 */
	void delayAi(int... moves){
		if (ai_delay_reset) {
			ai_delay_reset = false;
			ai_delay_time = MathUtils.random(0.5f, 1.5f);
		}
		if (ai_delay_time <= 0f) {
			ai(moves);
			ai_delay_reset = true;
		} else {
			ai_delay_time -= MyUtils.getDeltaTime();
		}
	}

	/** AI功能 1上 2下 3左 4右 */
	public void ai(int... moves) {
		// Only AI tanks steer here; each candidate is equally likely, and the current direction
		// may be chosen again.
		if (isAI) {
			Array<Integer> arr = new Array<Integer>();
			for (int i : moves)
				arr.add(i);

			int temp = arr.random();
			if (temp != direction) {
				setDirection(temp);
			}
		}
	}

	/** 得到当前坦克点ID */
	private Point2 getNowPointId(Actor tex) {
		// Cell of the actor's center. For example, a center 50 px right and 100 px up from
		// mapOffset gives cell (2, 4).
		Point2 pos = new Point2();
		float x = tex.getX(Align.center) - mapOffset.x;
		float y = tex.getY(Align.center) - mapOffset.y;
		pos.x = (int) (x / 24);
		pos.y = (int) (y / 24);
		return pos;
	}
	
	/** 得到当前子弹点ID */
	private Point2 getNowPointIdForBullet(Actor tex) {
		Point2 pos = new Point2();
		// Moves from the center by half the bullet's length along its facing to find the tip. At
		// rotation 90, sin is 1, so x shifts left by half the height.
		float rotation = (float) (tex.getRotation() * Math.PI / 180);
		float xOffset = (float) Math.sin(rotation) * tex.getHeight() * 0.5f;
		float yOffset = (float) Math.cos(rotation) * tex.getHeight() * 0.5f;
		float x = tex.getX(Align.center) - xOffset - mapOffset.x;
		float y = tex.getY(Align.center) + yOffset - mapOffset.y;
		pos.x = (int) (x / 24);
		pos.y = (int) (y / 24);
		return pos;
	}

	float delta_time = 0.1f;
	int count = 0;
	float red_delta_time = 0.1f;
	int red_count = 0;

	@Override
	public void act(float delta) {
		// 判断时间调整
		if (isRed) {
			// The red flash swaps frames every 0.1 s, and this runs even while frozen, so frozen
			// red tanks still flash.
			red_delta_time -= delta;
			if (red_delta_time <= 0) {
				red_delta_time = 0.1f;
				red_count++;
				red_count %= 2;
			}
		}
		
		// 冰冻
		if (stageGame.isTankFreeze && isEnemy)
			return;
		super.act(delta);

		// 无敌时处理
		if (isInvincible) {
			// Toggles count every 0.1 s to swap the two shield frames drawn in draw().
			delta_time -= delta;
			if (delta_time <= 0) {
				delta_time = 0.1f;
				count++;
				count %= 2;
			}
		}

		if (isStop) {
			return;
		}

		// 吃道具
		eatProp();

		// 方向处理类
		scheduleMove();
	}

	void scheduleMove() {
		switch (direction) {
			case DIRECTION_TOP:
				setRotation(0);
				// At the top edge the turn goes through delayAi, so the tank pauses first; the
				// other edges turn at once with ai().
				if (getY(Align.top) + speed >= mapOffset.y
						+ mapWidth) {
					delayAi(DIRECTION_BOTTOM, DIRECTION_LEFT, DIRECTION_RIGHT);
				} else {
					// If isGoodZoon picks a turn at a junction, this frame's move is skipped so
					// the new direction starts from the same spot.
					if (isGoodZoon()) {
						return;
					}
					moveComputing(0, speed);
				}
				break;
			case DIRECTION_BOTTOM:
				setRotation(180);
				if (getY() - speed <= mapOffset.y) {
					ai(DIRECTION_TOP, DIRECTION_LEFT, DIRECTION_RIGHT);
				} else {
					if (isGoodZoon()) {
						return;
					}
					moveComputing(0, -speed);
				}
				break;
			case DIRECTION_LEFT:
				setRotation(90);
				if (getX() - speed <= mapOffset.x) {
					ai(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_RIGHT);
				} else {
					if (isGoodZoon()) {
						return;
					}
					moveComputing(-speed, 0);
				}
				break;
			case DIRECTION_RIGHT:
				setRotation(270);
				if (getX(Align.right) + speed >= mapOffset.x
						+ mapWidth) {
					ai(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT);
				} else {
					if (isGoodZoon()) {
						return;
					}
					moveComputing(speed, 0);
				}
				break;
			default:
				break;
		}
	}

	/** 子弹打金属时的声音处理 */
	private void hitMetalSound(Image bullet) {
		if (isSelfBullet(bullet)) {
			if (bulletType == BULLET_METAL) {
				game.playSound(R.tile);
			} else {
				game.playSound(R.hitmetal);
			}
		}
	}
	
	/** 坦克是否在好的区域内 */
	private boolean isGoodZoon() {
		// Player tanks never turn here. An AI tank decides only once per new cell, because
		// prefPoint holds the last cell where it turned.
		if (isAI == false) return false;
		Point2 nowPoint = getNowPointId(this);
		if (prefPoint.x == nowPoint.x && prefPoint.y == nowPoint.y) {
			return false;
		}
		
		final Array<Integer> pros = new Array<Integer>();
		if (isCross(DIRECTION_TOP)) {
			pros.add(DIRECTION_TOP);
		}
		if (isCross(DIRECTION_BOTTOM)) {
			pros.add(DIRECTION_BOTTOM);
		}
		if (isCross(DIRECTION_LEFT)) {
			pros.add(DIRECTION_LEFT);
		}
		if (isCross(DIRECTION_RIGHT)) {
			pros.add(DIRECTION_RIGHT);
		}
		// A turn is chosen only when exactly three directions are open. MathUtils.random(6)
		// returns 0–6, so about 1 in 7 times any of the three is picked. Otherwise the reverse of
		// the current direction is dropped and one of the first two remaining is picked. For
		// example, facing left (3) with {1,2,4} open, 4 is dropped and the choice is up or down.
		if (pros.size == 3) {
			prefPoint = nowPoint;
			if (MathUtils.random(6) == 3) {
				ai(pros.first(), pros.get(1), pros.get(2));
			} else {
				for (int i = pros.size - 1; i > -1; i--) {
					int k = pros.get(i);
					if (direction % 2 == 1) {
						if (k == direction + 1) {
							pros.removeIndex(i);
						}
					} else {
						if (k == direction - 1) {
							pros.removeIndex(i);
						}
					}
				}
				ai(pros.first(), pros.get(1));
			}
			return true;
		}
		return false;
	}
	
	/** 往某个方向走是不是不撞墙 如果是的话返回true */
	private boolean isCross(int dir) {
		// The probe is just under the tank's width, so it does not touch cells beside the path,
		// and 12 px deep, placed 6 px past the edge.
		float len = getWidth() - 0.1f;
		switch (dir) {
			case DIRECTION_TOP:
				aheadBox.setSize(len, 12);
				aheadBox.setPosition(getX(Align.center), getTop() + 6, Align.center);
				Point2 nowPoint = getNowPointId(aheadBox);
				for (int i = -1; i < 2; i++) {
					Wall wall = walls.get("id" + (nowPoint.x + i) + "_" + nowPoint.y);
					if (wall != null) {
						// Brick, metal and sea block the probe. Sand, snow, grass and other tile
						// types are passable.
						if ((wall.getType().equals("brick") || wall.getType().equals("metal") || wall.getType().equals("sea")) && game.isOverlaps(wall, aheadBox)) {
							return false;
						}
					} else {
						// An empty cell on the last row (index 25 of 26, since 624/24 = 26) counts
						// as blocked, treating the map edge as a wall.
						if (nowPoint.y >= 25) return false; 
					}
				}
				break;
			case DIRECTION_BOTTOM:
				aheadBox.setSize(len, 12);
				aheadBox.setPosition(getX(Align.center), getY() - 6, Align.center);
				nowPoint = getNowPointId(aheadBox);
				for (int i = -1; i < 2; i++) {
					Wall wall = walls.get("id" + (nowPoint.x + i) + "_" + nowPoint.y);
					if (wall != null) {
						if ((wall.getType().equals("brick") || wall.getType().equals("metal") || wall.getType().equals("sea")) && game.isOverlaps(wall, aheadBox)) {
							return false;
						}
					} else {
						if (nowPoint.y <= 0) return false; 
					}
				}
				break;
			case DIRECTION_LEFT:
				aheadBox.setSize(12, len);
				aheadBox.setPosition(getX() - 6, getY(Align.center), Align.center);
				nowPoint = getNowPointId(aheadBox);
				for (int i = -1; i < 2; i++) {
					Wall wall = walls.get("id" + nowPoint.x + "_" + (nowPoint.y + i));
					if (wall != null) {
						if ((wall.getType().equals("brick") || wall.getType().equals("metal") || wall.getType().equals("sea")) && game.isOverlaps(wall, aheadBox)) {
							return false;
						}
					} else {
						if (nowPoint.x <= 0) return false; 
					}
				}
				break;
			case DIRECTION_RIGHT:
				aheadBox.setSize(12, len);
				aheadBox.setPosition(getRight() + 6, getY(Align.center), Align.center);
				nowPoint = getNowPointId(aheadBox);
				for (int i = -1; i < 2; i++) {
					Wall wall = walls.get("id" + nowPoint.x + "_" + (nowPoint.y + i));
					if (wall != null) {
						if ((wall.getType().equals("brick") || wall.getType().equals("metal") || wall.getType().equals("sea")) && game.isOverlaps(wall, aheadBox)) {
							return false;
						}
					} else {
						if (nowPoint.x >= 25) return false; 
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 运动处理计算类
	 * 
	 * @param x
	 * @param y
	 */
	private void moveComputing(float x, float y) {
		// Moves first, then undoes the step if it overlaps another tank; the tank then picks a new
		// random direction after a short delay.
		moveBy(x, y);
		for (Tank t : tanks) {
			if (t != this && game.isOverlaps(t, this)) {
				// 碰撞到其它坦克的处理
				moveBy(-x, -y);
				// 随机方向
				delayAi(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT, DIRECTION_RIGHT);
				return;
			}
		}
		
		point2 = getNowPointId(this);
		// Snow and sand effects are reset every step and found again from the three cells ahead,
		// so leaving that ground restores normalSpeed and stops sliding.
		isSnow = false;
		speed = normalSpeed;
		for (int i = -1; i < 2; i++) {
			int r = 0, c = 0;
			// Vertical moves check the row ahead in cells x-1..x+1; horizontal moves check the
			// column ahead in cells y-1..y+1.
			if (x == 0) {
				r = point2.x + i;
				c = point2.y + (y > 0 ? 1 : -1);
			} else {
				r = point2.x + (x > 0 ? 1 : -1);
				c = point2.y + i;
			}
			Wall wall = walls.get("id" + r + "_"
					+ c);
			if (wall != null) {
				// 这里会有一个无敌机制
				final String type = wall.getType();
				if (type.equals("sand")) {
					if (isInvincible == false && game.isOverlaps(this, wall)) {
						// Sand lowers speed to 0.5 for the next steps, but not while invincible.
						speed = 0.5f;
					}
				} else if (type.equals("snow")) {
					if (game.isOverlaps(this, wall)) {
						isSnow = true;
					}
				} else if (type.equals("grass")) {
					if (getZIndex() > wall.getZIndex()) {
						// A tank above a grass tile in draw order swaps places with it, so the
						// grass is drawn over the tank.
						stageGame.getRoot().swapActor(this, wall);
					}
				} else if (type.equals("brick")) {
					// A full brick is tested as one block; a damaged one tests each visible
					// remaining sub-brick, so tanks can pass through cleared parts.
					if (wall.sons.size() == 4) {
						if (game.isOverlaps(this, wall)) {
							viaCaculation(x, y, wall);
							return;
						}
					} else {
						for (Wall son : wall.sons.values()) {
							if (son.isVisible() && game.isOverlaps(son, this)) {
								viaCaculation(x, y, son);
								return;
							}
						}
					}
				}
				else if (game.isOverlaps(this, wall)) {
					viaCaculation(x, y, wall);
					return;
				}
			}
		}
	}

	private void viaCaculation(float x, float y, Wall otherRect) {
		if (x == 0) {
			float k = getX(Align.center) - otherRect.getX(Align.center);
			// Corner sliding: if the tank overlaps the blocking wall sideways by less than
			// faultTolerant (12 px), it is nudged one step toward the open side. For example, a 46
			// px tank and a 24 px wall give (46+24)/2 = 35; with centers 30 apart the overlap is
			// 5, so it slides. The nudge goes through moveComputing, so it is collision-checked
			// too.
			if ((getWidth() + otherRect.getWidth()) * 0.5f - Math.abs(k) < faultTolerant) {
				moveComputing(k > 0 ? speed : -speed, 0);
			}
		} else {
			float k = getY(Align.center) - otherRect.getY(Align.center);
			if ((getHeight() + otherRect.getHeight()) * 0.5f - Math.abs(k) < faultTolerant) {
				moveComputing(0, k > 0 ? speed : -speed);
			}
		}

		// 碰撞到墙壁的处理
		moveBy(-x, -y);
		delayAi(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT, DIRECTION_RIGHT);
	}

	@Override
	public void draw(Batch batch, float alpha) {
		Color c = batch.getColor();
		// The batch color is saved and tinted with the actor's color, so alpha actions on the tank
		// work; it is restored at the end for later draws.
		batch.setColor(getColor());
		if (isRed) {
			if (red_count == 0) {
				batch.draw(tex, getX(), getY(), getOriginX(), getOriginY(),
						getWidth(), getHeight(), getScaleX(), getScaleY(),
						getRotation());
			} else {
				batch.draw(red_tex, getX(), getY(), getOriginX(), getOriginY(),
						getWidth(), getHeight(), getScaleX(), getScaleY(),
						getRotation());
			}
		} else {
			batch.draw(tex, getX(), getY(), getOriginX(), getOriginY(),
					getWidth(), getHeight(), getScaleX(), getScaleY(),
					getRotation());
		}
		// The shield overlay is drawn only on player-side tanks; -25 and -27 from the center place
		// the shield image over the 46 px body.
		if (isInvincible && !isEnemy) {
			batch.draw(invincibleTex[count], getX(Align.center) - 25,
					getY(Align.center) - 27);
		}
		batch.setColor(c);
	}

}
