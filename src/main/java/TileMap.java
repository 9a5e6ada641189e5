/*
 * Keeps a 32 by 24 tile map made of two 768-byte layers, along with its tile and sprite images and
 * a camera, all in static state shared with the one instance. setLevel or load must run before the
 * map is read or drawn. Each picks the level, loads images through loadImages, fills the tiles
 * buffer and resets the camera; save writes the same layout that load reads. spawnObjects turns
 * unit markers on layer 1 into Player and Enemy objects. updateCamera follows Player.player, and
 * render draws layer 0 from a clipped tile sheet, then layer 1's sprites on top. Every tile byte
 * holds its value plus one, so a stored 0 reads back as -1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements GameConstants {
    /** Camera position in world pixels */
    public static int cameraX = 0, cameraY = 0;
    /** Top of the map viewport on screen (font line height + 1) */
    public static final int tileSize = BitmapFont.lineHeightOf(1) + 1;
    /** Visible viewport height */
    public static final int viewHeight = 160 - TileMap.tileSize - 16;
    /** Map data: two 768-byte layers, each value stored as value + 1 */
    private static byte[] tiles = null;
    /** Tile sheets, one per layer */
    public static Image[] tileImages = new Image[1];
    /** Reference to instance */
    public static TileMap instance;
    /**
     * -1 until setLevel or load runs; loadImages picks the tile sheet from it.
     */
    int currentLevel = -1;
    /** Tile sprites (8 images) */
    public static Image[] tileSprites = new Image[8];
    /** Object sprites (6 images) */
    public static Image[] objectSprites = new Image[6];
    /** Extra horizontal camera offset, cleared by updateCamera */
    public static int scrollOffsetX = 0;
    /** Extra vertical camera offset, cleared by updateCamera */
    public static int scrollOffsetY = 0;

    /**
     * Registers itself as TileMap.instance; a later construction replaces it.
     */
    TileMap() {
        TileMap.instance = this;
    }

    /**
     * The sprite caches load only while their first slot is null, so they survive level changes
     * until reset clears them; the tile sheet is always dropped and reloaded. Each slice starts
     * where the previous one ends, for example 3040 + 234 = 3274.
     */
    private void loadImages() {
        if (TileMap.tileSprites[0] == null) {
            TileMap.tileSprites[0] = Assets.loadImage(3040, 234, 2);
            TileMap.tileSprites[1] = Assets.loadImage(3274, 317, 2);
            TileMap.tileSprites[2] = Assets.loadImage(3591, 219, 2);
            TileMap.tileSprites[3] = Assets.loadImage(3810, 143, 2);
            TileMap.tileSprites[4] = Assets.loadImage(3953, 230, 2);
            TileMap.tileSprites[5] = Assets.loadImage(4183, 233, 2);
            TileMap.tileSprites[6] = Assets.loadImage(4416, 249, 2);
            TileMap.tileSprites[7] = Assets.loadImage(4665, 238, 2);
        }
        if (TileMap.objectSprites[0] == null) {
            TileMap.objectSprites[0] = Assets.loadImage(6400, 249, 2);
            TileMap.objectSprites[1] = Assets.loadImage(6649, 256, 2);
            TileMap.objectSprites[2] = Assets.loadImage(6905, 205, 2);
            TileMap.objectSprites[3] = Assets.loadImage(7110, 182, 2);
            TileMap.objectSprites[4] = Assets.loadImage(7292, 221, 2);
            TileMap.objectSprites[5] = Assets.loadImage(7513, 210, 2);
        }
        // Cleared first, so a level with no case below leaves the sheet null instead of keeping
        // the previous one.
        TileMap.tileImages[0] = null;
        // Several levels share a sheet: 0 and 1, 3 and 5, 6 to 8, and 9 to 11.
        switch (currentLevel) {
            case 0:
                TileMap.tileImages[0] = Assets.loadImage(0, 4678, 4);
                return;
            case 1:
                TileMap.tileImages[0] = Assets.loadImage(0, 4678, 4);
                return;
            case 2:
                TileMap.tileImages[0] = Assets.loadImage(4678, 4244, 4);
                return;
            case 3:
                TileMap.tileImages[0] = Assets.loadImage(8922, 3548, 4);
                return;
            case 4:
                TileMap.tileImages[0] = Assets.loadImage(12470, 3666, 4);
                return;
            case 5:
                TileMap.tileImages[0] = Assets.loadImage(8922, 3548, 4);
                return;
            case 6:
                TileMap.tileImages[0] = Assets.loadImage(16136, 3044, 4);
                return;
            case 7:
                TileMap.tileImages[0] = Assets.loadImage(16136, 3044, 4);
                return;
            case 8:
                TileMap.tileImages[0] = Assets.loadImage(16136, 3044, 4);
                return;
            case 9:
                TileMap.tileImages[0] = Assets.loadImage(19180, 3281, 4);
                return;
            case 10:
                TileMap.tileImages[0] = Assets.loadImage(19180, 3281, 4);
                return;
            case 11:
                TileMap.tileImages[0] = Assets.loadImage(19180, 3281, 4);
                return;
            case 12:
                TileMap.tileImages[0] = Assets.loadImage(22461, 1024, 4);
                break;
            default:
                break;
        }
    }

    /**
     * The tiles buffer is allocated once and reused, and Assets.readInto is given the name "level"
     * plus the number. clampCamera(0, 0) leaves the camera at 0, 0, because both centred values
     * are negative and clamp up to 0.
     */
    final void setLevel(int levelNum) {
        if (currentLevel != levelNum && tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                tileImages[i] = null;
            }
        }
        currentLevel = levelNum;
        loadImages();
        if (tiles == null) {
            tiles = new byte[1536];
        }
        Assets.readInto(tiles, "level" + levelNum, 0);
        clampCamera(0, 0);
    }

    /**
     * Reads the format that save writes: the level as an int, then exactly 1536 tile bytes.
     * currentLevel must be set before loadImages so the matching sheet loads.
     */
    final void load(DataInputStream inputStream) throws IOException {
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                tileImages[i] = null;
            }
        }
        currentLevel = inputStream.readInt();
        loadImages();
        if (tiles == null) {
            tiles = new byte[1536];
        }
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = inputStream.readByte();
        }
        clampCamera(0, 0);
    }

    /**
     * Needs tiles allocated by setLevel or load, since reset sets it to null. Markers already
     * removed by spawnObjects are written as empty cells.
     */
    final void save(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(currentLevel);
        for (int i = 0; i < tiles.length; i++) {
            outputStream.writeByte(tiles[i]);
        }
    }

    /**
     * Drops the map and every cached image. Because the sprite slots are null again, the next
     * setLevel or load reallocates tiles and reloads the sprites.
     */
    static void reset() {
        tiles = null;
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = null;
        }
        for (int i = 0; i < tileSprites.length; i++) {
            tileSprites[i] = null;
        }
        for (int i = 0; i < objectSprites.length; i++) {
            objectSprites[i] = null;
        }
    }

    /** Turns unit markers on layer 1 into units (player first) and clears them from the map */
    static Unit[] spawnObjects() {
        int count = 0;
        // Slot 0 is kept for the player and slots 1 to 50 for enemies, so at most 50 enemy markers
        // fit.
        Unit[] units = new Unit[51];
        for (int i = 768; i < 1536; ++i) {
            // Only stored bytes 17 to 64 pass, which are tile values 16 to 63; bytes above 127 are
            // negative in Java and fail the first test.
            if (tiles[i] <= 16 || tiles[i] - 1 >= 64) {
                continue;
            }
            // Without launchedFromJar no unit is built, but the marker is still cleared below.
            if (GMidlet.launchedFromJar) {
                int tileX = (i - 768) % 32;
                int tileY = (i - 768) / 32;
                // Tile centre, shifted left 16 as updateCamera's >> 16 undoes; shifts bind looser
                // than +, so column 3 gives ((3 << 4) + 8) << 16, which is 56 pixels.
                int worldX = (tileX << 4) + 8 << 16;
                int worldY = (tileY << 4) + 8 << 16;
                // The value minus 16 splits into eight types per category: stored byte 27 is value
                // 26, offset 10, giving category 1 and type 2. Category 0 is the player.
                byte category = (byte) ((tiles[i] - 1 - 16) / 8);
                byte typeIndex = (byte) ((tiles[i] - 1 - 16) % 8);
                if (category == 0) {
                    // A later player marker replaces an earlier one.
                    units[0] = new Player(worldX, worldY, typeIndex);
                } else {
                    units[1 + count++] = new Enemy(worldX, worldY, category, typeIndex);
                }
            }
            // Cleared so that a second call finds no marker here.
            tiles[i] = 0;
        }
        // Length is the enemy count plus one; result[0] stays null if no player marker was found.
        Unit[] result = new Unit[count + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = units[i];
            units[i] = null;
        }
        return result;
    }

    /**
     * Takes tile coordinates. Out of range returns -1, the same value as an empty cell. Column 5,
     * row 2, layer 1 is byte 768 + 64 + 5 = 837.
     */
    public static byte getTile(int col, int row, int layer) {
        if (col >= 0 && col < 32 && row >= 0 && row < 24) {
            return (byte) (tiles[768 * layer + (row << 5) + col] - 1);
        }
        return -1;
    }

    /**
     * Out-of-range writes are ignored; storing value plus one means -1 writes an empty cell, byte
     * 0.
     */
    public static void setTileAt(int col, int row, int layer, byte value) {
        if (col >= 0 && col < 32 && row >= 0 && row < 24) {
            tiles[768 * layer + (row << 5) + col] = (byte) (value + 1);
        }
    }

    /**
     * Takes pixel coordinates at 16 pixels per tile. The arithmetic shift maps x = -5 to column
     * -1, which is rejected, where division would have given column 0.
     */
    public static byte getTileAt(final int x, final int y, final int layer) {
        final int col = x >> 4;
        final int row = y >> 4;
        if (col >= 0 && col < 32 && row >= 0 && row < 24) {
            return (byte) (tiles[768 * layer + (row << 5) + col] - 1);
        }
        return -1;
    }

    /**
     * Pixel-coordinate form of setTileAt; here value comes before layer.
     */
    public static void setTile(final int x, final int y, final byte value, final int layer) {
        final int col = x >> 4;
        final int row = y >> 4;
        if (col < 0 || col >= 32 || row < 0 || row >= 24) {
            return;
        }
        tiles[768 * layer + (row << 5) + col] = (byte) (value + 1);
    }

    /**
     * Puts the given world point 64 pixels from the left and 80 from the top, then clamps to the
     * 512 by 384 pixel map. cameraX stops at 512 - 128 = 384 for the 128-pixel screen width, and
     * cameraY at 384 minus viewHeight. Example: worldX 500 gives 436, which clamps to 384.
     */
    private static void clampCamera(int worldX, int worldY) {
        cameraX = worldX - 64;
        cameraY = worldY - 80;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraX > 384) {
            cameraX = 384;
        }
        if (cameraY > 384 - TileMap.viewHeight) {
            cameraY = 384 - TileMap.viewHeight;
        }
    }

    /**
     * Relies on cameraX and cameraY staying in the ranges clampCamera sets, because column indexes
     * are not bounds-checked. The first pass draws layer 0, the second draws layer 1's sprites
     * over it.
     */
    public static void render(Graphics g) {
        int tileCol = cameraX >> 4;
        int tileRow = cameraY >> 4;
        int subPixelX = cameraX & 0xF;
        int subPixelY = cameraY & 0xF;
        // Rows begin below a top band tileSize pixels high. Example: cameraY 21 gives row 1 with
        // offset 5, so the first row starts 5 pixels up and the clip trims it.
        int screenY = TileMap.tileSize - subPixelY;
        int currentRow = tileRow;
        while (screenY < TileMap.viewHeight + TileMap.tileSize) {
            int screenX = 0 - subPixelX;
            int currentCol = currentRow * 32 + tileCol;
            // Clips to this 16-pixel row and then to the viewport. The sheet is a vertical strip
            // of 16-pixel tiles, so drawing the whole sheet shifted up by tileIndex × 16 shows one
            // tile; anchor 20 is TOP | LEFT.
            g.setClip(0, screenY, 128, 16);
            g.clipRect(0, TileMap.tileSize, 128, TileMap.viewHeight);
            while (screenX < 128) {
                // This pass draws only layer 0, the one slot of tileImages.
                for (int layer = 0; layer < 1; layer++) {
                    int tileIndex;
                    if ((tileIndex = tiles[currentCol + layer * 768] - 1) >= 0) {
                        g.drawImage(TileMap.tileImages[layer], screenX, screenY - (tileIndex << 4), 20);
                    }
                }
                screenX += 16;
                currentCol++;
            }
            screenY += 16;
            currentRow++;
        }
        // Full-screen clip for the second pass, so sprites are not confined to the viewport.
        g.setClip(0, 0, 128, 160);
        screenY = TileMap.tileSize - subPixelY;
        currentRow = tileRow;
        while (screenY < TileMap.viewHeight + TileMap.tileSize) {
            int currentCol = currentRow * 32 + tileCol;
            int screenX = 0 - subPixelX;
            while (screenX < 128) {
                int tileIndex;
                // Values 8 to 15 pick tileSprites[value - 8], and values 64 to 87 pick one of six
                // objectSprites plus a rotation. Everything else, including markers 16 to 63, is
                // not drawn. Anchor 3 centres each sprite on its tile.
                if ((tileIndex = tiles[currentCol + 768] - 1) >= 8) {
                    if (tileIndex <= 15) {
                        g.drawImage(TileMap.tileSprites[tileIndex - 8], screenX + 8, screenY + 8, 3);
                    } else if (tileIndex >= 64 && tileIndex <= 87) {
                        // Example: value 70 gives set 1 with rotation 2.
                        int spriteSet = (tileIndex - 64) / 4;
                        int rotation;
                        // Transforms are the MIDP Sprite constants: 5 is TRANS_ROT90, 3 is
                        // TRANS_ROT180 and 6 is TRANS_ROT270.
                        switch (rotation = (tileIndex - 64) % 4) {
                            case 0:
                                g.drawImage(TileMap.objectSprites[spriteSet], screenX + 8, screenY + 8, 3);
                                break;
                            case 1:
                                g.drawRegion(TileMap.objectSprites[spriteSet], 0, 0, TileMap.objectSprites[spriteSet].getWidth(), TileMap.objectSprites[spriteSet].getHeight(), 5, screenX + 8, screenY + 8, 3);
                                break;
                            case 2:
                                g.drawRegion(TileMap.objectSprites[spriteSet], 0, 0, TileMap.objectSprites[spriteSet].getWidth(), TileMap.objectSprites[spriteSet].getHeight(), 3, screenX + 8, screenY + 8, 3);
                                break;
                            case 3:
                                g.drawRegion(TileMap.objectSprites[spriteSet], 0, 0, TileMap.objectSprites[spriteSet].getWidth(), TileMap.objectSprites[spriteSet].getHeight(), 6, screenX + 8, screenY + 8, 3);
                                break;
                            default:
                                break;
                        }
                    }
                }
                screenX += 16;
                currentCol++;
            }
            screenY += 16;
            currentRow++;
        }
    }

    /**
     * Centres on the player by converting its position to pixels with >> 16, plus any pending
     * scroll offset. The offsets are zeroed afterwards, so each assignment lasts for one call.
     */
    final void updateCamera() {
        clampCamera((((Unit) Player.player).posX >> 16) + scrollOffsetX, (Player.player.posY >> 16) + scrollOffsetY);
        scrollOffsetX = 0;
        scrollOffsetY = 0;
    }
}
