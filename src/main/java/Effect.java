/*
 * Keeps a fixed pool of ten moving shots that fly in a straight line in 16.16 fixed-point
 * coordinates, hurt the player when they reach it and draw rotated to one of eight directions.
 * initPool must run before spawn, updateAll or paintAll, because all three index the static pool.
 * releasePool drops the pool and the shared image, so the next initPool loads the image again.
 * Each frame, updateAll advances every active slot and paintAll draws them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Effect implements Constants {

	boolean active = true;
	int direction = 0;
	int posX = 0;
	int posY = 0;
    // Velocity
	int velX = 0;
	int velY = 0;
	int ttl = 0;

	
    /**
     * Reuses the first inactive slot and gives it a 3000 ms lifetime. When all ten slots are
     * active, the request is dropped silently.
     */
    static void spawn(int posX, int posY, int velX, int velY, int direction) {
		for (int i = 0; i < pool.length; i++) {
            if (!pool[i].active) {
                pool[i].active = true;
				pool[i].posX = posX;
				pool[i].posY = posY;
				pool[i].velX = velX;
				pool[i].velY = velY;
				pool[i].direction = direction;
                pool[i].ttl = 3000;
                return;
            }
        }
    }    
	
    static void initPool() {
        if (pool == null) {
            pool = new Effect[10];
            
            for (int i = 0; i < pool.length; i++) {
                pool[i] = new Effect(false);
            }
        }
    }
	    
    static void releasePool() {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = null;
        }
        pool = null;
		sprite = null;
    }
	
    static void updateAll(int deltaTime) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                pool[i].step(deltaTime);
            }
        }
	}

	static void paintAll(Graphics g) {
		for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                pool[i].paint(g);
            }
        }
	}

	/**
	 * Runs once per pool slot. Only the first call loads the shared image, while every call sets
	 * the static damage from the current difficulty.
	 */
	private Effect(boolean active) {
		this.active = active;

		if (sprite == null) {
			sprite = MainCanvas.loadImage( 2676, 159, 2 );
		}
		damage = shotDamages[GameScreen.difficulty];
	}
	
	private void step(int deltaTime) {
        if (!active) {
            return;
        }      

        ttl -= deltaTime;
        if (ttl < 0) {
            active = false;
            return;
        }
		
        // Velocity is per millisecond in fixed point, so a velX of 65536 moves one pixel for each
        // ms of deltaTime.
        this.posX += velX * deltaTime;
        this.posY += velY * deltaTime;
		
        // Keeps moving while the tile check is non-zero and the player is not close; otherwise it ends
        if ( Camera.getTileAtPixel(this.posX >> 16, this.posY >> 16, 1) != 0 ) {
			// Within 12 pixels on both axes the shot hits the player and deactivates. A zero tile
			// also ends it, without a hit.
			if (Math.abs(posX - World.player.posX) >> 16 >= 12 || Math.abs(posY - World.player.posY) >> 16 >= 12) {
				return;
			}
			World.player.hitBy(this);
        }
        active = false;
    }
	
	private void paint(Graphics g) {
        // Directions 0-3 use the first frame and 4-7 the second. Two consecutive offsets give a
        // frame's top row and, by their difference, its height.
        int frameId = (direction < 4) ? 0 : 1;
        short y = frameOffsets[frameId];
        short nextY = frameOffsets[frameId + 1];
		int width = sprite.getWidth();
		int height = nextY - y;
		int hW = width >> 1;
		int hH = height >> 1;
		int drawX = (this.posX >> 16) - Camera.scrollX;
		int drawY = (this.posY >> 16) - Camera.scrollY + Camera.topMargin;

        // Skips drawing when the frame lies wholly outside the 176 by 220 screen.
        if (drawX + width < 0 || drawX > 176 || drawY + height < 0 || drawY > 220) {
            return;
        }
		switch (direction) {
		// The unrotated cases clip to the frame rectangle and shift the whole image up by the
		// frame's top row, so only that frame shows.
		case 0: {
				int x = drawX - hW;
				int yy = drawY - hH;
				g.setClip(x, yy, width, height);
				g.clipRect(0, 0, 176, 220);
				g.drawImage(sprite, x, yy - y, Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 1: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT180, drawX - (width - hW), drawY - (height - hH), Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 2: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT270, drawX - hH, drawY - (width - hW), Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 3: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT90, drawX - (height - hH), drawY - hW, Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 4: {
				int x = drawX - hW;
				int yy = drawY - hH;
				g.setClip(x, yy, width, height);
				g.clipRect(0, 0, 176, 220);
				g.drawImage(sprite, x, yy - y, Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 5: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT180, drawX - (width - hW), drawY - (height - hH), Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 6: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT270, drawX - hH, drawY - (width - hW), Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 7: {
				g.drawRegion(sprite, 0, y, width, height, Sprite.TRANS_ROT90, drawX - (height - hH), drawY - hW, Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
		// Restores the full-screen clip that the unrotated cases narrowed.
		g.setClip(0, 0, 176, 220);
	}
	
	static byte damage;
	
	static Effect[] pool = null;

    public static Image sprite = null;
    public static short[] frameOffsets = Constants.shotFrameOffsets;
}
