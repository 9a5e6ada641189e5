/*
 * Runs explosion effects from a fixed pool of ten reusable objects that share two lazily loaded
 * images. spawn claims the first idle slot, then updateAll and drawAll touch only active slots, so
 * initPool must run before any of them. Each explosion passes through three states: an armed wait,
 * a blinking charge that a nearby unit can set off early, and a short blast. When the blast ends,
 * it alerts nearby units and rewrites map tiles around it. releasePool drops the pool and both
 * images, so initPool must run again before the next use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Explosion implements GameConstants
{
   /**
    * Claims the first inactive slot. If all ten are active, the request is dropped silently and no
    * sound plays.
    */
   static void spawn(int p_x, int p_y, boolean SmallExpl)
   {
      for ( int i = 0; i < pool.length; i++ )
      {
         if (pool[i].active)
         {
            continue;
         }
         
         pool[i].state = 0;
         pool[i].active = true;
         pool[i].posX = p_x;
         pool[i].posY = p_y;
         // A small charge starts at 5000, so its first update already drops it below 5000 and it
         // skips the wait; a large one waits about 5000 more in delta units.
         pool[i].timer = SmallExpl ? 5000 : 10000;
         pool[i].frameTimer = 120;
         pool[i].frame = 0;
         Sound.play(1);
         break;
      }
   }

   static void initPool()
   {
      // Builds the pool only once. Later calls keep the existing slots and their active flags.
      if ( pool == null )
      {
         pool = new Explosion[10];
         
         for ( int i = 0; i < pool.length; i++ )
         {
            pool[i] = new Explosion(false);
         }
      }
   }

   /**
    * Nulling the images forces the next constructor call to reload them.
    */
   static void releasePool()
   {
      for ( int i = 0; i < pool.length; i++ )
      {
         pool[i] = null;
      }
      
      pool = null;
      normalImage = null;
      flashImage = null;
   }

   static void updateAll(int delta)
   {
      int i;
      for ( i = 0; i < pool.length; i++ )
      {
         if (pool[i].active)
         {
            pool[i].update(delta);
         }
      }
   }

   static void drawAll(Graphics g)
   {
      int i;
      for ( i = 0; i < pool.length; i++ )
      {
         if (pool[i].active)
         {
            pool[i].draw(g);
         }
      }
   }

   /**
    * Every instance shares the two static images, loaded only while they are null.
    */
   private Explosion(boolean isActive)
   {
      posX = 0;
      posY = 0;
      timer = 0;
      state = 0;
      active = true;
      frame = 0;
      frameTimer = 0;
      active = isActive;
      if ( normalImage == null )
      {
         normalImage = Assets.loadImage(2335, 234, 2);
      }
      if ( flashImage == null )
      {
         flashImage = Assets.loadImage(2569, 471, 2);
      }
   }

   private void update(int delta)
   {
      timer -= delta;      
      // State 0 is the armed wait, state 1 the blinking charge, and state 2 the blast.
      switch ( state )
      {
      case 0:
         if (timer < 5000)
         {
            state = 1;
            frame = 0;
            frameTimer = 120;
         }         
         break;
         
      case 1:
         frameTimer -= delta;         
         if (frameTimer < 0)
         {
            frameTimer = 120;
            // Toggles between frames 0 and 1 every 120 delta units.
            frame = 1 - frame;
         }         
         if (timer < 0)
         {
            state = 2;
            timer = 1000;
            frame = 0;
            frameTimer = 120;
            Sound.play(2);
            if (Assets.vibrationEnabled)
            {
               Sound.vibrate();
            }
            
            break;
         }
         
         Unit[] nme = GameScreen.objects;
         
         // a unit stepping onto the charge sets it off early
         for (int i = 0; i < nme.length; i++)
         {
            // Compares whole pixels on each axis, so a unit closer than 8 pixels both horizontally
            // and vertically triggers the blast.
            if ((Math.abs(posX - nme[i].posX) >> 16) < 8 && (Math.abs(posY - nme[i].posY) >> 16) < 8)
            {
               state = 2;
               timer = 1000;
               frame = 0;
               frameTimer = 120;
               Sound.play(2);
               if(Assets.vibrationEnabled)
               {
                  Sound.vibrate();
               }
               break;
            }
         }
         
         break;
         
      case 2:
         // nextInt() % 2 yields -1, 0 or 1, which jitters the map by at most one pixel.
         TileMap.shakeX = (Assets.random.nextInt() % 2);
         TileMap.shakeY  = (Assets.random.nextInt() % 2);
         frameTimer -= delta;
         if (frameTimer < 0)
         {
            frameTimer = 120;
            frame++;
            // The blast lasts three 120-unit frame steps. The 1000 set on the timer is not read in
            // state 2.
            if (frame > 2)
            {
               active = false;
               alertUnits();
               markTiles();               
            }
         }
         
         break;
      }
   }

   private void alertUnits()
   {
      Unit[] objs = GameScreen.objects;
      
      for (int i = 0; i < objs.length; i++)
      {
         // Units in state 5 are skipped. The others within 48 pixels on both axes are told to
         // shoot at this explosion.
         if (objs[i].state != 5 && (Math.abs(posX - objs[i].posX) >> 16) < 48 && (Math.abs(posY - objs[i].posY) >> 16) < 48)
         {
            objs[i].shootAt(this);
         }
      }
   }

   private void markTiles()
   {
      // Tiles are 16 pixels and the grid is clamped to 32 by 24. For example, a pixel x of 100
      // gives left (100-48)>>4 = 3 and right (124)>>4 = 7, so the area reaches farther left and up
      // than right and down.
      int left = Math.max(0, ((posX >> 16) - 48) >> 4);
      int top = Math.max(0, ((posY >> 16) - 48) >> 4);
      int right = Math.min(31, ((posX >> 16) + 24) >> 4);
      int bottom = Math.min(23, ((posY >> 16) + 24) >> 4);
      for (int x = left; x <= right; x++)
      {
         for (int y = top; y <= bottom; y++)
         {
            // Only tiles whose layer 0 is 0 change: layer 0 becomes 1 and layer 1 becomes -1.
            if (TileMap.getTile(x, y, 0) == 0)
            {
               TileMap.setTile(x, y, 0, (byte) 1);
               TileMap.setTile(x, y, 1, (byte) -1);
            }
         }         
      }
   }

   private void draw(Graphics g)
   {
      short offsets[] = null;
      Image bmp = null;
      
      switch ( state )
      {
      case 0:
         offsets = EXPLOSION_FRAMES;
         bmp = normalImage;  
         break;
         
      case 1:
         offsets = EXPLOSION_FRAMES;
         bmp = normalImage;                  
         break;

      default:
         offsets = BLAST_FRAMES;
         bmp = flashImage;
         break;
      }
       
      // State 0 uses strip entry 0, state 1 uses entries 1 and 2, and the blast uses BLAST_FRAMES
      // entries 0 to 2.
      int ahframe = frame + (state != 1 ? 0 : 1);
      // Frames are stacked vertically in one image, so a frame's height is the gap between
      // consecutive offsets. Each table therefore needs one more entry than the highest frame
      // index.
      int ht_ = offsets[ahframe + 1] - offsets[ahframe];
      int wd = bmp.getWidth();
      ht_ = offsets[ahframe + 1] - offsets[ahframe];
      int offset_wd = wd >> 1;
      int offset_ht_ = ht_ >> 1;     
      int Xpos = (posX >> 16) - TileMap.scrollX;
      int Ypos = ((posY >> 16) - TileMap.scrollY) + TileMap.offsetY;     
      boolean flag = (Xpos + wd) >= 0 && Xpos <= 128 && (Ypos + ht_) >= 0 && Ypos <= 160;      
      if ( !flag )  return;
      
      g.setClip(Xpos - offset_wd, Ypos - offset_ht_, wd, ht_);
      g.clipRect(0, 0, 128, 160);
      // Anchor 20 is TOP|LEFT. Shifting the image up by the frame's offset places that frame
      // inside the clip rectangle.
      g.drawImage(bmp, Xpos - offset_wd, (Ypos - offset_ht_ - offsets[ahframe]), 20);
      if (state == 2)
      {
         // Four extra copies move diagonally outward by 4 pixels per blast frame.
         for (int k = 0; k < 4; k++)
         {
            byte xofs[] = {-4, 4,-4, 4};
            byte yofs[] = {-4, 4, 4,-4};            
            int x = (Xpos - offset_wd) + xofs[k] * frame;
            int y = (Ypos - offset_ht_) + yofs[k] * frame;
            g.setClip(x, y, wd, ht_);
            g.clipRect(0, 0, 128, 160);
            g.drawImage(bmp, x, (y - offsets[ahframe]), 20);
         }
         
      }
      
      // Restores the full 128x160 clip for later drawing.
      g.setClip(0, 0, 128, 160);
   }

   public static Image normalImage = null;
   public static Image flashImage = null;
   
   // positions are 16.16 fixed point
   int posX     = 0;
   int posY     = 0;
   int timer    = 0;
   /**
    * Values 0 to 2, as handled in update.
    */
   int state    = 0;
   boolean active = true;
   int frame = 0;
   int frameTimer = 0;

   static Explosion pool[] = null;
}
