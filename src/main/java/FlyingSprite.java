/*
 * Animates short-lived sprites in two pools of twenty. The first pool holds moving sprites that
 * updateAll advances and drawAll draws. The second, drawOrder, is a newest-first list of
 * stationary trail sprites that only drawOrdered draws and that is never updated. When a moving
 * sprite finishes its animation, it dies and pushes a trail sprite onto the front of drawOrder,
 * and that list ages older entries to later kinds. All instances share eight images loaded lazily,
 * so initPool must run before spawning, updating or drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyingSprite implements GameConstants
{
	
	/**
	 * Reuses the first dead slot. If all twenty are alive, the sprite is dropped. setKind runs
	 * before frameIndex is set, so the frame passed in overrides the reset to 0.
	 */
	static void spawn(int p_x, int p_y, int vx, int vy, int type, int reflect, int frame)
	{
       for (int i=0; i < pool.length; i++)
       {
          if (!pool[i].alive)
          {
             pool[i].alive = true;
             pool[i].posX = p_x;
             pool[i].posY = p_y;
             pool[i].velX = vx;
             pool[i].velY = vy;
             pool[i].setKind(type);
             pool[i].mode = reflect;
             pool[i].frameIndex = frame;
             return; 
          }
       }       
	}
	
    /**
     * Recycles the last, oldest entry as the new front, so the list keeps its length and the
     * oldest trail disappears.
     */
    static void insertFront(int p_x, int p_y, int type, int reflect)
    { 
       FlyingSprite part = drawOrder[drawOrder.length - 1];
       
       part.alive = false;
   	   
       // With 20 entries, entries beyond index 10 age from kind 4 to 5, and entries beyond index
       // 15 age from kind 5 to 6.
       int md = drawOrder.length / 2;
       int last = drawOrder.length / 2 + drawOrder.length / 4;
       
       // shift everything back one slot, fading older entries
       for (int i = drawOrder.length - 1; i > 0 ;--i)
       {
          drawOrder[i] = drawOrder[i - 1];
          if (drawOrder[i].alive && i > md)
          {
             if (drawOrder[i].kind == 4)
             {
                drawOrder[i].kind = 5;
             }
             else if (i > last && drawOrder[i].kind == 5)
             {
                drawOrder[i].kind = 6;
             }
          } 
       }

       part.posX = p_x;
       part.posY = p_y;
       part.velX = 0;
       part.velY = 0;
       part.setKind(type);
       part.mode = reflect;
       part.frameIndex = 0;
       part.alive = true;
       // Index 0 is drawn first, so newer trail entries lie beneath older ones.
       drawOrder[0] = part;
       
    }
    
    
	/**
	 * Nulls the shared images too, so the next constructor call reloads them. initPool must run
	 * again before any update or draw.
	 */
	static void clearAll()
	{
	   for (int i = 0; i < pool.length; ++i)
	   {
	      pool[i] = null;
	   }
	   
	   for (int i = 0; i < drawOrder.length;++i)
	   {
	      drawOrder[i] = null;
	   }
	   
	   pool = null;
	   drawOrder = null;
	   
	   for (int i=0;i<images.length;++i)
	   {
	      images[i] = null;
	   }
	}
    
    static void initPool()
    {
       if (pool == null)
       {
          pool = new FlyingSprite[20];
          for (int i = 0; i < pool.length; i++)
          {
             pool[i] = new FlyingSprite(false);
          }          
       }
       else
       {
          // Unlike the first build, this path only marks existing sprites dead and keeps their
          // other fields.
          for (int i = 0; i < pool.length; i++)
          {
             pool[i].alive = false;
          }          
       }
       
       if (drawOrder == null)
       {
          drawOrder = new FlyingSprite[20];
          for (int i = 0; i < drawOrder.length; i++)
          {
             drawOrder[i] = new FlyingSprite(false);
          }          
       }
       else
       {
          for(int i = 0; i < drawOrder.length; i++)
          {
             drawOrder[i].alive = false;
          }          
       }       
    }
    
    static void updateAll(int delta)
    {
       for (int i = 0; i < pool.length; i++)
       {
          if (pool[i].alive)
          {
             pool[i].update(delta) ;
          }         
       }     
    }
    
    
    static void drawOrdered(Graphics g)
    {
       for (int i = 0; i < drawOrder.length; i++)
       {
          if (drawOrder[i].alive)
          {
             drawOrder[i].draw(g) ;
          }         
       }     
    }
    
    static void drawAll(Graphics g)
    {   
       for (int i = 0; i < pool.length; i++)
       {
          if (pool[i].alive)
          {
             pool[i].draw(g) ;
          }         
       }     
    }
    
   static FlyingSprite drawOrder[] = null;
   /**
    * Indexed by kind, so kinds run from 0 to 7.
    */
   public static Image images[] = {null, null, null, null, null, null, null, null};

   /**
    * The alive flag comes from the argument. Each null image is loaded on first construction.
    */
   private FlyingSprite(boolean isAlive)
   {
      frameIndex = 0;
      kind = 0;
      timer = 0;
      alive = true;
      mode = 0;
      posX = 0;
      posY = 0;
      velX = 0;
      velY = 0;
      
      alive = isAlive;
      
      if (images[0] == null)
      {
         images[0] = Assets.loadImage(0, 329, 2);
      }
      if (images[1] == null)
      {
         images[1] = Assets.loadImage(329, 485, 2);
      }
      if ( images[2] == null )
      {
         images[2] = Assets.loadImage(814, 254, 2);
      }
      if (images[3] == null)
      {
         images[3] = Assets.loadImage(1068, 262, 2);
      }
      if (images[4] == null)
      {
         images[4] = Assets.loadImage(1330, 190, 2);
      }
      if (images[5] == null)
      {
         images[5] = Assets.loadImage(1520, 149, 2);
      }
      if (images[6] == null)
      {
         images[6] = Assets.loadImage(1669, 148, 2);
      }
      if (images[7] == null)
      {
         images[7] = Assets.loadImage(1817, 140, 2);
      }
   }

   /**
    * Restarts the animation with a full 120-unit frame delay.
    */
   private void setKind(int p_kind)
   {
      frameIndex = 0;
      kind = p_kind;
      timer = 120;
   }

   private boolean advanceFrame(int delta)
   {
      // A single-frame kind never advances, and so never dies or leaves a trail.
      if (frameCounts[kind] == 1 && frameIndex == 0)
      {
         return true;
      }
            
      timer -= delta;      
      if (timer < 0)
      {
         // Adding 120 instead of resetting carries the overshoot into the next frame.
         timer += 120;
         if ((++frameIndex) >= frameCounts[kind])
         {
            frameIndex = 0;
            alive = false;
            // Kinds 0 and 1 leave kind 6 and kind 5 trails with a random rotation mode 0 to 3.
            // Other kinds leave kind 7 with their own mode.
            if (kind == 1 || kind == 0)
            {
               // nextInt() % 8 ranges from -7 to 7 pixels, shifted into 16.16 form.
               int rx = (Assets.random.nextInt() % 8) << 16;
               int ry = (Assets.random.nextInt()  % 8) << 16;               
               FlyingSprite.insertFront(posX + rx, posY + ry, kind == 1 ? 5 : 6, Math.abs(Assets.random.nextInt()) % 4);               
            }
            else
            {
               int rx = (Assets.random.nextInt() % 8) << 16;
               int ry = (Assets.random.nextInt() % 8) << 16;               
               FlyingSprite.insertFront(posX + rx, posY + ry, 7, mode);               
            }
            
            return true;
         }      
      }
      
      return false;
   }

   private void update(int delta)
   {
      if (!alive)
      {
         return;
      }
      
      if (frameIndex >= 0)
      {
         // Velocity is in 16.16 pixels per delta unit, so, for example, velX of 0x8000 with a
         // delta of 4 moves two pixels.
         posX += velX * delta;
         posY += velY * delta;
      }
     
      // The result is ignored here; a dead sprite is simply skipped from then on.
      advanceFrame(delta);
   }

   private void draw(Graphics g)
   {
      if ( frameIndex < 0 )
      {
         return;
      }
      
      Image bmp = images[kind];
      int ht_ = frameOffsets[kind][frameIndex + 0];
      int wd = bmp.getWidth();
      // Frame heights come from consecutive offsets, so frameOffsets[kind] needs
      // frameCounts[kind]+1 entries.
      ht_ = frameOffsets[kind][frameIndex + 1] - frameOffsets[kind][frameIndex + 0];
      int offset_wd = wd >> 1;
      int offset_ht_ = ht_ >> 1;
   
      int Xpos = (posX >> 16) - TileMap.scrollX;
      int Ypos = ((posY >> 16) - TileMap.scrollY) + TileMap.offsetY;   
      boolean flag = (Xpos + wd) >= 0 && Xpos <= 128 && (Ypos + ht_) >= 0 && Ypos <= 160;
      
      if ( !flag )  return;
      
      // Modes 4 to 7 draw the same as modes 0 to 3. Mode 0 draws unrotated through a clip, while
      // the others use drawRegion with the MIDP transforms 3 (rotate 180), 6 (rotate 270) and 5
      // (rotate 90).
      switch (mode)
      {
      case 0:
         {
            g.setClip(Xpos - offset_wd, Ypos - offset_ht_, wd, ht_);
            g.clipRect(0, 0, 128, 160);
            g.drawImage(bmp, Xpos - offset_wd, (Ypos - offset_ht_) - frameOffsets[kind][frameIndex], 20);
            break;
         }
         
      case 1:
         {
            // After a 180-degree turn the sprite is centered using wd-offset_wd. For example, with
            // a width of 15, offset_wd is 7, so the left edge sits 8 pixels before the center.
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 3, (Xpos - (wd - offset_wd)), (Ypos - (ht_ - offset_ht_)), 20);
            break;
         }
         
      case 2:
         {
            // A quarter turn swaps width and height, so the horizontal offset uses the frame
            // height.
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 6, (Xpos - offset_ht_), (Ypos - (wd - offset_wd)), 20);
            break;
         }
         
      case 3:
         {
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 5, (Xpos - (ht_ - offset_ht_)), (Ypos - offset_wd), 20);
            break;
         }
         
      case 4:
         {
            g.setClip(Xpos - offset_wd, Ypos - offset_ht_, wd, ht_);
            g.clipRect(0, 0, 128, 160);
            g.drawImage(bmp, Xpos - offset_wd, (Ypos - offset_ht_) - frameOffsets[kind][frameIndex], 20);
            break;
         }
          
      case 5:
         {
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 3, (Xpos - (wd - offset_wd)), (Ypos - (ht_ - offset_ht_)), 20);
            break;
         }
          
      case 6:
         {
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 6, (Xpos - offset_ht_), (Ypos - (wd - offset_wd)), 20);
            break;
         }
          
      case 7:
         {
            g.drawRegion(bmp, 0, frameOffsets[kind][frameIndex], wd, ht_, 5, (Xpos - (ht_ - offset_ht_)), (Ypos - offset_wd), 20);
            break;
         }
      }
      
      // Restores the full-screen clip after the clipped modes.
      g.setClip(0, 0, 128, 160);
   }

   /**
    * Shares the GameConstants tables without copying them: frame counts and per-frame strip
    * offsets, indexed by kind.
    */
   public static int frameCounts[] = SPRITE_FRAME_COUNTS;
   public static short frameOffsets[][] = SPRITE_FRAME_OFFSETS;
   
   int frameIndex = 0;
   int kind = 0;
   int timer = 0;
   boolean alive = true;
   /**
    * Selects one of the eight draw cases in draw.
    */
   int mode = 0;
   // positions and velocities are 16.16 fixed point
   int posX = 0;
   int posY = 0;
   int velX = 0;
   int velY = 0;
   
   static FlyingSprite pool[] = null;
}
