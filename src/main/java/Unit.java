/*
 * Models one game unit whose position is kept in 16.16 fixed point, where shifting right by 16
 * gives a pixel, along with its velocity, facing, animation and health. Both constructors call
 * loadImages, which fills the three shared static images only when they are null. The stream
 * constructor reads fields in the order save writes them. Per frame, callers step the animation
 * with advanceFrame and render with draw and drawHealthBar, and movement goes through tryMove,
 * which consults canMoveTo for map tiles and for every unit in GameScreen.objects. Death has two
 * stages: setDying sets state 4 with a timer that updateDying counts down, then die sets state 5,
 * which collision checks and shadow drawing skip.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Unit implements Constants
{
  // state
  public byte            state            = 0;

  // team
  public byte            team             = -1;

  // direction
  public byte            direction        = 0;

  // position
  int                    posX             = 0;
  /**
   * Together with posX, a 16.16 fixed-point world coordinate.
   */
  int                    posY             = 0;

  // velocity
  int                    velocityX        = 0;
  int                    velocityY        = 0;

  // angle
  int                    angle            = 0;

  // animation
  int                    frame            = 0;
  int                    animation        = 0;
  /**
   * Counted down by advanceFrame's delta and reloaded with 120 for each frame step.
   */
  int                    frameTimer       = 0;

  // time in the current state, and life
  int                    stateTimer       = 0;
  /**
   * Scales the 12-pixel health bar, so 0 to 100 keeps the fill inside the outline.
   */
  int                    healthPercent    = 100;

  /**
   * 0 or 1, saved and restored with the unit.
   */
  int                    weapon           = 0;

  // sprite sheet and animation data
  public static Image[][] spriteCache     =
                           {
                             null, null, null, null, null, null
                           };
  /**
   * Shared by all units; loaded once by loadImages and dropped by clearImages.
   */
  static Image           shadowImage;
  static Image           markerImage;
  static Image           effectImage;
  Image[]                myImages;
  /**
   * For each animation, the tile id shown on each frame; a negative id makes draw skip that frame.
   */
  byte[][]               frameIndices;
  /**
   * First tile id held by each image, subtracted to get the frame's index inside that image.
   */
  byte[]                 baseIndex;
  /**
   * Maps a tile id to the image in myImages that holds it.
   */
  byte[]                 tileImage;
  /**
   * Per image, the y offsets where stacked frames begin; each frame also reads the next entry, so
   * every row needs one entry past its last frame.
   */
  short[][]              sourceOffsets;
  /**
   * Horizontal pivot shift per tile id, added to half the image width in draw.
   */
  byte[]                 offsetX;
  byte[]                 offsetY;

  // hitbox
  int                    radiusX          = 1;
  /**
   * Half-extents in pixels; canMoveTo probes the four corners at these distances and derives the
   * unit overlap threshold from them.
   */
  int                    radiusY          = 1;

  int[]                  attackRanges     = null;


  public Unit(int posX, int posY, byte direction)
  {
    this.posX = posX;
    this.posY = posY;
    this.direction = direction;
    loadImages();
    updateAngle();
    // Masking with 0x01 leaves only the lowest bit, so weapon is 0 or 1.
    weapon = Math.abs(MainCanvas.random.nextInt() & 0x01);
  }

  /**
   * The team byte that save writes first is not read here, so the caller must read it and pass it
   * in before the remaining fields are read in save's order.
   */
  public Unit(DataInputStream ds, byte team) throws IOException
  {
    this.team = team;

    posX = ds.readInt();
    posY = ds.readInt();

    velocityX = ds.readInt();
    velocityY = ds.readInt();

    angle = ds.readInt();
    direction = ds.readByte();
    state = ds.readByte();

    healthPercent = ds.readInt();
    weapon = ds.readInt();
    animation = ds.readInt();
    frame = ds.readInt();
    frameTimer = ds.readInt();
    stateTimer = ds.readInt();

    loadImages();
  }



  /**
   * After this, the next loadImages call reloads the three single images.
   */
  static void clearImages()
  {
    for (int i = 0; i < spriteCache.length; i++)
    {
      spriteCache[i] = null;
    }
    shadowImage = null;
    markerImage = null;
    effectImage = null;
  }


  /**
   * Field order must stay identical to the stream constructor, or loaded units get shifted values.
   */
  public void save(DataOutputStream ds) throws IOException
  {
    ds.writeByte(team);

    ds.writeInt(posX);
    ds.writeInt(posY);

    ds.writeInt(velocityX);
    ds.writeInt(velocityY);

    ds.writeInt(angle);
    ds.writeByte(direction);
    ds.writeByte(state);

    ds.writeInt(healthPercent);
    ds.writeInt(weapon);
    ds.writeInt(animation);
    ds.writeInt(frame);
    ds.writeInt(frameTimer);
    ds.writeInt(stateTimer);
  }


  final void loadImages()
  {
    myImages = null;
    if (shadowImage == null)
    {
      shadowImage = MainCanvas.loadImage(10442, 140, 2);
    }
    if (markerImage == null)
    {
      markerImage = MainCanvas.loadImage(10725, 204, 2);
    }
    if (effectImage == null)
    {
      effectImage = MainCanvas.loadImage(2419, 257, 2);
    }
  }


  /**
   * Restarting at frame 0 with a full 120 delay makes a new animation show its first frame for a
   * whole step.
   */
  public final void setAnimation(int animation)
  {
    frame = 0;
    this.animation = animation;
    frameTimer = 120;
  }


  /**
   * Moves at most one frame per call, however large delta is. Example: frameTimer 30, delta 50
   * gives -20, then 100 after the reload, and frame advances by one. Returns true only on the step
   * that runs past the last frame; looping then jumps to loopIndex, otherwise the last frame is
   * held.
   */
  public final boolean advanceFrame(int delta, boolean loop, int loopIndex)
  {
    frameTimer -= delta;
    if (frameTimer >= 0)
      return false;

    frameTimer += 120;
    frame++;
    if (frame >= frameIndices[animation].length)
    {
      if (loop)
        frame = loopIndex;
      else
        frame = frameIndices[animation].length - 1;
      return true;
    }
    return false;
  }


  public final void draw(Graphics g)
  {
    int tileId = 0;
    if ((tileId = frameIndices[animation][frame]) < 0)
    {
      return;
    }
    // get image according to frame
    int spriteIndex = tileImage[tileId];

    Image image = myImages[spriteIndex];
    // Frames of one image are stacked vertically, so the frame's height is the gap between its two
    // source offsets.
    int frameInSprite = tileId - baseIndex[spriteIndex];
    int sourceY0 = sourceOffsets[spriteIndex][frameInSprite];
    int sourceY1 = sourceOffsets[spriteIndex][frameInSprite + 1];
    int frameWidth = image.getWidth();
    int frameHeight = sourceY1 - sourceY0;
    int pivotX = offsetX[tileId] + (frameWidth >> 1);
    int pivotY = offsetY[tileId];
    // World pixels minus the camera scroll, pushed down by the camera's top margin.
    int drawX = (posX >> 16) - Camera.scrollX;
    int drawY = (posY >> 16) - Camera.scrollY + Camera.topMargin;
    // Skips units more than one frame size outside the 176 by 220 screen.
    if (drawX + frameWidth < 0 || drawX - frameWidth > 176 || drawY
            + frameHeight < 0 || drawY - frameHeight > 220)
    {
      return;
    }

    if (state != 5)
    {
      g.drawImage(shadowImage, drawX + 0, drawY + 6, Graphics.HCENTER
              | Graphics.VCENTER);
    }
    // The line runs from the per-frame aim origin in aimOrigins to the per-tile point in
    // crosshairOffsets, both stored as x,y pairs and rotated by direction: 0 and 4 use them as
    // stored, 1 and 5 negate both, 2 and 6 use (y, -x), 3 and 7 use (-y, x).
    if (team == 1)
    {
      // draw x-hair
      int eX = aimOrigins[animation][frame << 1];
      int eY = aimOrigins[animation][(frame << 1) + 1];
      int dX = crosshairOffsets[tileId << 1];
      int dY = crosshairOffsets[(tileId << 1) + 1];

      switch (direction)
      {
        case 0:
          g.drawLine(drawX + eX, drawY + eY, drawX + dX, drawY + dY);
          g.drawImage(markerImage, drawX + eX, drawY + eY, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 1:
          g.drawLine(drawX - eX, drawY - eY, drawX - dX, drawY - dY);
          g.drawImage(markerImage, drawX - eX, drawY - eY, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 2:
          g.drawLine(drawX + eY, drawY - eX, drawX + dY, drawY - dX);
          g.drawImage(markerImage, drawX + eY, drawY - eX, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 3:
          g.drawLine(drawX - eY, drawY + eX, drawX - dY, drawY + dX);
          g.drawImage(markerImage, drawX - eY, drawY + eX, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 4:
          g.drawLine(drawX + eX, drawY + eY, drawX + dX, drawY + dY);
          g.drawImage(markerImage, drawX + eX, drawY + eY, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 5:
          g.drawLine(drawX - eX, drawY - eY, drawX - dX, drawY - dY);
          g.drawImage(markerImage, drawX - eX, drawY - eY, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 6:
          g.drawLine(drawX + eY, drawY - eX, drawX + dY, drawY - dX);
          g.drawImage(markerImage, drawX + eY, drawY - eX, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;

        case 7:
          g.drawLine(drawX - eY, drawY + eX, drawX - dY, drawY + dX);
          g.drawImage(markerImage, drawX - eY, drawY + eX, Graphics.HCENTER
                  | Graphics.VCENTER);
        break;
      }
    }

    if (team == 0)
    {
      // Effect overlays appear on frames 1 and 2 of animations 6, 11, 12 and 13; frame 2 moves the
      // attach point and picks a different effect tile.
      if ((animation == 6 || animation == 11) && (frame == 1 || frame == 2))
      {
        // effect overlay for attack frames
        if (animation == 6)
        {
          int attachX = attachPosX[0];
          int attachY = attachPosY[0];
          if (frame == 2)
          {
            attachY += 4;
          }
          drawTile(g, effectImage, drawX, drawY, attachOffsets, frame == 2 ? 2
                  : 0, direction, attachX, attachY);
        }
        else
        {
          int attachX = attachPosX[1];
          int attachY = attachPosY[1];
          if (frame == 2)
          {
            attachX -= 4;
            attachY += 4;
          }
          drawTile(g, effectImage, drawX, drawY, attachOffsets, frame == 2 ? 5
                  : 3, direction, attachX, attachY);
        }
      }
      if ((animation == 12 || animation == 13) && (frame == 1 || frame == 2))
      {
        // effect overlay for attack frames
        if (animation == 12)
        {
          int attachX = attachPosX[2];
          int attachY = attachPosY[2];
          if (frame == 2)
          {
            attachY += 4;
          }
          drawTile(g, effectImage, drawX, drawY, attachOffsets, frame == 2 ? 2
                  : 1, direction, attachX, attachY);
        }
        else
        {
          int attachX = attachPosX[3];
          int attachY = attachPosY[3];
          if (frame == 2)
          {
            attachX -= 4;
            attachY += 4;
          }
          drawTile(g, effectImage, drawX, drawY, attachOffsets, frame == 2 ? 5
                  : 4, direction, attachX, attachY);
        }
      }
    }

    // Drawn after the overlays, so the body covers them where they overlap.
    drawTile(g, image, drawX, drawY, sourceOffsets[spriteIndex],
            frameInSprite, direction, pivotX, pivotY);
    // drawTile leaves a clip set for directions 0 and 4, so the full screen clip is restored here.
    g.setClip(0, 0, 176, 220);
  }


  public final void drawHealthBar(Graphics g)
  {
    int drawX = (posX >> 16) - Camera.scrollX;
    int drawY = (posY >> 16) - Camera.scrollY + Camera.topMargin;

    // Only the bar's anchor is tested, so a bar near the right or bottom edge may be partly cut
    // off.
    if (drawX < 0 || drawX > 176 || drawY < 0 || drawY > 220)
    {
      return;
    }
    g.setColor(team == 0 ? 0x008f : 0x8f0000);
    g.drawRect(drawX, drawY - 12, 12, 3);
    // Example: healthPercent 50 gives (12 * 50) / 100 = 6 filled pixels.
    g.fillRect(drawX, drawY - 12, (12 * healthPercent) / 100, 3);
  }


  /**
   * Position changes only when canMoveTo allows it; otherwise the unit stays put and false is
   * returned.
   */
  boolean tryMove(int deltaX, int deltaY)
  {
    if (canMoveTo(deltaX, deltaY) == false)
    {
      return false;
    }
    posX += deltaX;
    posY += deltaY;
    return true;
  }


  // check for collision
  final boolean canMoveTo(int deltaX, int deltaY)
  {
    // A zero step counts as blocked, so tryMove reports false for it.
    if (deltaX == 0 && deltaY == 0)
    {
      return false;
    }
    // Steps larger than 24 pixels on either axis are refused outright.
    if (java.lang.Math.abs(deltaY) >> 16 > 24
            || java.lang.Math.abs(deltaX) >> 16 > 24)
    {
      return false;
    }
    // check for tile collision
    int targetX = (posX + deltaX) >> 16;
    int targetY = (posY + deltaY) >> 16;
    // TL, TR, BL, BR
    byte topLeft = Camera.getTileAtPixel(targetX - radiusX, targetY - radiusY, 1);
    byte topRight = Camera.getTileAtPixel(targetX + radiusX, targetY - radiusY, 1);
    byte bottomLeft = Camera.getTileAtPixel(targetX - radiusX, targetY + radiusY, 1);
    byte bottomRight = Camera.getTileAtPixel(targetX + radiusX, targetY + radiusY, 1);

    // tile types 0 and 1 block movement
    if (topLeft == 0 || topLeft == 1)
    {
      return false;
    }
    if (topRight == 0 || topRight == 1)
    {
      return false;
    }
    if (bottomLeft == 0 || bottomLeft == 1)
    {
      return false;
    }
    if (bottomRight == 0 || bottomRight == 1)
    {
      return false;
    }

    // units of other teams may not enter tile type 7
    if (team != 0
            && (topLeft == 7 || topRight == 7 || bottomLeft == 7 || bottomRight == 7))
    {
      return false;
    }

    // check for unit collision
    Unit[] units = GameScreen.objects;
    // get collision area in world coords
    int minDiffX = (radiusX << 1) * 8 / 10;
    // Units block when they are closer than 80% of this unit's full size on both axes; radiusX 5
    // gives (10 * 8) / 10 = 8 pixels.
    int minDiffY = (radiusY << 1) * 8 / 10;
    int count = units.length;
    for (int i = 0; i < count; i++)
    {
      // The unit itself and dead units (state 5) never block.
      if (this == units[i] || units[i].state == 5)
      {
        continue;
      }
      int diffX = Math.abs((units[i].posX >> 16) - targetX);
      int diffY = Math.abs((units[i].posY >> 16) - targetY);
      if (diffX < minDiffX && diffY < minDiffY)
      {
        return false;
      }
    }
    return true;
  }


  /**
   * Length of a fixed-point vector, built from FixedMath's square root of the summed fixed-point
   * squares.
   */
  static final int distance(int deltaX, int deltaY)
  {
    return FixedMath.sqrt(FixedMath.mul(deltaX, deltaX)
            + FixedMath.mul(deltaY, deltaY));
  }


  /**
   * Takes a vector, not a position. It drops 8 fractional bits, finds the first-quadrant angle,
   * then places it by the signs of x and y using the constant offsets below.
   */
  static int angleBetween(int posX, int posY)
  {
    int dx = posX >> 8;
    int dy = posY >> 8;
    int absX = Math.abs(dx);
    int absY = Math.abs(dy);
    int result = 0;
    int dist = distance(absX, absY);
    // asin is used when y is the smaller side and acos otherwise, so the ratio passed in stays at
    // or below about 0.707.
    if (absY < absX)
    {
      result = FixedMath.asin(FixedMath.div(absY, dist));
    }
    else
    {
      result = FixedMath.acos(FixedMath.div(absX, dist));
    }
    if (dx < 0)
    {
      if (dy < 0)
      {
        result += 205887;
      }
      else
      {
        result = 205887 - result;
      }
    }
    else
    {
      if (dy < 0)
      {
        result = 411774 - result;
      }
    }
    return result;
  }


  /**
   * Returns the fixed-point angle for each of the eight directions; any other value gives 0.
   */
  static int directionToAngle(int direction)
  {
    int angle = 0;
    // angle will be in FP
    switch (direction)
    {
      case 0:
        angle = 308829;
      break;

      case 1:
        angle = 102943;
      break;

      case 2:
        angle = 205887;
      break;

      case 3:
        angle = 0;
      break;

      case 4:
        angle = 360300;
      break;

      case 5:
        angle = 154414;
      break;

      case 6:
        angle = 257358;
      break;

      case 7:
        angle = 51471;
      break;

    }
    return angle;
  }


  final void updateAngle()
  {
    angle = directionToAngle(direction);
  }


  /**
   * Splits the angle into segments of width 25735 and maps the integer segment to a direction,
   * with segments 0, 15 and 16 all giving 3. Example: 102943 from directionToAngle(1) divides to
   * just over 4, so segment 4 gives direction 1 again. Other segment values keep the current
   * direction.
   */
  final void updateDirection()
  {
    int segment = FixedMath.div(angle, 25735) >> 16;
    int i = direction;
    switch (segment)
    {
      case 0:
        i = 3;
      break;

      case 1:
      case 2:
        i = 7;
      break;

      case 3:
      case 4:
        i = 1;
      break;

      case 5:
      case 6:
        i = 5;
      break;

      case 7:
      case 8:
        i = 2;
      break;

      case 9:
      case 10:
        i = 6;
      break;

      case 11:
      case 12:
        i = 0;
      break;

      case 13:
      case 14:
        i = 4;
      break;

      case 15:
        i = 3;
      break;

      case 16:
        i = 3;
      break;

    }
    direction = (byte) i;
  }


  /**
   * Draws the frame stored between sourceY[tileId] and sourceY[tileId + 1] of a vertically stacked
   * image, turned by dir, with the pivot (offX, offY) moved to match the rotation.
   */
  static void drawTile(Graphics g, Image img, int drawX, int drawY,
          short[] sourceY, int tileId, int dir, int offX, int offY)
  {
    int w = img.getWidth();
    int h = sourceY[tileId + 1] - sourceY[tileId];
    int originY = sourceY[tileId];

    switch (dir)
    {
      case 0:
        int _drawX = drawX - offX;
        int _drawY = drawY - offY;
        g.setClip(_drawX, _drawY, w, h);
        g.clipRect(0, 0, 176, 220);
        // The whole image is drawn shifted up by originY, and the clip set above keeps only the
        // one frame visible.
        g.drawImage(img, _drawX, _drawY - originY, Graphics.TOP
                | Graphics.LEFT);
      break;

      case 1:
        // A half turn mirrors the pivot, so it sits at (w - offX, h - offY) from the frame's
        // top-left.
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT180, drawX
                - (w - offX), drawY - (h - offY), Graphics.TOP
                | Graphics.LEFT);
      break;

      case 2:
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT270, drawX
                - offY, drawY - (w - offX), Graphics.TOP | Graphics.LEFT);
      break;

      case 3:
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT90, drawX
                - (h - offY), drawY - offX, Graphics.TOP | Graphics.LEFT);
      break;

      case 4:
        _drawX = drawX - offX;
        _drawY = drawY - offY;
        g.setClip(_drawX, _drawY, w, h);
        g.clipRect(0, 0, 176, 220);
        g.drawImage(img, _drawX, _drawY - originY, Graphics.TOP
                | Graphics.LEFT);
      break;

      case 5:
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT180, drawX
                - (w - offX), drawY - (h - offY), Graphics.TOP
                | Graphics.LEFT);
      break;

      case 6:
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT270, drawX
                - offY, drawY - (w - offX), Graphics.TOP | Graphics.LEFT);
      break;

      case 7:
        g.drawRegion(img, 0, originY, w, h, Sprite.TRANS_ROT90, drawX
                - (h - offY), drawY - offX, Graphics.TOP | Graphics.LEFT);
      break;

    }
  }

  // dying


  final void updateDying(int deltaTime)
  {
    // When the timer reaches 0, die is called; callers are expected to invoke this only while
    // state is 4.
    stateTimer -= deltaTime;
    if (stateTimer <= 0)
    {
      die();
    }
  }


  /**
   * Starts the dying stage with an 8000 countdown.
   */
  final void kill()
  {
    setDying(8000);
  }


  final void setDying(int deathDelay)
  {
    // A unit already in state 4 is left alone, so its timer and score are not applied twice.
    if (state == 4)
    {
      return;
    }
    healthPercent = 0;
    stateTimer = deathDelay;
    state = 4;

    if (direction >= 4)
    {
      direction -= 4;
    }
    updateAngle();

    setAnimation(3);

    // Score comes from scoreTable by team and difficulty, and levelCounts is indexed by team - 1,
    // so only teams 1 and up count.
    if (team > 0)
    {
      GameScreen.levelScore += scoreTable[team][GameScreen.difficulty];
      GameScreen.updateScoreText();
      GameScreen.levelCounts[team - 1]++;
    }
  }


  final void die()
  {
    // The next stateTimer value comes from riseDelays for the current difficulty.
    stateTimer = riseDelays[GameScreen.difficulty];
    healthPercent = 0;
    velocityY = 0;
    velocityX = 0;
    // Java's remainder keeps the sign, so each offset ranges from -11 to 11 pixels in 16.16 form.
    int offX = (MainCanvas.random.nextInt() % 12) << 16;
    int offY = (MainCanvas.random.nextInt() % 12) << 16;
    int spawnOffX = FixedMath.cos(angle) * 12 + offX;
    int spawnOffY = FixedMath.sin(angle) * 12 + offY;
    // spawn an effect in front of the unit
    Projectile.spawnTrail(posX + spawnOffX, posY + spawnOffY, 4, direction);

    if (direction >= 4)
    {
      direction -= 4;
    }
    updateAngle();

    state = 5;
    setAnimation(4);
  }


  final void hitBy(Bomb bomb)
  {
    // A bomb whose path to this unit is blocked by tile type 0 does nothing.
    if (hasClearPath(bomb.posX, bomb.posY) == false)
    {
      return;
    }
    healthPercent = 0;
    setDying(1000);
    // Subtraction binds tighter than the shift, so these are pixel differences.
    int diffX = this.posX - bomb.posX >> 16;
    int diffY = this.posY - bomb.posY >> 16;
    int dist = FixedMath.sqrt(((diffX * diffX) + (diffY * diffY)) << 16);
    // The unit vector pointing away from the bomb, scaled by 786 in fixed point.
    int deltaX = FixedMath.mul(FixedMath.div(diffX << 16, dist), 786);
    int deltaY = FixedMath.mul(FixedMath.div(diffY << 16, dist), 786);

    // The remainder of a signed random int gives -2 to 2.
    int force = MainCanvas.random.nextInt() % 3;

    Projectile.spawn(this.posX + (deltaX << 10) + (deltaY << 8) * force,
            this.posY + (deltaY << 10) + (deltaX << 8) * force, deltaX << 1,
            deltaY << 1, 2, direction, 0);
    if (team == 0)
    {
      SoundManager.play(6);
    }
  }


  /**
   * Walks from this unit toward (x, y), testing a tile about every 12 pixels along the longer
   * axis; the unit's own spot is tested and the target's is not.
   */
  final boolean hasClearPath(int x, int y)
  {
    int dx = x - posX;
    int dy = y - posY;
    int steps = 0;
    if (Math.abs(dx) > Math.abs(dy))
    {
      // Example: dx of 60 pixels is 3932160; doubled and divided by 24 gives 327680, and shifting
      // by 16 gives 5 steps.
      steps = Math.abs((dx << 1) / 24 >> 16);
    }
    else
    {
      steps = Math.abs((dy << 1) / 24 >> 16);
    }
    // Points closer than about 12 pixels are never blocked.
    if (steps == 0)
    {
      return true;
    }
    int stepX = dx / steps;
    int stepY = dy / steps;
    int curX = posX;
    int curY = posY;
    for (int i = 0; i < steps; i++)
    {
      // tile type 0 blocks the path
      if (0 == Camera.getTileAtPixel(curX >> 16, curY >> 16, 1))
      {
        return false;
      }
      curX += stepX;
      curY += stepY;
    }
    return true;
  }
}
