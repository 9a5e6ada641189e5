/*
 * Manages two fixed pools of animated sprites whose positions are 16.16 fixed point. spawn claims
 * the first dead entry of the main pool, and updateAll moves and animates the live ones. When an
 * entry's animation wraps, it dies and leaves a trail entry through spawnTrail. The trail pool is
 * a shifting list with the newest entry at index 0, and the oldest entry is the one recycled. The
 * static methods index the pools directly, so initPools has to run before them, while clearAll
 * drops both pools and the shared images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Projectile
  implements Constants
{
  /**
   * Strip images shared by every instance, indexed by kind, with each kind's frames stacked
   * vertically.
   */
  public static Image[] images = new Image[8];
  public static int[] frameCounts = projectileFrameCounts;
  /**
   * For each kind, the y offset where each frame starts, plus one extra entry so draw can read the
   * next offset as the frame's end.
   */
  public static short[][] frameOffsets = projectileFrameOffsets;
  int frameIndex = 0, kind = 0, timer = 0;
  boolean alive = true;
  int direction = 0;
  int posX = 0, posY = 0, velX = 0, velY = 0;
  
  static Projectile[] pool;
  static Projectile[] trailPool;
  
  /**
   * If every entry is alive, the request is dropped silently.
   */
  static void spawn(int x, int y, int vx, int vy, int kind, int direction, int frameIndex)
  {
    for (int i = 0; i < pool.length; i++)
      if (!pool[i].alive)
      {
        pool[i].alive = true;
        pool[i].posX = x;
        pool[i].posY = y;
        pool[i].velX = vx;
        pool[i].velY = vy;
        pool[i].reset(kind);
        pool[i].direction = direction;
        pool[i].frameIndex = frameIndex;
        return;
      }
  }
  
  /**
   * Takes the last (oldest) slot, shifts the rest one place toward the end and reuses it as the
   * new entry at index 0. During the shift, live entries moved past the middle age from kind 4 to
   * 5, and those past three quarters age from 5 to 6. With 20 slots these cutoffs are indices
   * above 10 and above 15.
   */
  static void spawnTrail(int x, int y, int kind, int direction)
  {
    Projectile proj = trailPool[(trailPool.length - 1)];
    
    proj.alive = false;
    int step = trailPool.length/2;
    int step2 = trailPool.length/2+trailPool.length/4;
    for (int i = trailPool.length - 1; i > 0; i--)
    {
      trailPool[i] = trailPool[(i - 1)];
      if (trailPool[i].alive && i > step)
      {
        if (trailPool[i].kind == 4)
        {
          trailPool[i].kind = 5;
        } else if ((i > step2) && (trailPool[i].kind == 5)) {
          trailPool[i].kind = 6;
        }
      }
    }
    proj.posX = x;
    proj.posY = y;
    proj.velX = 0;
    proj.velY = 0;
    proj.reset(kind);
    proj.direction = direction;
    proj.frameIndex = 0;
    proj.alive = true;
    trailPool[0] = proj;
  }

  static void clearAll()
  {
    for (int i = 0; i < pool.length; i++)
      pool[i] = null;

    for (int i = 0; i < trailPool.length; i++)
      trailPool[i] = null;
    
    pool = null;
    trailPool = null;

    for (int i = 0; i < images.length; i++) 
        images[i] = null;
  }
  
  /**
   * Existing pools are reused by marking every entry dead, so repeat calls only reset them. New
   * arrays are built only when a pool is null.
   */
  static  void initPools()
  {
    if(pool == null)
    {
        pool = new Projectile[20]; 
        for (int i = 0; i < pool.length; i++) 
          pool[i] = new Projectile(false);        
    }
    else for (int i = 0; i < pool.length; i++) 
        pool[i].alive = false; 
    
    if(trailPool == null)
    {
        trailPool = new Projectile[20]; 
        for (int i = 0; i < trailPool.length; i++) 
          trailPool[i] = new Projectile(false);
    }
    else for (int i = 0; i < trailPool.length; i++) 
        trailPool[i].alive = false;     
  }
  
  static void updateAll(int dt)
  {
    for (int i = 0; i < pool.length; i++)
      if (pool[i].alive) pool[i].update(dt);
  }
  
  static void drawTrails(Graphics g)
  {
    for (int i = 0; i < trailPool.length; i++)
      if (trailPool[i].alive) trailPool[i].draw(g);
  }
  
  static void drawAll(Graphics g)
  {
    for (int i = 0; i < pool.length; i++)
      if (pool[i].alive) pool[i].draw(g);
  }
  
  /**
   * Fills any empty image slot, so the first instance built after the slots are cleared loads all
   * eight and later ones skip loading.
   */
  private Projectile(boolean alive)
  {
    this.alive = alive;
      
    if(images[0] == null) images[0] = MainCanvas.loadImage(0, 406, 2);
    
    if(images[1] == null) images[1] = MainCanvas.loadImage(406, 634, 2);
    
    if(images[2] == null) images[2] = MainCanvas.loadImage(1040, 315, 2);
    
    if(images[3] == null) images[3] = MainCanvas.loadImage(1355, 314, 2);
    
    if(images[4] == null) images[4] = MainCanvas.loadImage(1669, 251, 2);
    
    if(images[5] == null) images[5] = MainCanvas.loadImage(1920, 171, 2);
    
    if(images[6] == null) images[6] = MainCanvas.loadImage(2091, 171, 2);
    
    if(images[7] == null) images[7] = MainCanvas.loadImage(2262, 157, 2);       
  }

  private void reset(int kind)
  {
      frameIndex = 0;
      this.kind = kind;
      timer = 120;
  }
  
  /**
   * Counts timer down by dt and steps one frame each time it drops below zero, carrying the
   * overshoot: with dt 50 it goes 120, 70, 20, -30, then 90 as the frame advances. A single-frame
   * kind at frame 0 returns at once and never expires. After the last frame, the entry dies and
   * drops a trail entry shifted by up to 11 pixels each way. Kinds 1 and 0 leave kinds 5 and 6
   * with a random direction 0 to 3, and every other kind leaves kind 7 in its own direction.
   */
  private boolean advance(int dt)
  {
    if ((frameCounts[this.kind] == 1) && (frameIndex == 0)) return true;
    
    timer -= dt;
     if (timer < 0)
    {
       timer += 120;
       
       frameIndex += 1;
       int dx;
       int dy;
       if (frameIndex >= frameCounts[this.kind])
       {
         frameIndex = 0;
         alive = false;
         if ((this.kind == 1) || (this.kind == 0))
         {
             dx = (MainCanvas.random.nextInt() % 12 << 16);
             dy = (MainCanvas.random.nextInt() % 12 << 16);

             spawnTrail(posX + dx, posY + dy, this.kind == 1 ? 5 : 6, Math.abs(MainCanvas.random.nextInt()) % 4);
         } else {
             dx = (MainCanvas.random.nextInt() % 12 << 16);
             dy = (MainCanvas.random.nextInt() % 12 << 16);
             
             spawnTrail(posX + dx, posY + dy, 7, direction);
         }
         return true;
       }
    }
    
    return false;
  }
  
  /**
   * Velocity is added once per dt unit on the same 16.16 scale as position. Only updateAll calls
   * this, so trail entries stay still until they are recycled.
   */
  private void update(int dt)
  {
    if (!alive) return;
    if (frameIndex >= 0)
    {
      posX += velX * dt;
      posY += velY * dt;
    }
    advance(dt);
  }
  
  /**
   * Culls against a 176 by 220 screen, then picks a transform by direction. Directions 0 and 4
   * draw unrotated through a clip window, 1 and 5 rotate 180, 2 and 6 rotate 270, and 3 and 7
   * rotate 90. The offsets use the rotated width and height so the sprite stays centred on its
   * position.
   */
  private void draw(Graphics g)
  {
    if (frameIndex < 0) return;
    Image img = images[this.kind];
    short ty0 = frameOffsets[this.kind][frameIndex];
    short ty1 = frameOffsets[this.kind][(frameIndex + 1)];
    
    int w = img.getWidth();
    int h = ty1 - ty0;
    int hw = w >> 1;
    int hh = h >> 1;
    int tx = (posX >> 16) - Camera.scrollX;
    int ty = (posY >> 16) - Camera.scrollY + Camera.topMargin;
    if ((tx + w < 0) || (tx > 176) || (ty + h < 0) || (ty > 220)) {
      return;
    }
    switch (direction) {
    case 0:   
    case 4:
      tx -= hw;
      ty -= hh;
      g.setClip(tx, ty, w, h);
      g.clipRect(0, 0, 176, 220);
      g.drawImage(img, tx, ty - ty0, Graphics.TOP | Graphics.LEFT);
      break;
    case 1:       
    case 5:
      g.drawRegion(img, 0, ty0, w, h, Sprite.TRANS_ROT180, tx - (w - hw), ty - (h - hh), Graphics.TOP | Graphics.LEFT);
      break;
    case 3:

      g.drawRegion(img, 0, ty0, w, h, Sprite.TRANS_ROT90, tx - (h - hh), ty - hw, Graphics.TOP | Graphics.LEFT);
      break;
    case 2: 
    case 6: 
      g.drawRegion(img, 0, ty0, w, h, Sprite.TRANS_ROT270, tx - hh, ty - (w - hw), Graphics.TOP | Graphics.LEFT);
      break;
    case 7:
        g.drawRegion(img, 0, ty0, w, h, Sprite.TRANS_ROT90, tx - (h - hh), ty - hw, Graphics.TOP | Graphics.LEFT);
    }
    
    // Restores the full-screen clip that the unrotated case narrowed.
    g.setClip(0, 0, 176, 220);
  }
}
