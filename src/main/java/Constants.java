/**
 * Shared read-only tables that any implementing class, such as Camera, reads without
 * qualification. They hold eight-direction movement offsets, several three-column rows indexed 0
 * to 2, and groups of per-item tables, one for each team 0 to 5, named by the Unit field they fill
 * and the team. Within each group the runs of tileImage and the spans of sourceOffsets count the
 * same items. The frameIndices hold indices below that item count. Keep these counts in step when
 * adding or removing an entry.
 */
public interface Constants {
	//-- Diagonal step: 786 scaled by sin(pi/4) in fixed point
    public static final int diagonalStep = FixedMath.mul(786, FixedMath.sin(0xC90F));
	//-- Eight-direction step offsets (four axial, four diagonal)
    public static final int[] dirX = { 0, 0, -786, 786, diagonalStep, -diagonalStep, -diagonalStep, diagonalStep };
    /**
     * Paired with dirX by index. Entries 0 to 3 move along one axis by 786, and
     * entries 4 to 7 move along both axes by diagonalStep. For example, index 4 is (+diagonalStep,
     * -diagonalStep) and index 5 is its opposite.
     */
    public static final int[] dirY = { -786, 786, 0, 0, -diagonalStep, diagonalStep, -diagonalStep, diagonalStep };

	/**
	 * Three entries, each half of the one before; like the other three-column rows below, a column
	 * index from 0 to 2 selects one of them.
	 */
	public static final int[] riseDelays = { 60000, 30000, 15000 };
	/**
	 * enemySpeeds and enemyDamages both have six rows of three, so the same row and column index
	 * works in either.
	 */
	public static final byte[][] enemySpeeds = { { 3, 4, 5 }, { 3, 4, 5 }, { 2, 3, 4 }, { 3, 4, 5 }, { 1, 2, 3 }, { 6, 7, 8 } };
	public static final byte[][] enemyDamages = { { 10, 20, 50 }, { 7, 10, 14 }, { 4, 8, 10 }, { 8, 12, 16 }, { 5, 7, 10 }, { 6, 9, 12 } };
	
	public static final byte shotDamages[] = { 5, 10, 15};
	
	/**
	 * Six rows of three, matching the enemySpeeds and enemyDamages tables; row 0 is all zero.
	 */
	public static final int[][] scoreTable = {
		{0,0,0},
		{40,80,120},
		{35,75,100},
		{50,100,150},
		{25,50,75},
		{35,65,90}
	};
	
	public static final int[] weaponReaches = { 24, 96, 120 };
	/**
	 * Copied from weaponReaches[0], so it is 24. Interface fields initialise in textual order, so
	 * weaponReaches must stay declared above this line.
	 */
	public static final int firstWeaponReach = weaponReaches[0];
	
	/**
	 * Reads as start/length pairs laid end to end: 0 + 2556 = 2556 and 2556 + 2521 = 5077 give the
	 * next two starts.
	 */
	public static final int[] imageSlices0 = { 0, 2556, 2556, 2521, 5077, 576 };
	
	/**
	 * Positions where each run of tileImage0 begins: the 1s start at 14 and the single 2 at 28.
	 */
	public static final byte[] baseIndex0 = { 0, 14, 28 };
	
	/**
	 * Fourteen 0s, fourteen 1s and one 2, for 29 entries in all; offsetY0 and offsetX0 have the
	 * same length, one entry per item.
	 */
	public static final byte[] tileImage0 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
	
	/**
	 * Every value is below 29, so each one indexes a team-0 item; the highest, 28, is the last item.
	 */
	public static final byte[][] frameIndices0 = { { 0, 0, 0, 0 }, { 0, 1, 2, 1, 0, 3, 4, 3 }, { 5, 3, 0 }, { 13 }, { 28 }, { 0, 5, 6, 7, 8 }, { 9, 9, 10, 9 }, { 14, 14, 14, 14 }, { 14, 15, 16, 15, 14, 17, 18, 17 }, { 16, 15, 14 }, { 14, 19, 20, 21, 22 }, { 23, 23, 24, 23 }, { 11, 11, 12, 11 }, { 25, 25, 26, 25 }, { 27 } };
	
	public static final byte[] attachPosX = { 7, -12, -1, -15 };
	
	public static final byte[] attachPosY = { 32, 25, 25, 16 };
	
	public static final byte[] offsetX0 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	public static final byte[] offsetY0 = { 5, 7, 9, 7, 9, 6, 15, 7, 15, 15, 14, 12, 12, 15, 9, 11, 12, 7, 9, 10, 11, 9, 13, 14, 12, 9, 9, 15, 22 };
	
	/**
	 * Each row ascends from 0, so the differences between neighbours are span lengths. The rows
	 * hold 14, 14 and 1 spans, matching the three runs of tileImage0.
	 */
	public static final short[][] sourceOffsets0 = { { 0, 15, 33, 55, 73, 95, 113, 140, 159, 189, 214, 241, 265, 288, 317 }, { 0, 18, 38, 60, 77, 97, 119, 141, 158, 180, 205, 228, 248, 269, 297 }, { 0, 45 } };
	
	public static final int[] attackRanges4 = { 24, 24 };
	/**
	 * Five start/length pairs, each span starting where the previous one ends, e.g. 22310 + 2276 =
	 * 24586.
	 */
	public static final int[] imageSlices4 = { 22310, 2276, 24586, 970, 25556, 464, 26020, 1661, 27681, 514 };

	/**
	 * Team 4 has five runs, 13, 4, 1, 8 and 1 long, so sourceOffsets4 has five rows with those span
	 * counts.
	 */
	public static final byte[] baseIndex4 = { 0, 13, 17, 18, 26 };
	
	public static final byte[] tileImage4 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4 };
	
	/**
	 * Values stay below 27, the length of tileImage4 and offsetY4.
	 */
	public static final byte[][] frameIndices4 = { { 6, 6, 6, 6 }, { 6, 7, 8, 7, 6, 9, 10, 9 }, { 11, 12, 11 }, { 11, 12, 11 }, { 26 }, { 0, 1, 2, 3, 4, 4, 5 }, { 11, 12, 11, 12, 11, 12, 11, 0, 1, 2, 3, 4, 4, 5 }, { 19, 19, 19, 19 }, { 19, 20, 21, 20, 19, 22, 23, 22 }, { 24, 25, 24 }, { 13, 14, 15, 16, 17, 17, 18 }, { 24, 25, 24, 25, 24, 25, 24, 13, 14, 15, 16, 17, 17, 18 } };
	public static final byte[] offsetX4 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] offsetY4 = { 8, 15, 10, 15, 29, 13, 6, 7, 10, 8, 9, 9, 13, 11, 13, 10, 13, 26, 11, 11, 12, 14, 12, 13, 15, 16, 20 };
	public static final short[][] sourceOffsets4 = { { 0, 22, 52, 77, 100, 140, 163, 177, 195, 218, 237, 259, 279, 302 }, { 0, 27, 58, 88, 109 }, { 0, 36 }, { 0, 19, 42, 67, 95, 120, 148, 177, 208 }, { 0, 41 } };
	public static final int[] attackRanges3 = { 30, 72, 18 };
	/**
	 * Same chaining as the other image slices: 18173 + 1755 = 19928.
	 */
	public static final int[] imageSlices3 = { 18173, 1755, 19928, 1805, 21733, 577 };
	
	public static final byte[] baseIndex3 = { 0, 9, 18 };
	
	/**
	 * Runs of 9, 9 and 1 give 19 items, the length of offsetY3; sourceOffsets3 rows hold the same
	 * 9, 9 and 1 spans.
	 */
	public static final byte[] tileImage3 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
	
	public static final byte[][] frameIndices3 = { { 4, 4, 4, 4 }, { 4, 5, 6, 5, 4, 7, 8, 7 }, { 6, 5, 4 }, { 2 }, { 18 }, { 1, 0, 4, 4, 4 }, { 3, 3, 4, 4 }, { 13, 13, 13, 13 }, { 13, 14, 15, 14, 13, 16, 17, 16 }, { 15, 14, 13 }, { 10, 9, 13, 13, 13 }, { 12, 12, 13, 13 } };
	public static final byte[] offsetX3 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] offsetY3 = { 28, 12, 7, 16, 6, 11, 16, 11, 15, 22, 11, 12, 10, 10, 11, 13, 10, 11, 27 };
	public static final short[][] sourceOffsets3 = { { 0, 39, 62, 79, 104, 118, 141, 173, 196, 227 }, { 0, 29, 46, 69, 88, 107, 128, 154, 176, 200 }, { 0, 54 } };
	public static final int[] attackRanges2 = { 24, 24 };
	public static final int[] imageSlices2 = { 9163, 2297, 11460, 2559, 14019, 524 };

	public static final byte[] baseIndex2 = { 0, 11, 22 };
	
	/**
	 * Runs of 11, 11 and 1 give 23 items; frame values reach at most 22 and sourceOffsets2 rows
	 * hold 11, 11 and 1 spans.
	 */
	public static final byte[] tileImage2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
	
	public static final byte[][] frameIndices2 = { { 2, 2, 2, 2 }, { 2, 3, 4, 5, 6, 1, 2, 7, 8, 9, 10, 1 }, { 2 }, { 2 }, { 22 }, { 1, 0, 1, 2, 2, 2, 2 }, { 1, 0, 1, 2, 2 }, { 12, 12, 12, 12 }, { 13, 14, 15, 16, 17, 12, 13, 18, 19, 20, 21, 12 }, { 12 }, { 12, 11, 12, 2, 2, 2, 2 }, { 12, 11, 12, 2, 2 } };
	public static final byte[] offsetX2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] offsetY2 = { 21, 9, 13, 13, 15, 12, 12, 13, 15, 12, 12, 16, 11, 13, 15, 16, 16, 16, 13, 10, 10, 10, 19 };
	public static final short[][] sourceOffsets2 = { { 0, 36, 56, 76, 99, 129, 156, 180, 203, 233, 260, 284 }, { 0, 31, 54, 77, 103, 134, 165, 195, 217, 236, 257, 278 }, { 0, 48 } };
	public static final int[] attackRanges5 = { 24, 24 };
	public static final int[] imageSlices5 = { 14543, 1532, 16075, 1674, 17749, 424 };

	public static final byte[] baseIndex5 = { 0, 8, 16 };
	
	/**
	 * Runs of 8, 8 and 1 give 17 items, the length of offsetY5; the highest frame value is 16.
	 */
	public static final byte[] tileImage5 = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
	
	public static final byte[][] frameIndices5 = { { 3, 3, 3, 3 }, { 3, 0, 1, 2 }, { 4 }, { 6 }, { 16 }, { 4, 5, 3, 6, 7 }, { 6, 7, 3, 4, 5 }, { 11, 11, 11, 11 }, { 11, 8, 9, 10 }, { 12 }, { 12, 13, 11, 14, 15 }, { 14, 15, 11, 12, 13 } };
	public static final byte[] offsetX5 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] offsetY5 = { 21, 14, 17, 22, 21, 20, 21, 20, 17, 9, 13, 16, 15, 14, 17, 18, 17 };
	public static final short[][] sourceOffsets5 = { { 0, 42, 71, 104, 139, 174, 208, 243, 277 }, { 0, 33, 54, 79, 107, 134, 160, 189, 220 }, { 0, 35 } };
	public static final int[] attackRanges1 = { 36, 39 };
	public static final int[] imageSlices1 = { 5653, 1296, 6949, 1456, 8405, 758 };
	
	public static final byte[] baseIndex1 = { 0, 8, 16 };
	
	/**
	 * Runs of 8, 8 and 2 give 18 items, the length of offsetX1 and offsetY1; sourceOffsets1 rows
	 * hold 8, 8 and 2 spans.
	 */
	public static final byte[] tileImage1 = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2 };
	
	public static final byte[][] frameIndices1 = { { 3, 3, 3, 3 }, { 3, 4, 5, 4, 3, 6, 7, 6 }, { 2, 2 }, { 17, 17, 17, 17 }, { 16 }, { 2, 1, 0, 0, 1, 1, 3 }, { 2, 1, 0, 0, 1, 1, 1, 3 }, { 11, 11, 11, 11 }, { 11, 12, 13, 12, 11, 14, 15, 14 }, { 10, 10 }, { 10, 9, 8, 8, 9, 9, 11 }, { 10, 9, 8, 8, 9, 9, 9, 11 } };
	/**
	 * Each row is twice as long as the matching row of frameIndices1, for example 4 frames
	 * against 8 bytes, so the values come two per frame entry.
	 */
	public static final byte[][] aimOrigins = { { 9, 4, 9, 5, 9, 5, 9, 5 }, { 9, -2, 9, 5, 9, 8, 9, 10, 9, 5, 9, 0, 4, -6, 5, -5 }, { 9, 5, 9, 5 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0 }, { 10, 10, 10, 10, 13, 8, 5, -8, 0, -31, 0, -25, 5, -10 }, { 10, 10, 10, 10, 13, 8, 18, -14, -2, -31, -18, -22, -11, -14, 1, -8 }, { 3, 9, 4, 9, 4, 10, 4, 9 }, { 8, 5, 3, 10, 0, 12, 0, 13, 3, 10, 6, 6, 7, -1, 7, 0 }, { 0, 18, 0, 18 }, { 0, 14, 0, 14, 4, 14, 9, -1, 22, -22, 18, -18, 10, -5 }, { 0, 14, 0, 14, 4, 14, 22, 3, 20, -23, 4, -28, 4, -18, 7, -5 } };
	/**
	 * 36 values, which is two for each of the 18 team-1 items.
	 */
	public static final byte[] crosshairOffsets = { -2, -11, 4, -7, 14, 3, 10, 3, 10, 4, 10, 6, 7, -5, 7, -4, 9, -8, 9, -2, 9, 13, 6, 10, 5, 12, 5, 12, 9, 1, 9, -2, 0, 0, 0, 0 };
	public static final byte[] offsetX1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] offsetY1 = { 14, 9, 8, 6, 7, 9, 7, 9, 12, 11, 13, 10, 11, 11, 11, 12, 28, 16 };
	public static final short[][] sourceOffsets1 = { { 0, 26, 47, 67, 82, 99, 120, 137, 158 }, { 0, 24, 47, 73, 93, 116, 139, 159, 181 }, { 0, 48, 75 } };
	/**
	 * Each count equals the number of spans in the same row of projectileFrameOffsets. For example,
	 * row 0 runs 0 to 95 in five steps of 19.
	 */
	public static final int[] projectileFrameCounts = { 5, 6, 3, 3, 1, 1, 1, 1 };

	public static final short[][] projectileFrameOffsets = { { 0, 19, 38, 57, 76, 95 }, { 0, 31, 62, 93, 124, 155, 186 }, { 0, 24, 48, 72 }, { 0, 20, 40, 60 }, { 0, 21 }, { 0, 12 }, { 0, 13 }, { 0, 7 } };
	
	/**
	 * Ascending from 0 like the sourceOffsets rows, so attachOffsets marks six spans,
	 * shotFrameOffsets two, bombFrameOffsets three and burstFrameOffsets three.
	 */
	public static final short[] attachOffsets = { 0, 8, 17, 27, 34, 41, 48 };
	
	public static final short[] shotFrameOffsets = { 0, 7, 18 };
	
	public static final short[] bombFrameOffsets = { 0, 14, 28, 42 };
	
	public static final short[] burstFrameOffsets = { 0, 13, 33, 57 };
}
