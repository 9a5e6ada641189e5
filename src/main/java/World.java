/*
 * Controls the player unit. It turns keys into walking, striking, weapon switching and bomb drops,
 * collects pickups from map layer 1, and applies damage through shield and extra lives. Lives,
 * shield, rounds and bombs are static, so they outlast any one player object. save and the stream
 * constructor persist them after the Unit data. update is called once per frame; after moving, it
 * checks whether every monster is dead to end the level or, on the last level, the game.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class World extends Unit implements Constants {

	/**
	 * Set by both constructors, so it always refers to the most recently created player.
	 */
	static World player;
	// extra lives 0..2, armour 0..100
	static int lives = 0;
	static int shield = 0;
	// rounds of weapon 1 and weapon 2, -1 while the weapon is not owned
	static int weapon1Rounds = -1;
	static int weapon2Rounds = -1;
	// bombs carried
	static int bombs = 0;
	static BitmapFont weapon1Label;
	static BitmapFont weapon2Label;
	static BitmapFont bombLabel;

	/**
	 * Starts at full health with weapon 0. The static lives, shield, rounds and bombs are left as
	 * they are.
	 */
	World(int posX, int posY, byte direction) {
		super(posX, posY, direction);

		this.team = 0;
		player = this;

		initSprites();
		healthPercent = 100;
		weapon = 0;
		stand();
	}

	/**
	 * These reads must stay in the same order as the writes in save.
	 */
	public World(DataInputStream dis) throws IOException {
		super(dis, (byte) 0);
		player = this;
		initSprites();
		lives = dis.readInt();
		shield = dis.readInt();
		weapon1Rounds = dis.readInt();
		weapon2Rounds = dis.readInt();
		bombs = dis.readInt();
		updateLabels();
	}

	public final void save(DataOutputStream dos) throws IOException {
		super.save(dos);

		dos.writeInt(lives);
		dos.writeInt(shield);
		dos.writeInt(weapon1Rounds);
		dos.writeInt(weapon2Rounds);
		dos.writeInt(bombs);
	}

	/**
	 * imageSlices holds pairs passed to MainCanvas.loadImage, so it yields length/2 images. These
	 * are cached in spriteCache[0] and shared by every player, and the three labels are built only
	 * once.
	 */
	private void initSprites() {
		int[] imageSlices = Constants.imageSlices0;
		frameIndices = Constants.frameIndices0;
		baseIndex = Constants.baseIndex0;
		tileImage = Constants.tileImage0;
		sourceOffsets = Constants.sourceOffsets0;
		offsetX = Constants.offsetX0;
		offsetY = Constants.offsetY0;
		radiusX = 7;
		radiusY = 7;
		if (spriteCache[0] == null) {
			spriteCache[0] = new Image[imageSlices.length / 2];
			for (int i = 0; i < spriteCache[0].length; i++) {
				spriteCache[0][i] = MainCanvas.loadImage(imageSlices[i * 2], imageSlices[i * 2 + 1], 3);
			}
		}
		myImages = spriteCache[0];
		if (weapon1Label == null) {
			weapon1Label = new BitmapFont("0", 1);
			weapon2Label = new BitmapFont("0", 1);
			bombLabel = new BitmapFont("0", 1);
		}
		updateLabels();
	}

	private static void updateLabels() {
		weapon1Label.setNumber(weapon1Rounds);
		weapon2Label.setNumber(weapon2Rounds);
		bombLabel.setNumber(bombs);
	}

	final int damage() {
		return enemyDamages[0][weapon];
	}

	/**
	 * States 4 and 5 return before the pickup and level checks. Any monster not yet in state 5
	 * ends the check early.
	 */
	final void update(int deltaTime, int pressed, int held) {
		switch (state) {
		case 2: {
				updateStrike(deltaTime);
				break;
			}
		case 4: {
				this.updateDying(deltaTime);
				return;
			}
		case 5: {
				MainCanvas.gameScreen.finishGame();
				return;
			}
		default: {
				updateWalk(deltaTime, pressed, held);
				break;
			}
		}
		pickUp();

		for (int i = 0; i < GameScreen.monsters.length; i++) {
			if (GameScreen.monsters[i].state != 5) {
				return;
			}
		}
		// levelIndex 12 is the thirteenth and last level, since level 1 has index 0.
		if (GameScreen.levelIndex == 12) {
			MainCanvas.gameScreen.finishGame();
		} else {
			MainCanvas.gameScreen.finishLevel();
		}
	}

	private void stand() {
		setAnimation(direction >= 4 ? 7 : 0);
	}

	private void updateWalk(int deltaTime, int pressed, int held) {
		// Fire starts a strike whose animation depends on the weapon and on whether the direction
		// is diagonal (4..7). The strike input is taken in place of moving for that frame.
		if ((pressed & (MainCanvas.KEY_NUM5 | MainCanvas.KEY_ACTION)) != 0) {
			state = 2;
			if (weapon == 0) {
				setAnimation(direction >= 4 ? 10 : 5);
			} else if (weapon == 1) {
				setAnimation(direction >= 4 ? 11 : 6);
			} else {
				setAnimation(direction >= 4 ? 13 : 12);
			}
			return;
		}
		if ((pressed & MainCanvas.KEY_STAR) != 0) {
			// next weapon owned with rounds left: 0 -> 1 -> 2 -> 0
			do {
				weapon = (weapon + 1) % 3;
			} while (weapon != 0 && rounds() <= 0);
		}
		if ((pressed & MainCanvas.KEY_NUM0) != 0 && bombs > 0) {
			Bomb.spawn(posX, posY, false);
			bombs--;
			updateLabels();
		}

		// With several keys held, the first match wins: up, down, left, right, then the diagonal
		// keys 3, 7, 1, 9.
		int dir = -1;
		if ((held & (MainCanvas.KEY_UP | MainCanvas.KEY_NUM2)) != 0) {
			dir = 0;
		} else if ((held & (MainCanvas.KEY_DOWN | MainCanvas.KEY_NUM8)) != 0) {
			dir = 1;
		} else if ((held & (MainCanvas.KEY_LEFT | MainCanvas.KEY_NUM4)) != 0) {
			dir = 2;
		} else if ((held & (MainCanvas.KEY_RIGHT | MainCanvas.KEY_NUM6)) != 0) {
			dir = 3;
		} else if ((held & MainCanvas.KEY_NUM3) != 0) {
			dir = 4;
		} else if ((held & MainCanvas.KEY_NUM7) != 0) {
			dir = 5;
		} else if ((held & MainCanvas.KEY_NUM1) != 0) {
			dir = 6;
		} else if ((held & MainCanvas.KEY_NUM9) != 0) {
			dir = 7;
		}
		if (dir < 0) {
			if (animation != 0 && animation != 7) {
				stand();
			}
		} else {
			// The walk animation restarts only on a turn or when the player was not already
			// walking, so steady walking keeps its frame.
			if (dir != direction || (animation != 1 && animation != 8)) {
				direction = (byte) dir;
				updateAngle();
				setAnimation(direction >= 4 ? 8 : 1);
			}
			// Row 0 of the speed table is the player's team, picked by the chosen difficulty.
			int speed = enemySpeeds[0][GameScreen.difficulty];
			tryMove(dirX[direction] * speed * deltaTime, dirY[direction] * speed * deltaTime);
		}
		advanceFrame(deltaTime, true, 0);
	}

	private int rounds() {
		return weapon == 1 ? weapon1Rounds : weapon2Rounds;
	}

	private void updateStrike(int deltaTime) {
		int oldFrame = frame;
		if (advanceFrame(deltaTime, false, 0)) {
			state = 0;
			stand();
			return;
		}
		// The blow resolves only on the update where the animation first reaches frame 1, so each
		// strike hits at most once.
		if (frame != 1 || oldFrame == frame) {
			return;
		}
		// the blow lands on the nearest living enemy in reach, in front and in sight
		int reach = weaponReaches[weapon];
		Enemy target = null;
		int best = reach * reach;
		for (int i = 0; i < GameScreen.monsters.length; i++) {
			Enemy e = GameScreen.monsters[i];
			if (e.state >= 4) {
				continue;
			}
			int dx = (e.posX - posX) >> 16;
			int dy = (e.posY - posY) >> 16;
			int dist = dx * dx + dy * dy;
			if (dist > best) {
				continue;
			}
			// A right angle is 102943 (the tests check acos 0 against it), so 411774 is a full
			// turn, 205887 a half turn and 51471 an eighth turn. The target must lie within 45°
			// either side of the facing.
			int diff = Math.abs(angleBetween(e.posX - posX, e.posY - posY) - angle);
			if (diff > 205887) {
				diff = 411774 - diff;
			}
			if (diff <= 51471 && hasClearPath(e.posX, e.posY)) {
				target = e;
				best = dist;
			}
		}
		if (target != null) {
			target.hitBy(this);
		}
		// Rounds are spent on every strike with weapon 1 or 2, hit or miss. The last round drops
		// the player back to weapon 0.
		if (weapon == 1) {
			weapon1Rounds--;
		} else if (weapon == 2) {
			weapon2Rounds--;
		}
		if (weapon != 0 && rounds() <= 0) {
			weapon = 0;
		}
		updateLabels();
	}

	private void pickUp() {
		int x = posX >> 16;
		int y = posY >> 16;
		switch (Camera.getTileAtPixel(x, y, 1)) {
		case 8: {
				// Math.max turns the unowned -1 into 0 first, so a first pickup gives exactly 10
				// rounds.
				weapon1Rounds = Math.max(weapon1Rounds, 0) + 10;
				break;
			}
		case 9: {
				weapon2Rounds = Math.max(weapon2Rounds, 0) + 10;
				break;
			}
		case 10: {
				bombs++;
				break;
			}
		case 11: {
				healthPercent = 100;
				break;
			}
		case 12: {
				shield = 100;
				break;
			}
		case 13: {
				lives = Math.min(lives + 1, 2);
				break;
			}
		default:
			// A tile that is not a pickup is left in place.
			return;
		}
		// Clears the collected item from layer 1 so it is taken only once.
		Camera.setTileAtPixel(x, y, (byte) -1, 1);
		updateLabels();
	}

	final void hitBy(Enemy e) {
		hurt(e.damage);
	}

	final void hitBy(Effect e) {
		hurt(Effect.damage);
	}

	/**
	 * Shield absorbs first. Example: shield 30, hit 50 leaves shield 0 and health 20 lower. At 0
	 * or below, a spare life restores 100; otherwise the player dies.
	 */
	private void hurt(int points) {
		if (state >= 4) {
			return;
		}
		int absorbed = Math.min(shield, points);
		shield -= absorbed;
		healthPercent -= points - absorbed;
		if (MainCanvas.vibrationEnabled) {
			SoundManager.vibrate();
		}
		if (healthPercent <= 0) {
			if (lives > 0) {
				lives--;
				healthPercent = 100;
			} else {
				kill();
			}
		}
	}
}
