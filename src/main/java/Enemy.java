/*
 * Drives a computer-controlled opponent of one of five kinds through a state machine: 0 looks for
 * the player, 1 moves toward a target or detours, 2 plays an attack, 3 is knocked back, 4 runs the
 * dying update and 5 waits to respawn. updateState is the per-frame entry and calls one handler.
 * Transitions go through idle, wander, startAttack and searchDirection, which reset stateTimer,
 * velocity and animation. Images are cached per kind in spriteCache and shared by every enemy of
 * that kind. save and the stream constructor handle the fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Enemy extends Unit implements Constants {

	boolean seesPlayer = false;
	boolean detouring = false;
	int targetX = 0;
	int targetY = 0;
	byte speed;
	byte damage;
	
	/**
	 * type selects the kind. speed and damage come from per-kind tables indexed by the current
	 * difficulty.
	 */
	Enemy(int posX, int posY, byte type, byte direction) {
		super(posX, posY, direction);
		
		this.team = type;
		
		initSprites();
		setAnimation(7);
		
		speed = enemySpeeds[this.team][GameScreen.difficulty];
		damage = enemyDamages[this.team][GameScreen.difficulty];
	}
	
	/**
	 * imageSlices holds two ints per image, so eight ints yield four images. The first enemy of a
	 * kind loads them, and later ones reuse the cached array.
	 */
	private void initSprites() {
		int[] imageSlices = null;
		switch (team) {
		case 1: {
				imageSlices = Constants.imageSlices1;
				frameIndices = Constants.frameIndices1;
				baseIndex = Constants.baseIndex1;
				tileImage = Constants.tileImage1;
				sourceOffsets = Constants.sourceOffsets1;
				offsetX = Constants.offsetX1;
				offsetY = Constants.offsetY1;
				radiusX = 7;
				radiusY = 7;
				attackRanges = Constants.attackRanges1;
				break;
			}
		case 2: {
				imageSlices = Constants.imageSlices2;
				frameIndices = Constants.frameIndices2;
				baseIndex = Constants.baseIndex2;
				tileImage = Constants.tileImage2;
				sourceOffsets = Constants.sourceOffsets2;
				offsetX = Constants.offsetX2;
				offsetY = Constants.offsetY2;
				radiusX = 7;
				radiusY = 7;
				attackRanges = Constants.attackRanges2;
				break;
			}
		case 3: {
				imageSlices = Constants.imageSlices3;
				frameIndices = Constants.frameIndices3;
				baseIndex = Constants.baseIndex3;
				tileImage = Constants.tileImage3;
				sourceOffsets = Constants.sourceOffsets3;
				offsetX = Constants.offsetX3;
				offsetY = Constants.offsetY3;
				radiusX = 7;
				radiusY = 7;
				attackRanges = Constants.attackRanges3;
				break;
			}
		case 4: {
				imageSlices = Constants.imageSlices4;
				frameIndices = Constants.frameIndices4;
				baseIndex = Constants.baseIndex4;
				tileImage = Constants.tileImage4;
				sourceOffsets = Constants.sourceOffsets4;
				offsetX = Constants.offsetX4;
				offsetY = Constants.offsetY4;
				radiusX = 7;
				radiusY = 7;
				attackRanges = Constants.attackRanges4;
				break;
			}
		case 5: {
				imageSlices = Constants.imageSlices5;
				frameIndices = Constants.frameIndices5;
				baseIndex = Constants.baseIndex5;
				tileImage = Constants.tileImage5;
				sourceOffsets = Constants.sourceOffsets5;
				offsetX = Constants.offsetX5;
				offsetY = Constants.offsetY5;
				radiusX = 7;
				radiusY = 7;
				attackRanges = Constants.attackRanges5;
				break;
			}
		}
		if (spriteCache[team] == null)  {
			spriteCache[team] = new Image[imageSlices.length / 2];
			for (int i = 0; i < spriteCache[team].length; i++) {
				spriteCache[team][i] = MainCanvas.loadImage(imageSlices[i * 2], imageSlices[i * 2 + 1], 3);
			}
		}
		myImages = spriteCache[team];
	}

	/**
	 * Reads the fields in exactly the order save writes them after the base data, so the two
	 * methods must change together.
	 */
	public Enemy(DataInputStream dis, byte direction) throws IOException {
		super(dis, direction);
		initSprites();
		seesPlayer = dis.readBoolean();
		detouring = dis.readBoolean();
		targetX = dis.readInt();
		targetY = dis.readInt();
		speed = dis.readByte();
		damage = dis.readByte();
	}
	
	public final void save(DataOutputStream dos) throws IOException {
		super.save(dos);
		
		dos.writeBoolean(seesPlayer);
		dos.writeBoolean(detouring);
		dos.writeInt(targetX);
		dos.writeInt(targetY);
		dos.writeByte(speed);
		dos.writeByte(damage);
	}
	
	/**
	 * A hit lands only on the tick where the animation first reaches the given frame, since only
	 * then does oldFrame differ from frame. When advanceFrame reports true, the enemy goes idle
	 * instead.
	 */
	private void updateAttack(int deltaTime) {
		int oldFrame = frame;
		if (advanceFrame(deltaTime, true, 0)) {
			idle();
			return;
		}
		switch (team) {
		case 1: {
				if (frame == 5 && oldFrame != frame) {
					if (canAttack()) {
						World.player.hitBy(this);
					}
				}
				break;
			}
		case 2: {
				if (frame == 2 && oldFrame != frame) {
					if (canAttack()) {
						World.player.hitBy(this);
					}
				}
				break;
			}
		case 3: {
				// Kind 3 switches to its first weapon while the player is in state 4. Otherwise it
				// strikes within range index 2 and throws a shot from farther away.
				if (World.player.state == 4) {
					weapon = 0;
				}
				if (weapon == 0) {
					if (frame == 1 && oldFrame != frame) {
						if (canAttack()) {
							World.player.hitBy(this);
						}
					}
				} else {
					if (isInRange(2)) {
						if (frame == 1 && oldFrame != frame) {
							if (canAttack()) {
								World.player.hitBy(this);
							}
						}
					} else {
						if (frame == 1 && oldFrame != frame) {
							throwShot();
						}
					}
				}
				break;
			}
		case 4: {
				if (weapon == 1) { //RANGED
					if (frame == 11 && oldFrame != frame) {
						if (canAttack()) {
							World.player.hitBy(this);
						}
					}
				} else { // MELEE
					if (frame == 4 && oldFrame != frame) {
						if (canAttack()) {
							World.player.hitBy(this);
						}
					}
				}
				break;
			}
		case 5: {
				if (frame == 1 && oldFrame != frame) {
					if (canAttack()) {
						World.player.hitBy(this);
					}
				}
				break;
			}
		}
	}
	
	private boolean canAttack() {
		return isInRange(weapon);
	}
	
	/**
	 * A player in state 5 is never in range. The square box test rejects far targets before the
	 * circle test: with range 20, dx 15 and dy 15 pass the box, but 450 is not below 400, so the
	 * test fails.
	 */
	private boolean isInRange(int rangeIndex) {
		if (World.player.state == 5) {
			return false;
		}
		int dx = Math.abs(World.player.posX - this.posX) >> 16;
		int dy = Math.abs(World.player.posY - this.posY) >> 16;
		int attRange = attackRanges[rangeIndex];	
		if (dx < attRange && dy < attRange && dx * dx + dy * dy < attRange * attRange) {
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only on ticks where advanceFrame returns true.
	 */
	private void updateSeek(int deltaTime) {
		stateTimer += deltaTime;
		if (!advanceFrame(deltaTime, true, 0)) {
			return;
		}
		
		if (detectPlayer()) {
			int targetAngle = angleBetween(World.player.posX - this.posX, World.player.posY - this.posY);
			// The two angles count as close when they differ by less than 154414, or by more than
			// 411774 minus that, which covers the wrap. For example, angle 10000 and target 400000
			// differ by 390000 and count as close.
			if (Math.abs(angle - targetAngle) < 154414 || Math.abs(angle - targetAngle) > 411774 - 154414) {
				if ( canAttack() ) {
					startAttack();
				} else {
					boolean directionChanged = true;
					byte oldDir = this.direction;
					angle = targetAngle;
					updateDirection();
					// If turning toward the player leaves the eight-way direction unchanged, the
					// enemy starts moving instead of just facing again.
					if (oldDir == direction) {
						wander();
						directionChanged = false;
					}
					if (directionChanged) {
						if (direction >= 4) {
							setAnimation(7);
						} else {
							setAnimation(0);
						}
					}
				}
			}
		} else {
			// Without sight of the player, the enemy starts wandering after more than 2000 ms.
			if (stateTimer > 2000) {
				wander();
			}
		}
	}
	
	private void idle() {
		detouring = false;
		stateTimer = 0;
		state = 0;
		velocityX = 0;
		velocityY = 0;
		if (direction >= 4) {
			setAnimation(7);
		} else {
			setAnimation(0);
		}
	}
	
	/**
	 * When the knockback animation ends, the enemy stops, returns to state 0 and turns to face the
	 * player.
	 */
	private void updateKnockback(int deltaTime) {
		if (advanceFrame(deltaTime, true, 0)) {
			velocityY = 0;
			velocityX = 0;
			state = 0;
			angle = angleBetween(World.player.posX - this.posX, World.player.posY - this.posY);
			updateDirection();
			if (direction >= 4) {
				setAnimation(7);
			} else {
				setAnimation(0);
			}
		} else {
			tryMove(velocityX * deltaTime, velocityY * deltaTime);
		}
	}
	
	private void wander() {
		detouring = false;
		stateTimer = 0;
		state = 1;

		// dirX and dirY are indexed by the eight directions and scaled by speed.
		velocityX = dirX[direction] * (speed);
		velocityY = dirY[direction] * (speed);

		if (direction >= 4) {
			setAnimation(8);
		} else {
			setAnimation(1);
		}
	}
	
	private void startAttack() {
		stateTimer = 0;
		state = 2;
		velocityX = 0;
		velocityY = 0;
		angle = angleBetween(World.player.posX - this.posX, World.player.posY - this.posY);
		updateDirection();
		if (weapon == 0) {
			if (direction >= 4) {
				setAnimation(10);
			} else {
				setAnimation(5);
			}
		} else {
			if (direction >= 4) {
				setAnimation(11);
			} else {
				setAnimation(6);
			}
		}
	}
	
	/**
	 * Probes 12 pixels ahead (786432 is 12 shifted left by 16) at steps of 51471, about an eighth
	 * of the 411774 wrap. It turns one way up to eight times, and after the first step also tries
	 * one step the other way. If no probe is free, the angle from updateAngle is kept.
	 */
	private void searchDirection() {
		updateAngle();
		
		int localAngle = angle;
		for (int i = 0; i < 8; i++) {
			localAngle += 51471;
			while (localAngle >= 411774) {
				localAngle -= 411774;
			}
			if (canMoveTo(FixedMath.mul(786432, FixedMath.cos(localAngle)), FixedMath.mul(786432, FixedMath.sin(localAngle)))) {
				this.angle = localAngle;
				updateDirection();
				break;
			}
			if (i == 0) {
				// Try the opposite turn
				int oppositeAngle = angle - 51471;
				while (oppositeAngle < 0) {
					oppositeAngle += 411774;
				}
				if (canMoveTo(FixedMath.mul(786432, FixedMath.cos(oppositeAngle)), FixedMath.mul(786432, FixedMath.sin(oppositeAngle)))) {
					this.angle = oppositeAngle;
					updateDirection();
					break;
				}
				
			}
		}
		velocityX = FixedMath.mul(786, FixedMath.cos(angle)) * (speed);
		velocityY = FixedMath.mul(786, FixedMath.sin(angle)) * (speed);

		if (direction >= 4) {
			setAnimation(8);
		} else {
			setAnimation(1);
		}
	}

	/**
	 * While not detouring, if the player is seen now or was seen last, the enemy steers toward the
	 * stored target, and blocked movement starts a detour through searchDirection. Otherwise a
	 * detour ends after 1000 ms of free movement, and outside a detour the enemy goes idle after
	 * 2000 ms.
	 */
	private void updateChase(int deltaTime) {
		advanceFrame(deltaTime, true, 0);
		
		if (!detouring && (detectPlayer() || seesPlayer)) { 
			stateTimer = 0;
			int targetAngle = angleBetween(targetX - this.posX, targetY - this.posY);
			if (Math.abs(angle - targetAngle) < 154414 || Math.abs(angle - targetAngle) > 411774 - 154414) {
				
				// Checks sight again here, because seesPlayer alone may have let the enemy in
				// after it lost the player.
				if (detectPlayer() && canAttack()) {
					startAttack();
					return;
				} else {
					angle = targetAngle;
					byte oldDir = this.direction;
					updateDirection();
					velocityX = FixedMath.mul(786, FixedMath.cos(angle)) * (speed);
					velocityY = FixedMath.mul(786, FixedMath.sin(angle)) * (speed);
						if (oldDir != direction) {
							if (direction >= 4) {
								setAnimation(8);
							} else {
								setAnimation(1);
							}
						}
				}
			}
			if (!tryMove(velocityX * deltaTime, velocityY * deltaTime)) {
				stateTimer = 0;
				seesPlayer = false;
				detouring = true;
				searchDirection();
			}
		} else {
			stateTimer += deltaTime;
			if (!tryMove(velocityX * deltaTime, velocityY * deltaTime)) {
				stateTimer = 0;
				seesPlayer = false;
				detouring = true;
				searchDirection();
				stateTimer = 0;
			} else {
				if (detouring && stateTimer > 1000) {
					detouring = false;
					stateTimer = 0;
				} else {
					if (stateTimer > 2000) {
						idle();
					}
				}
			}
		}
	}
	
	/**
	 * Shift binds more loosely than minus, so diffX is the pixel difference of the fixed-point
	 * positions. On success the method stores the player's position as the chase target; a miss
	 * leaves seesPlayer as it was.
	 */
	private boolean detectPlayer() {
		if (World.player.state == 5) {
			return false;
		}

		int diffX = World.player.posX - this.posX >> 16;
		int diffY = World.player.posY - this.posY >> 16;

		int distance = diffX * diffX + diffY * diffY;
		// Sight reaches 120 pixels, compared squared so no square root is needed.
		if (distance > (120 * 120)) {
			return false;
		}
		if (!World.player.hasClearPath(this.posX, this.posY)) {
			return false;
		}
		seesPlayer = true;
		targetX = World.player.posX;
		targetY = World.player.posY;
		return seesPlayer;
	}
	
	/**
	 * Only level 12 revives enemies. Once stateTimer runs out, the enemy waits until isSpaceFree
	 * finds room, then returns with full health.
	 */
	private void updateRespawn(int deltaTime) {
		if (GameScreen.levelIndex == 12) {
			stateTimer -= deltaTime;
			if (stateTimer < 0) {
				if (isSpaceFree()) {
					healthPercent = 100;
					state = 0;
					setAnimation(0);
				}
			}
		}
	}
	
	private boolean isSpaceFree() {
		Unit[] objs = GameScreen.objects;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == this) {
				continue;
			}
			// Another object blocks when its state is below 4 and it is within 48 pixels on both
			// axes.
			if (objs[i].state < 4 && Math.abs(this.posX - objs[i].posX) < (48<<16) && Math.abs(this.posY - objs[i].posY) < (48<<16)) {
				return false;
			}
		}
		return true;
	}
	
	final void updateState(int deltaTime) {
		switch (state) {
		case 0: {
				this.updateSeek(deltaTime);
				break;
			}
		case 1: {
				this.updateChase(deltaTime);
				break;
			}
		case 2: {
				this.updateAttack(deltaTime);
				break;
			}
		case 3: {
				this.updateKnockback(deltaTime);
				break;
			}
		case 4: {
				this.updateDying(deltaTime);
				break;
			}
		case 5: {
				this.updateRespawn(deltaTime);
				break;
			}
		}
    }
	
	/**
	 * The World argument supplies the attacker's damage, direction, angle and weapon. A surviving
	 * enemy enters state 3 and is pushed 360 units along the attacker's direction, or 120 if that
	 * move is blocked. Health at or below zero is clamped to 0 and starts dying only once.
	 */
	final void hitBy(World player) {
        if (this.state == 5) {
            return;
        }
		
		healthPercent = healthPercent - player.damage();
		
		if (healthPercent > 0) {
			this.state = 3;
			if (direction >= 4) {
				setAnimation(9);
			} else {
				setAnimation(2);
			}

			velocityX = dirX[direction];
			velocityY = dirY[direction];

			if (!tryMove(dirX[player.direction] * 120 * 3, dirY[player.direction] * 120 * 3)) {
				tryMove(dirX[player.direction] * 120, dirY[player.direction] * 120);
			}
			
		} else {
			this.healthPercent = 0;
			if (this.state != 4) {
				this.setDying(500);
			}
		}
		if (player.weapon == 0) {
			int direction = player.direction;
			if (direction >= 4) {
				direction -= 4;
			}
			// Weapon 0 throws a projectile a quarter turn off the attacker's angle. When the low
			// random bit is 0, it turns a further half turn and direction swaps within its pair, 0
			// with 1 and 2 with 3.
			int localAngle = player.angle + 102943;
			int rand;
			if (Math.abs((rand = MainCanvas.random.nextInt()) & 1) == 0) {
				localAngle = localAngle + 205887;
				if (direction % 2 == 0) {
					direction++;
				} else {
					direction--;
				}
			}
			while (localAngle > 411774) {
				localAngle -= 411774;
			}
			int projX = FixedMath.mul(FixedMath.cos(localAngle), 786);
			int projY = FixedMath.mul(FixedMath.sin(localAngle), 786);
			int tmpX = this.posX + (projX << (16 - 6));
			int tmpY = this.posY + (projY << (16 - 6));
			// Low random bits 0 and 1 spawn type 0, 2 spawns type 1, and 3 spawns nothing.
			switch (rand & 3) {
			case 0:
			case 1: {
					Projectile.spawn(tmpX, tmpY, projX << 1, projY << 1, 0, direction, 0);
					break;
				}
			case 2: {
					Projectile.spawn(tmpX, tmpY, projX << 1, projY << 1, 1, direction, 0);
					break;
				}
			}
		} else {
			if (player.weapon == 1 || player.weapon == 2) {
				int projX = FixedMath.mul(FixedMath.cos(player.angle), 786);
				int projY = FixedMath.mul(FixedMath.sin(player.angle), 786);
				// Java's remainder keeps the sign, so spread runs from -2 to 2 and scales an extra
				// offset built from the swapped components. Because minus binds tighter than
				// shift, << 16 - 6 shifts by 10.
				int spread = MainCanvas.random.nextInt() % 3;
				Projectile.spawn(
					this.posX + (projX << 16 - 6) + (projY << 16 - 8) * spread,   this.posY + (projY << 16 - 6) + (projX << 16 - 8) * spread,
					projX << 1,   projY << 1, 2,  player.direction, 0);
			}
		}
	}
	
	private void throwShot() {
		int projX = FixedMath.mul(FixedMath.cos(angle), 786);
		int projY = FixedMath.mul(FixedMath.sin(angle), 786);
		// (projX << 2) + projX is five times projX, so the shot moves at five times the unit step.
		Effect.spawn(this.posX + (projX << 16 - 6), this.posY + (projY << 16 - 6), (projX << 2) + projX, (projY << 2) + projY, direction);
	}
}
