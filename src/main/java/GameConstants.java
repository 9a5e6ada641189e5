/**
 * Holds fixed lookup tables that implementing classes read as inherited constants. The tables come
 * in families that must stay in step. A starts array marks where each group begins in a matching
 * levels array. The 12-row tables hold values that index those levels arrays. The offset/length
 * pair arrays describe slices that lie back to back. Only scale and firstSize are computed, once,
 * at initialization, so changing one table of a family usually means changing its partners too.
 */
public interface GameConstants {
    /**
     * Computed once through FixedMath. It is the equal magnitude used on both axes in entries 4 to
     * 7 of dirX and dirY, while entries 0 to 3 move along one axis only by 0x20C.
     */
    public static final int scale = FixedMath.mul(0x20C, FixedMath.sin(51471));
    /** X offsets per direction */
    public static final int[] dirX = { 0, 0, -0x20C, 0x20C, GameConstants.scale, -GameConstants.scale, -GameConstants.scale, GameConstants.scale };
    /** Y offsets per direction */
    public static final int[] dirY = { -0x20C, 0x20C, 0, 0, -GameConstants.scale, GameConstants.scale, -GameConstants.scale, GameConstants.scale };
    /**
     * Three entries, each half the one before: 60000, then 30000, then 15000.
     */
    public static final int[] delays = { 60000, 30000, 15000 };
    /**
     * Six rows of three, like highTierSpans and rowCosts; within every row of both span tables the
     * values rise from left to right.
     */
    public static final byte[][] lowTierSpans = { { 3, 4, 5 }, { 3, 4, 5 }, { 2, 3, 4 }, { 3, 4, 5 }, { 1, 2, 3 }, { 6, 7, 8 } };
    public static final byte[][] highTierSpans = { { 10, 20, 50 }, { 7, 10, 14 }, { 4, 8, 10 }, { 8, 12, 16 }, { 5, 7, 10 }, { 6, 9, 12 } };
    public static final byte[] stepSizes = { 5, 10, 15 };
    /**
     * Row 0 is all zero; rows 1 to 5 rise from left to right, for example 40, 80, 120.
     */
    public static final int[][] rowCosts = { { 0, 0, 0 }, { 40, 80, 120 }, { 35, 75, 100 }, { 50, 100, 150 }, { 25, 50, 75 }, { 35, 65, 90 } };
    public static final int[] sizes = { 16, 64, 80 };
    /** sizes[0] */
    public static final int firstSize = GameConstants.sizes[0];
    public static final int[] offsets = { 0, 1547, 1547, 1627, 3174, 468 };
    /**
     * Group starts in levelIndex: entries 0 to 13 are 0, 14 to 27 are 1, and 28 is 2, so
     * levelIndex[rowStarts[k]] equals k.
     */
    public static final byte[] rowStarts = { 0, 14, 28 };
    /**
     * 29 entries, the same length as padA and hopSteps, so one index addresses all three.
     */
    public static final byte[] levelIndex = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
    /**
     * 15 rows; every value lies in 0 to 28, the index range of levelIndex, hopSteps and padA.
     */
    public static final byte[][] comboSteps = { new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 1, 2, 1, 0, 3, 4, 3 }, new byte[] { 5, 3, 0 }, new byte[] { 13 }, new byte[] { 28 }, new byte[] { 0, 5, 6, 7, 8 }, new byte[] { 9, 9, 10, 9 }, new byte[] { 14, 14, 14, 14 }, new byte[] { 14, 15, 16, 15, 14, 17, 18, 17 }, new byte[] { 16, 15, 14 }, new byte[] { 14, 19, 20, 21, 22 }, new byte[] { 23, 23, 24, 23 }, new byte[] { 11, 11, 12, 11 }, new byte[] { 25, 25, 26, 25 }, new byte[] { 27 } };
    public static final byte[] kickPattern = { 3, -8, 0, -10 };
    public static final byte[] kickPattern2 = { 18, 16, 18, 15 };
    public static final byte[] padA = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] hopSteps = { 4, 6, 8, 6, 8, 6, 12, 6, 12, 12, 10, 11, 10, 11, 7, 9, 11, 6, 7, 8, 11, 6, 11, 11, 9, 10, 9, 12, 18 };
    public static final short[][] arcTable = { { 0, 12, 27, 45, 60, 78, 93, 115, 130, 152, 175, 196, 216, 235, 258 }, { 0, 15, 31, 49, 63, 80, 98, 118, 131, 149, 168, 186, 204, 221, 243 }, { 0, 36 } };
    /**
     * The arcPairs slices below lie back to back: 16187 + 1590 = 17777, the next offset, through
     * 20408 + 410 = 20818.
     */
    public static final int[] arcSizes = { 16, 16 };
    /** Offset/length pairs */
    public static final int[] arcPairs = { 16187, 1590, 17777, 845, 18622, 466, 19088, 1320, 20408, 410 };
    /**
     * Group starts in stepLevels: entries 13, 17, 18 and 26 are the first with values 1, 2, 3 and
     * 4.
     */
    public static final byte[] stepStarts = { 0, 13, 17, 18, 26 };
    public static final byte[] stepLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4 };
    /**
     * 12 rows; every value lies in 0 to 26, the index range of the 27-entry stepLevels, padB and
     * bounceSteps.
     */
    public static final byte[][] moveTable = { { 6, 6, 6, 6 }, { 6, 7, 8, 7, 6, 9, 10, 9 }, { 11, 12, 11 }, { 11, 12, 11 }, { 26 }, { 0, 1, 2, 3, 4, 4, 5 }, { 11, 12, 11, 12, 11, 12, 11, 0, 1, 2, 3, 4, 4, 5 }, { 19, 19, 19, 19 }, { 19, 20, 21, 20, 19, 22, 23, 22 }, { 24, 25, 24 }, { 13, 14, 15, 16, 17, 17, 18 }, { 24, 25, 24, 25, 24, 25, 24, 13, 14, 15, 16, 17, 17, 18 } };
    public static final byte[] padB = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] bounceSteps = { 8, 12, 8, 12, 23, 10, 4, 5, 8, 7, 7, 7, 10, 10, 13, 13, 12, 22, 9, 9, 9, 11, 10, 11, 12, 12, 16 };
    public static final short[][] jumpTable = { { 0, 18, 42, 62, 80, 112, 130, 141, 155, 173, 189, 207, 223, 242 }, { 0, 23, 49, 75, 93 }, { 0, 31 }, { 0, 16, 35, 56, 80, 99, 123, 146, 170 }, { 0, 33 } };
    /**
     * The jumpPairs slices are contiguous: 13067 + 1334 = 14401 and 14401 + 1305 = 15706.
     */
    public static final int[] jumpSizes = { 20, 48, 12 };
    /** Offset/length pairs */
    public static final int[] jumpPairs = { 13067, 1334, 14401, 1305, 15706, 481 };
    /**
     * rollLevels switches to 1 at index 9 and to 2 at index 18, matching these starts.
     */
    public static final byte[] rollStarts = { 0, 9, 18 };
    public static final byte[] rollLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
    /**
     * Values stay in 0 to 18, within the 19 entries of rollLevels, idleSteps and slideSteps.
     */
    public static final byte[][] rollTable = { { 4, 4, 4, 4 }, { 4, 5, 6, 5, 4, 7, 8, 7 }, { 6, 5, 4 }, { 2 }, { 18 }, { 1, 0, 4, 4, 4 }, { 3, 3, 4, 4 }, { 13, 13, 13, 13 }, { 13, 14, 15, 14, 13, 16, 17, 16 }, { 15, 14, 13 }, { 10, 9, 13, 13, 13 }, { 12, 12, 13, 13 } };
    public static final byte[] idleSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] slideSteps = { 27, 12, 6, 13, 5, 9, 13, 9, 13, 18, 9, 11, 8, 9, 10, 11, 9, 10, 22 };
    public static final short[][] slideTable = { { 0, 32, 50, 64, 84, 95, 113, 138, 156, 181 }, { 0, 23, 37, 56, 71, 87, 104, 125, 143, 163 }, { 0, 44 } };
    public static final int[] slideSizes = { 16, 16 };
    /** Offset/length pairs */
    public static final int[] slidePairs = { 6284, 1745, 8029, 1855, 9884, 443 };
    /**
     * dashLevels switches to 1 at 11 and to 2 at 22; dashLevels, fallSteps and fallSpeeds each
     * have 23 entries.
     */
    public static final byte[] dashStarts = { 0, 11, 22 };
    public static final byte[] dashLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
    /**
     * Values stay in 0 to 22, inside those 23-entry arrays.
     */
    public static final byte[][] dashTable = { { 2, 2, 2, 2 }, { 2, 3, 4, 5, 6, 1, 2, 7, 8, 9, 10, 1 }, { 2 }, { 2 }, { 22 }, { 1, 0, 1, 2, 2, 2, 2 }, { 1, 0, 1, 2, 2 }, { 12, 12, 12, 12 }, { 13, 14, 15, 16, 17, 12, 13, 18, 19, 20, 21, 12 }, { 12 }, { 12, 11, 12, 2, 2, 2, 2 }, { 12, 11, 12, 2, 2 } };
    public static final byte[] fallSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] fallSpeeds = { 16, 7, 10, 11, 12, 9, 10, 11, 12, 9, 10, 13, 9, 10, 12, 13, 13, 13, 11, 8, 8, 8, 19 };
    public static final short[][] fallTable = { { 0, 28, 44, 60, 79, 103, 124, 143, 162, 186, 207, 226 }, { 0, 24, 42, 60, 81, 106, 131, 155, 173, 188, 205, 222 }, { 0, 38 } };
    public static final int[] fallSizes = { 16, 16 };
    /** Offset/length pairs */
    public static final int[] fallPairs = { 10327, 1171, 11498, 1225, 12723, 344 };
    /**
     * climbLevels switches to 1 at 8 and to 2 at 16; its 17 entries match the length of
     * attackSpeeds.
     */
    public static final byte[] climbStarts = { 0, 8, 16 };
    public static final byte[] climbLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
    /**
     * Values stay in 0 to 16, within climbLevels.
     */
    public static final byte[][] climbTable = { { 3, 3, 3, 3 }, { 3, 0, 1, 2 }, { 4 }, { 6 }, { 16 }, { 4, 5, 3, 6, 7 }, { 6, 7, 3, 4, 5 }, { 11, 11, 11, 11 }, { 11, 8, 9, 10 }, { 12 }, { 12, 13, 11, 14, 15 }, { 14, 15, 11, 12, 13 } };
    public static final byte[] waitSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] attackSpeeds = { 17, 12, 14, 17, 17, 17, 17, 17, 14, 7, 10, 13, 12, 11, 13, 14, 14 };
    public static final short[][] attackTable = { { 0, 33, 56, 82, 109, 137, 165, 193, 221 }, { 0, 27, 44, 64, 87, 109, 130, 153, 177 }, { 0, 28 } };
    /**
     * attackPairs begins one chain of adjacent slices. Its last slice ends at 5687 + 597 = 6284,
     * where slidePairs starts. Slide ends at 10327, where fallPairs starts; fall ends at 13067
     * (jumpPairs), and jump ends at 16187 (arcPairs). Resizing one slice therefore shifts every
     * later offset.
     */
    public static final int[] attackSizes = { 24, 26 };
    /** Offset/length pairs */
    public static final int[] attackPairs = { 3642, 965, 4607, 1080, 5687, 597 };
    /**
     * hurtLevels switches to 1 at 8 and to 2 at 16, and keeps 2 for its last two entries.
     */
    public static final byte[] hurtStarts = { 0, 8, 16 };
    public static final byte[] hurtLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2 };
    /**
     * Values stay in 0 to 17, within the 18-entry hurtLevels. Each row is half as long as the same
     * row of knockbackTable: row 1 has 8 entries, and knockbackTable row 1 has 16.
     */
    public static final byte[][] hurtTable = { { 3, 3, 3, 3 }, { 3, 4, 5, 4, 3, 6, 7, 6 }, { 2, 2 }, { 17, 17, 17, 17 }, { 16 }, { 2, 1, 0, 0, 1, 1, 3 }, { 2, 1, 0, 0, 1, 1, 1, 3 }, { 11, 11, 11, 11 }, { 11, 12, 13, 12, 11, 14, 15, 14 }, { 10, 10 }, { 10, 9, 8, 8, 9, 9, 11 }, { 10, 9, 8, 8, 9, 9, 9, 11 } };
    /** 12 rows of variable length */
    public static final byte[][] knockbackTable = { { 6, 3, 6, 3, 6, 3, 6, 4 }, { 6, -1, 6, 3, 6, 6, 6, 7, 6, 3, 6, 0, 3, -4, 3, -4 }, { 6, 4, 6, 4 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0 }, { 7, 7, 7, 7, 9, 5, 4, -5, 0, -20, 0, -16, 3, -7 }, { 7, 7, 7, 7, 7, 5, 11, -9, -1, -20, -12, -15, -7, -9, 1, -5 }, { 3, 6, 3, 6, 3, 7, 3, 6 }, { 5, 4, 2, 7, 0, 8, 0, 9, 2, 7, 4, 4, 5, -1, 5, 0 }, { 0, 18, 0, 18 }, { 0, 9, 0, 9, 3, 9, 6, -1, 15, -15, 12, -12, 7, -3 }, { 0, 9, 0, 9, 3, 9, 15, 2, 14, -15, 3, -18, 3, -11, 5, -3 } };
    /**
     * 36 entries, two for each of the 18 entries of deathLevels and deathSpeeds.
     */
    public static final byte[] deathSteps = { -1, -7, 2, -4, 9, 2, 6, 2, 6, 2, 6, 4, 4, -3, 4, -2, 6, -5, 6, -1, 6, 8, 4, 7, 3, 8, 3, 8, 5, 1, 5, -1, 0, 0, 0, 0 };
    /** 18 entries, all zero */
    public static final byte[] deathLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] deathSpeeds = { 12, 7, 6, 5, 5, 7, 5, 7, 19, 9, 10, 8, 9, 9, 9, 10, 20, 10 };
    public static final short[][] landTable = { { 0, 22, 35, 53, 65, 78, 94, 107, 122 }, { 0, 19, 37, 58, 74, 93, 111, 127, 145 }, { 0, 39, 61 } };
    /**
     * Eight entries, one per wallTable row; row k of wallTable holds landSizes[k] + 1 values.
     */
    public static final int[] landSizes = { 5, 6, 3, 3, 1, 1, 1, 1 };
    /**
     * Row k runs 0, s, 2s and so on for landSizes[k] steps of a fixed s; for row 1, s is 24 and
     * the row ends at 6 × 24 = 144.
     */
    public static final short[][] wallTable = { { 0, 16, 32, 48, 64, 80 }, { 0, 24, 48, 72, 96, 120, 144 }, { 0, 19, 38, 57 }, { 0, 16, 32, 48 }, { 0, 13 }, { 0, 7 }, { 0, 8 }, { 0, 4 } };
    /**
     * The four tileOffsets arrays each start at 0 and rise.
     */
    public static final short[] tileOffsetsA = { 0, 6, 14, 22, 26, 33, 39 };
    public static final short[] tileOffsetsB = { 0, 8, 14 };
    public static final short[] tileOffsetsC = { 0, 10, 20, 30 };
    public static final short[] tileOffsetsD = { 0, 10, 26, 45 };
}
