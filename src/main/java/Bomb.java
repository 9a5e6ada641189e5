/*
 * Manages a fixed pool of ten bombs that are spawned, counted down, exploded and drawn each frame.
 * spawn reuses an inactive slot. updateAll moves each active bomb through three phases: waiting,
 * blinking with a proximity trigger, and bursting. At the end of the burst it damages nearby units
 * and rewrites map tiles through Camera. initPool must run before spawn, updateAll or drawAll,
 * because they all index pool; releasePool drops the pool and the shared images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bomb
  implements Constants
{
  /**
   * Each is loaded by the first Bomb constructed and shared by every bomb until releasePool. Each
   * image is a vertical strip of frames, cut out by the offset tables used in draw.
   */
  public static Image effectImage, burstImage;
  /**
   * Positions are 16.16 fixed point, since the code shifts them right by 16 to get pixels. timer
   * and frameTimer are milliseconds counted down by the dt passed to update.
   */
  int posX = 0, posY = 0, timer = 0, phase = 0, frame = 0, frameTimer = 0;
  boolean active = true;
  static Bomb[] pool;
  
  /**
   * Takes the first inactive slot only. If all ten bombs are active, nothing spawns and no sound
   * plays. A fast bomb starts at 5000 ms, so its first update with dt > 0 already moves it to the
   * blinking phase.
   */
  static void spawn(int x, int y, boolean fast)
  {
    for (int i = 0; i < pool.length; i++)
      if (!pool[i].active)
      {
        pool[i].phase = 0;
        pool[i].active = true;
        pool[i].posX = x;
        pool[i].posY = y;
        pool[i].timer = fast ? 5000 : 10000;
        pool[i].frameTimer = 120;
        pool[i].frame = 0;
        SoundManager.play(1);
        break;
      }
  }
  
  /**
   * The pool is built only once. Building it runs the private constructor, which also loads the
   * two shared images.
   */
  static void initPool()
  {
    if(pool == null)
    {
        pool = new Bomb[10];
        for (int i = 0; i < pool.length; i++)
          pool[i] = new Bomb(false);
    }
  }

  /**
   * After this, spawn, updateAll and drawAll dereference a null pool until initPool runs again.
   */
  static void releasePool()
  {
    for (int i = 0; i < pool.length; i++)
      pool[i] = null;
    pool = null;

    effectImage = null;
    burstImage = null;
  }    
  
  static void updateAll(int dt)
  {
    for (int i = 0; i < pool.length; i++)
      if (pool[i].active)
        pool[i].update(dt);
  }
  
  static void drawAll(Graphics g)
  {
    for (int i = 0; i < pool.length; i++)
      if (pool[i].active)
        pool[i].draw(g);
  }
  
  private Bomb(boolean active)
  {
    this.active = active;

    if(effectImage == null) effectImage = MainCanvas.loadImage(2835, 346, 2);
    if(burstImage == null) burstImage = MainCanvas.loadImage(3181, 617, 2);

  }

  private void update(int dt)
  {
    timer -= dt;
    
    switch (phase) {
    default: 
      break;
    case 0: 
      // A slow bomb waits about 5 s, then blinks for the 5 s left on its timer. A fast bomb skips
      // the wait.
      if (timer < 5000)
      {
        phase = 1;
        frame = 0;
        frameTimer = 120;
      }
      break;
    case 1: 
      frameTimer -= dt;
      if (frameTimer < 0)
      {
        frameTimer = 120;
        // Alternates between frames 0 and 1 every 120 ms.
        frame = (1 - frame);
      }
      if (timer < 0)
      {
        phase = 2;
      
        timer = 1000;
        frame = 0;
        frameTimer = 120;
        SoundManager.play(2);
        if(MainCanvas.vibrationEnabled) 
            SoundManager.vibrate();
        break;
      }
      Unit[] objs = GameScreen.objects;
      for (int i = 0; i < objs.length; i++) {
        // Early trigger: any unit not in state 5 whose pixel position lies within 12 px on both
        // axes (a square, not a circle) sets the bomb off at once.
        if ((objs[i].state != 5) && (Math.abs(posX - objs[i].posX) >> 16 < 12) && (Math.abs(posY - objs[i].posY) >> 16 < 12))
        {
          phase = 2;
          timer = 1000;
          frame = 0;
          frameTimer = 120;
          SoundManager.play(2);
          if(MainCanvas.vibrationEnabled) 
            SoundManager.vibrate();
          break;
        }
      }
      break;
    case 2: 
      // nextInt() % 3 gives -2..2, so the camera jitters by up to 2 px each update while the burst
      // lasts.
      Camera.pendingDx = MainCanvas.random.nextInt() % 3;Camera.pendingDy = MainCanvas.random.nextInt() % 3;
      frameTimer -= dt;
      if (frameTimer < 0)
      {
        frameTimer = 120;
        frame += 1;
        // Burst frames 0, 1 and 2 last 120 ms each. When frame reaches 3, about 360 ms in, the
        // bomb deactivates and applies its damage and tile changes exactly once.
        if (frame > 2)
        {
          active = false;
          damageNearby();
          markTiles();
        }
      }
      break;
    }
  }
  
  private void damageNearby()
  {
      Unit[] objs = GameScreen.objects;
      for (int i = 0; i < objs.length; i++) {
        // Hits every unit not in state 5 inside a 72 px box around the bomb.
        if ((objs[i].state != 5) && (Math.abs(posX - objs[i].posX) >> 16 < 72) && (Math.abs(posY - objs[i].posY) >> 16 < 72))
          objs[i].hitBy(this);
      }
  }
  
  private void markTiles()
  {
      // Tiles are 24 px on a 32 by 24 grid, with the range running 72 px up and left but 36 px
      // down and right. For example, pixel x 100 gives (100-72)/24 = 1 and (136)/24 = 5, so tile
      // columns 1..5.
      int minX = Math.max(0, ((posX >> 16) - 72) / 24);
      int minY = Math.max(0, ((posY >> 16) - 72) / 24);
      int maxX = Math.min(31, ((posX >> 16) + 36) / 24);
      int maxY = Math.min(23, ((posY >> 16) + 36) / 24);
      
      for (int tx = minX; tx <= maxX; tx++)
        for (int ty = minY; ty <= maxY; ty++)
          if (Camera.getTile(tx, ty, 0) == 0)
          {
            Camera.setTile(tx, ty, 0, (byte)1);
            Camera.setTile(tx, ty, 1, (byte)-1);
          }
  }
  
  private void draw(Graphics g)
  {
    short[] frameOffsets = null;
    Image img = null;
    switch (phase) {
    case 0:
      img = effectImage;
      frameOffsets = bombFrameOffsets;
      break;
    case 1:
      img = effectImage;
      frameOffsets = bombFrameOffsets;
      break;
    default:
      img = burstImage;
      frameOffsets = burstFrameOffsets;
    }
    
    int f = frame;
    
    // Blinking uses strip frames 1 and 2 while the waiting bomb uses frame 0, so bombFrameOffsets
    // needs entries up to index 3. Burst frames 0..2 need the same length in burstFrameOffsets.
    if (phase == 1)
      f++;
    int ty0 = frameOffsets[f];
    int ty1 = frameOffsets[(f + 1)];
    
    int w = img.getWidth();
    int h = ty1 - ty0;
    
    int hw = w >> 1; int hh = h >> 1;
    int tx = (posX >> 16) - Camera.scrollX;
    int ty = (posY >> 16) - Camera.scrollY + Camera.topMargin;
    // Skips bombs entirely off the 176 by 220 screen.
    if ((tx + w < 0) || (tx > 176) || (ty + h < 0) || (ty > 220)) {
      return;
    }
    
    // Clips to one frame's rectangle, centred on the bomb, and draws the whole strip shifted up by
    // ty0, so only that frame shows.
    g.setClip(tx -= hw, (ty -= hh), w, h);
    g.clipRect(0, 0, 176, 220);
    g.drawImage(img, tx, ty - ty0, Graphics.TOP | Graphics.LEFT);
    if (phase == 2)
    {
      // Four more copies drift diagonally, 6 px farther per burst frame.
      for (int i = 0; i < 4; i++)
      {
        int[] aX = { -6, 6, -6, 6 };
        int[] aY = { -6, 6, 6, -6 };
        
        g.setClip(tx + aX[i] * frame, ty + aY[i] * frame, w, h);
        g.clipRect(0, 0, 176, 220);
        g.drawImage(img, tx + aX[i] * frame, ty + aY[i] * frame - ty0, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    // Restores the full-screen clip for whatever draws next.
    g.setClip(0, 0, 176, 220);
  }
}
