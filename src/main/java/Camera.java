/*
 * Keeps a 32 by 24 grid of 24-pixel cells in two 768-byte layers and scrolls a 176 by 220 screen
 * over it. Each cell byte stores its tile plus one, so 0 means empty and reads back as -1.
 * loadLevel or readState must fill the grid before createActors, paint or writeState run.
 * createActors turns the actor codes in layer 1 into units and clears those codes. paint then
 * draws layer 0 from a per-level strip image and the layer 1 sprites over it, using the shared
 * static scroll position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Camera implements Constants {
	//-- Top-left of the visible area in world pixels
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * Height of a line of font 1 plus one pixel; viewHeight leaves this band at the top and 24
     * pixels at the bottom of the 220-pixel screen.
     */
    public static final int topMargin = BitmapFont.lineHeightOf(1) + 1;
    public static final int viewHeight = 220 - topMargin - 24;
	/**
	 * 1536 bytes hold two layers of 768 cells. The buffer stays null until loadLevel or readState
	 * allocates it, and reset clears it.
	 */
	private static byte[] tileData = null;
	public static Image[] tileImages = new Image[1];
	public static Camera instance;
	/**
	 * Starts at -1, so the first loadLevel always counts as a change of level.
	 */
	int levelIndex = -1;
	public static Image[] tileSprites = new Image[8];
	public static Image[] objectSprites = new Image[6];
	//-- Offset added to the player position on the next recentre
	public static int pendingDx = 0;
	public static int pendingDy = 0;
	
	/**
	 * Stores itself in the static field, so instance refers to the most recently constructed
	 * Camera.
	 */
	Camera() {
		instance = this;
	}
	
	/**
	 * The sprite arrays load once and survive level changes until reset; only slot 0 is checked to
	 * decide this. The strip in tileImages[0] depends on the level, and several levels share one,
	 * such as 6, 7 and 8.
	 */
	private void loadLevelImages(){
		if(tileSprites[0] == null){
				tileSprites[0] = MainCanvas.loadImage(3798, 328, 2);
				tileSprites[1] = MainCanvas.loadImage(4126, 432, 2);
				tileSprites[2] = MainCanvas.loadImage(4558, 314, 2);
				tileSprites[3] = MainCanvas.loadImage(4872, 217, 2);

				tileSprites[4] = MainCanvas.loadImage(5089, 263, 2);
				tileSprites[5] = MainCanvas.loadImage(5352, 269, 2);
				tileSprites[6] = MainCanvas.loadImage(5621, 364, 2);
				tileSprites[7] = MainCanvas.loadImage(5985, 488, 2);
		}
		if(objectSprites[0] == null){
				objectSprites[0] = MainCanvas.loadImage(8894, 305, 2);
				objectSprites[1] = MainCanvas.loadImage(9199, 290, 2);
				objectSprites[2] = MainCanvas.loadImage(9489, 250, 2);
				objectSprites[3] = MainCanvas.loadImage(9739, 222, 2);
				objectSprites[4] = MainCanvas.loadImage(9961, 242, 2);
				objectSprites[5] = MainCanvas.loadImage(10203, 239, 2);
		}
		// Cleared first, so an id outside 0 to 12 leaves no strip from an earlier level.
		tileImages[0] = null;
		
		switch(levelIndex){
			case	0:
				tileImages[0] = MainCanvas.loadImage(0, 7447, 4);
			break;	
			
			case	1:
				tileImages[0] = MainCanvas.loadImage(0, 7447, 4);
			break;	
			
			case	2:
				tileImages[0] = MainCanvas.loadImage(7447, 8101, 4);
			break;	
			
			case	3:
				tileImages[0] = MainCanvas.loadImage(15548, 6871, 4);
			break;	
			
			case	4:
				tileImages[0] = MainCanvas.loadImage(22419, 6771, 4);
			break;	
			
			case	5:
				tileImages[0] = MainCanvas.loadImage(15548, 6871, 4);
			break;	
			
			case	6:
				tileImages[0] = MainCanvas.loadImage(29190, 4737, 4);
			break;	
			
			case	7:
				tileImages[0] = MainCanvas.loadImage(29190, 4737, 4);
			break;	
			
			case	8:
				tileImages[0] = MainCanvas.loadImage(29190, 4737, 4);
			break;	
			
			case	9:
				tileImages[0] = MainCanvas.loadImage(33927, 3923, 4);
			break;	
			
			case	10:
				tileImages[0] = MainCanvas.loadImage(33927, 3923, 4);
			break;	
			
			case	11:
				tileImages[0] = MainCanvas.loadImage(33927, 3923, 4);
			break;	
			
			case	12:
				tileImages[0] = MainCanvas.loadImage(37850, 1576, 4);
				break;
		}
	}
	
	final void loadLevel(int id) {
        if( levelIndex != id && tileImages != null ){
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = null;
			}
        }
        
		levelIndex = id;
		loadLevelImages();
		
		if (tileData == null) {
			tileData = new byte[1536];
		}
		
		// Reuses the existing buffer and fills it from the resource named "level" followed by the
		// id.
		MainCanvas.readResource(tileData,"level" + id ,0);
        // Gives scrollX = -88 and scrollY = -110, both clamped to 0, so a level opens at its
        // top-left corner.
        clampScroll(0, 0);
	}
	
	final void readState(DataInputStream stream) throws IOException {
        if( tileImages != null ){
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = null;
			}
        }
		// Must read in the order writeState writes: one int level index, then all 1536 grid bytes.
		levelIndex = stream.readInt();
		loadLevelImages();

		if (tileData == null) {
			tileData = new byte[1536];
		}
		
		for (int i = 0; i < tileData.length; i++) {
			tileData[i] = stream.readByte();
		}
        clampScroll(0, 0);
	}
	
	/**
	 * Needs tileData to be allocated, so loadLevel or readState must have run first.
	 */
	final void writeState(DataOutputStream stream) throws IOException {
		stream.writeInt(levelIndex);
		for (int i = 0; i < tileData.length; i++) {
			stream.writeByte(tileData[i]);
		}
	}
	
	/**
	 * Drops every cached image and the grid, so the next load reloads sprites as well as the
	 * strip.
	 */
	static void reset() {
		tileData = null;
		for (int i = 0; i < tileImages.length; i++) {
			tileImages[i] = null;
		}
        
        for( int i = 0; i < tileSprites.length; i++ ){
			tileSprites[i] = null;
        }
        for( int i = 0; i < objectSprites.length; i++ ){
			objectSprites[i] = null;
        }
	}
	
	static Unit[] createActors() {
		int count = 0;
		Unit[] temp = new Unit[51];
        
		for (int i = 768; i < 1536; i++) {
			// Stored values up to 16 (tiles -1 to 15) are scenery and are left in place.
			if (tileData[i] <= 16) {
				continue;
			}
			// Stored values 17 to 64 are actor codes. Larger values (tile 64 and up) are objects
			// and stay for paint.
			if( ( tileData[i] - 1) < 64 ){
				if (GMidlet.valid) {
					// Cell centre in 16.16 fixed point. For example, i = 768 + 33 is column 1, row
					// 1, so x = y = 36 << 16.
					int x = (((i - 768) % 32) * 24 + 12) << 16;
					int y = (((i - 768) / 32) * 24 + 12) << 16;
					// The code is the stored value minus 17. For example, stored 27 gives 10,
					// which makes cast 1 and direction 2, so an Enemy is created.
					byte cast = (byte) ( (tileData[i] - 1 - 16) / 8 );
					byte direction = (byte) ((tileData[i] - 1 - 16) % 8);
                    
					if (cast == 0) {
						// Slot 0 is reserved for the cast-0 unit, and a later one overwrites an
						// earlier one; other units fill from slot 1.
						temp[0] = new World(x, y, direction);
					} else {
						temp[++count] = new Enemy(x, y, cast, direction);
					}
				}
				// Cleared even when GMidlet.valid is false, so each code is consumed once.
				tileData[i] = 0;
			}
		}

		// Trimmed to count + 1. Slot 0 stays null if the grid held no cast-0 code.
		Unit[] units = new Unit[count + 1];
		for (int i = 0; i < units.length; i++) {
			units[i] = temp[i];
			temp[i] = null;
		}
		return units;
	}
	
	public static byte getTile(final int x, final int y, final int id) {
		if (x < 0 || x >= 32 || y < 0 || y >= 24) {
			return -1;
		}
		// Layer id 0 or 1 selects a 768-byte half. Both an empty cell and an out-of-grid
		// coordinate give -1.
		return (byte) (tileData[y * 32 + x + 768 * id] - 1);
	}
	
	public static void setTile(final int x, final int y, final int id, final byte tile) {
		if (x < 0 || x >= 32 || y < 0 || y >= 24) {
			return;
		}
		tileData[y * 32 + x + 768 * id] = (byte) (tile + 1);
	}
	
	public static byte getTileAtPixel(final int x, final int y, final int id) {
		int x2 = x / 24;
		int y2 = y / 24;
		if (x < 0 || x2 >= 32 || y < 0 || y2 >= 24) {
			return -1;
		}
		return (byte) ( tileData[y2 * 32 + x2 + 768 * id] - 1 );
	}
	
	/**
	 * Takes tile before id, the reverse of setTile.
	 */
	public static void setTileAtPixel(final int x, final int y, final byte tile, final int id) {
		int x2 = x / 24;
		int y2 = y / 24;
		if (x < 0 || x2 >= 32 || y < 0 || y2 >= 24) {
			return;
		}
		tileData[y2 * 32 + x2 + 768 * id] = (byte) (tile + 1);
	}
	
	private static void clampScroll(int x, int y) {
		// Centres (x, y) on a 176 by 220 screen by subtracting half of each.
		scrollX = x - 88;
		scrollY = y - 110;
        
		if (scrollX < 0) scrollX = 0;
		if (scrollY < 0) scrollY = 0;
		// 592 is 768 - 176, the widest scroll. It also keeps paint within one row: 592 / 24 = 24
		// with offset 16, so the drawn columns are 24 to 31.
		if (scrollX > 592) scrollX = 592;
        // 576 is 24 rows of 24 pixels. For example, x = 700 gives 612, which clamps to 592.
        if (scrollY > 576 - viewHeight) scrollY = 576 - viewHeight;
	}

	public static void paint(Graphics g){
		// World render with 24px grid tiles
		int startX = scrollX / 24;
		int startY = scrollY / 24;
		int osx = scrollX % 24;
		int osy = scrollY % 24;
		
		int y2 = topMargin - osy;
		int ylen = startY;
		for(; y2 < viewHeight + topMargin; ylen++, y2 += 24) {
			int x2 = 0 - osx;
			int i = ylen * 32 + startX;
          
			// Clips to one 24-pixel row strip within the view, so only one tile of the tall strip
			// image shows.
			g.setClip(0, y2, 176, 24);
			g.clipRect(0, topMargin , 176, viewHeight);
			for (; x2 < 176; x2 += 24, i++) {
				int tile;
				// Only layer 0 is drawn in this pass.
				for (int id = 0; id < 1; id++) {
					if ((tile = tileData[i + 768 * id] - 1) >= 0) {
						// (tile << 4) + (tile << 3) is 24 × tile. Tile 3, for example, shifts the
						// image up 72 pixels so its rows fall inside the clip.
						g.drawImage(tileImages[id], x2, y2 - ( (tile << 4) + (tile << 3) ) , Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		// The sprite pass uses the full-screen clip, so sprites near an edge can reach into the
		// top and bottom bands.
		g.setClip(0,0,176,220);
		int y2Obj = topMargin - osy;
		int ylenObj = startY;

		for(; y2Obj < viewHeight + topMargin; ylenObj++, y2Obj += 24) {
		
			int i = ylenObj * 32 + startX;
			int x2 = 0 - osx;
			for (; x2 < 176; x2 += 24, i++) {
				int tile;
				
				// Layer 1 tiles 0 to 7 and 16 to 63 are not drawn.
				if ((tile = tileData[i + 768 ] - 1) > 7 ) {
					if( tile <= 15 ){
					g.drawImage(tileSprites[tile - 8 ], x2 + 12, y2Obj + 12 , Graphics.HCENTER | Graphics.VCENTER  );
					}else if( tile >= 64 && tile <= 64 + 23  ){
						// Four consecutive codes share one sprite, and the remainder picks the
						// quarter turn. For example, tile 70 uses sprite 1 with remainder 2, a
						// 180-degree turn.
						int objIdx = ( tile - 64 ) / 4; 
						switch( (tile - 64 ) % 4  ){
							case 0:
								g.drawImage(objectSprites[objIdx], x2 + 12, y2Obj + 12, Graphics.HCENTER | Graphics.VCENTER  );
							break;
							case 1:
								g.drawRegion(objectSprites[objIdx], 0, 0, objectSprites[objIdx].getWidth(), objectSprites[objIdx].getHeight(), Sprite.TRANS_ROT90, x2 + 12, y2Obj + 12, Graphics.HCENTER | Graphics.VCENTER  );
							break;
							case 2:
								g.drawRegion(objectSprites[objIdx], 0, 0, objectSprites[objIdx].getWidth(), objectSprites[objIdx].getHeight(), Sprite.TRANS_ROT180, x2 + 12, y2Obj + 12, Graphics.HCENTER | Graphics.VCENTER  );
							break;
							case 3:
								g.drawRegion(objectSprites[objIdx], 0, 0, objectSprites[objIdx].getWidth(), objectSprites[objIdx].getHeight(), Sprite.TRANS_ROT270, x2 + 12, y2Obj + 12, Graphics.HCENTER | Graphics.VCENTER  );
							break;
						}
					}
				}
			}
		}
	}
    
	//-- Recentre the view on the player plus the pending offset, then clear the offset.
	final void applyPendingScroll() {
		// posX and posY are 16.16 fixed point, matching the << 16 in createActors, so they are
		// shifted down to pixels before the offset is added.
		clampScroll(
			(World.player.posX >> 16) + pendingDx,
			(World.player.posY >> 16) + pendingDy
		);
		// Cleared so each pending offset affects a single recentre.
		pendingDx = 0;
		pendingDy = 0;
	}
}
