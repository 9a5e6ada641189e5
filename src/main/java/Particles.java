/*
 * Keeps a fixed pool of ten projectiles that share one sprite image: initPool allocates them once,
 * spawn reuses the first inactive slot, and updateAll and drawAll step and paint only the active
 * ones. Positions and velocities are fixed-point values whose pixel part is taken with a 16-bit
 * shift. Each particle lives at most 3000 units of dt. The frame value picks one of two strips of
 * the sprite and one of four rotations.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Particles implements GameConstants
{
	public static Image sprite;
	/**
	 * Entries hold start offsets within the sprite, so two consecutive entries bound the strip
	 * drawn for a frame row.
	 */
	public static short[] frameTable = tileOffsetsB;

	/* attributes */
	boolean active = true;
	int frame = 0;
	int posX = 0;
	int posY = 0;
	int velX = 0;
	int velY = 0;
	int timeLeft = 0;


	static Particles[] pool; // shared by all instances
	static byte palette;
	/** create a particle effect at the specified position with the specified velocity */
	static void spawn(int posX, int posY, int velX, int velY,
			  int frame)
	{
		// When all ten slots are active the request is dropped with no effect.
		for (int i = 0; i < pool.length; i++)
		{
			if (!pool[i].active)
			{
				pool[i].active = true;
				pool[i].posX = posX;
				pool[i].posY = posY;
				pool[i].velX = velX;
				pool[i].velY = velY;
				pool[i].frame = frame;
				pool[i].timeLeft = 3000;
				return;
			}
		}
	} // spawn

	static void initPool()
	{
		// The null check keeps existing particles on repeated calls; each constructor call loads
		// the sprite only while it is null and sets the shared palette from stepSizes at
		// GameScreen.bestLevel.
		if (pool == null) {
			pool = new Particles[10];
			for (int i = 0; i < pool.length; i++)
			{
				pool[i] = new Particles(false);
			}
		}
	} // initPool

	static void releasePool()
	{
		// Requires a prior initPool; afterwards pool is null, so updateAll and drawAll need
		// another initPool before use.
		for (int i = 0; i < pool.length; i++)
		{
			pool[i] = null;
		}
		pool = null;
		sprite = null;
	} // releasePool

	static void updateAll(int dt)
	{
		for (int i = 0; i < pool.length; i++)
		{
			if (pool[i].active)
				pool[i].update(dt);
		}
	} // updateAll

	static void drawAll(Graphics g)
	{
		for (int i = 0; i < pool.length; i++)
		{
			if (pool[i].active)
				pool[i].draw(g);
		}
	} // drawAll

	/* instance */
	private Particles(boolean active)
	{
		this.active = active;
		if (sprite == null)
			sprite = Assets.loadImage(2188, 147, 2);
		palette = stepSizes[GameScreen.bestLevel];
	} // constructor

	private void update(int dt)
	{
		if (!active) return;

		timeLeft -= dt;
		if (timeLeft>=0)
		{
			// Velocity is applied per unit of dt, so a longer frame moves the particle
			// proportionally further in one step.
			posX += velX * dt;
			posY += velY * dt;
			// keeps flying until it reaches a blocking tile or the player
			if (TileMap.getTileAt(posX>>16, posY>>16, 1)!=0)
			{
				if (Math.abs(posX - Player.current.posX)>>16 < 8 &&
					Math.abs(posY - Player.current.posY)>>16 < 8)
					Player.current.hitBy(this);
				else
					return;
			}
		}

		active = false;
	} // update

	private void draw(Graphics g)
	{
		// Frames 0 to 3 use the first strip and 4 to 7 the second; for example frame 6 gives ind =
		// frameTable[1] and h = frameTable[2] - frameTable[1].
		int row = (frame<4)?(0):(1);
		int ind;
		int w, h, w2, h2;
		int sx, sy;

		ind = frameTable[row];
		row = frameTable[row+1];
		
		w = sprite.getWidth();
		h = row-ind;
		w2 = w>>1;
		h2 = h>>1;
		sx = (posX>>16) - TileMap.cameraX;
		sy = (posY>>16) - TileMap.cameraY + TileMap.tileSize;

		// Particles lying entirely outside the 128 by 160 screen are skipped.
		if (sx+w < 0 || sx > 128 ||
		    sy+h < 0 || sy > 160)
			return;
		
		switch (frame)
		{
			case 0:
				sx -= w2;
				sy -= h2;
				// Unrotated frames draw the whole image shifted up by ind, with the clip limiting
				// it to the strip and to the screen.
				g.setClip(sx,sy,w,h);
				g.clipRect(0,0,128,160);
				g.drawImage(sprite, sx, sy-ind, Graphics.TOP|Graphics.LEFT);
				break;

			case 1:
				// For the 90 and 270 degree cases below, width and height swap, which is why those
				// cases centre with h2 horizontally and w2 vertically.
				sx -= (w-w2);
				sy -= (h-h2);
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT180, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;

			case 2:
				sx -= h2;
				sy -= (w-w2);
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT270, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;

			case 3:
				sx -= (h-h2);
				sy -= w2;
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT90, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;

			case 4:
				sx -= w2;
				sy -= h2;
				g.setClip(sx,sy,w,h);
				g.clipRect(0,0,128,160);
				g.drawImage(sprite, sx, sy-ind, Graphics.TOP|Graphics.LEFT);
				break;

			case 5:
				sx -= (w-w2);
				sy -= (h-h2);
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT180, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;

			case 6:
				sx -= h2;
				sy -= (w-w2);
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT270, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;

			case 7:
				sx -= (h-h2);
				sy -= w2;
				g.drawRegion(sprite, 0, ind, w, h, Sprite.TRANS_ROT90, sx, sy, Graphics.TOP|Graphics.LEFT);
				break;
		}
		// Restores the full-screen clip narrowed by the unrotated cases.
		g.setClip(0,0,128,160);
	} // draw
}
