/*
 * Renders text with bitmap fonts whose glyphs sit side by side in one strip image per character
 * row. layout maps each character to a packed row and glyph index and sums the pixel width. draw
 * then clips to each glyph's cell and blits the strip shifted so only that glyph shows. Strip
 * images are static and loaded lazily per font, so every instance using a font shares them, and
 * the static charAdvance gives the per-character width without building an instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Extra pixels between neighbouring glyphs, per font index; font 0's -1 makes adjacent glyphs
     * overlap by one pixel.
     */
    public static final int[] charSpacing = {-1, 2};

    /**
     * Advance before spacing, used both for a space and for any character that no row of the font
     * contains.
     */
    public static final int[] spaceWidth = {7, 5};

    /**
     * For each font, its character rows; a character's position in its row is its glyph index, and
     * each row has its own strip image.
     */
    private static final String[][] charSets = {new String[]{"АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", "0123456789!@#$%^&*()-+|][\"№;:?\\.,/©"}, new String[]{"АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", "абвгдежзийклмнопрстуфхцчшщъыьэюя", "0123456789@,.:;()[]!?*\"№$^+-=|\\/#", "abcdefghijklmnopqrstuvwxyz"}};

    /**
     * Strip images per font and row, shared by all instances and filled in lazily by
     * loadGlyphImages.
     */
    private static Image[][] glyphImages = {new Image[]{null, null}, new Image[]{null, null, null, null}};

    /**
     * Argument pairs for MainCanvas.loadImage, one pair per row: entries 2r and 2r+1 belong to row
     * r.
     */
    private static int[][] glyphResources = {new int[]{0, 2290, 2290, 1852}, new int[]{4142, 476, 4618, 412, 5030, 469, 5499, 329}};

    public static final int[] lineHeights = {16, 11};

    /**
     * Glyph x positions inside each row's strip: glyph i starts at entry i and is entry i+1 minus
     * entry i wide, so in font 1 row 0 glyph 0 spans 0 to 7 and is 7 pixels wide.
     */
    private static final short[][][] glyphOffsets = {new short[][]{new short[]{0, 12, 24, 36, 47, 61, 72, 89, 100, 112, 124, 136, 150, 164, 176, 189, 201, 212, 224, 235, 246, 259, 271, 284, 296, 313, 331, 346, 362, 374, 386, 404, 417}, new short[]{0, 11, 20, 31, 42, 54, 65, 76, 87, 98, 109, 114, 129, 142, 153, 172, 184, 197, 207, 215, 223, 236, 248, 253, 261, 269, 280, 299, 306, 311, 321, 332, 337, 344, 355, 370}}, new short[][]{new short[]{0, 7, 13, 19, 24, 33, 38, 48, 54, 61, 68, 74, 81, 90, 97, 104, 111, 117, 123, 129, 136, 144, 150, 158, 165, 175, 186, 194, 203, 209, 215, 226, 233}, new short[]{0, 6, 12, 18, 23, 31, 37, 47, 52, 57, 62, 68, 74, 81, 87, 93, 99, 105, 110, 116, 122, 130, 136, 143, 149, 157, 166, 174, 183, 189, 194, 204, 210}, new short[]{0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 58, 67, 69, 71, 73, 75, 79, 83, 87, 91, 93, 98, 104, 110, 122, 128, 135, 142, 148, 154, 156, 161, 166, 174}, new short[]{0, 6, 12, 17, 23, 29, 33, 39, 45, 47, 50, 56, 58, 68, 74, 80, 86, 92, 96, 101, 105, 111, 117, 125, 131, 137, 142}}};

    private String text;

    /**
     * One entry per character: -1 for a space or an unknown character, otherwise the glyph index
     * packed with its row.
     */
    private int[] charIndices;

    /**
     * Pixel width of the laid-out text, read by draw for centred and right anchors; clear leaves
     * it unchanged.
     */
    private int textWidth;

    public int fontIndex;

    public BitmapFont(String text, int fontIndex) {
        layout(text, fontIndex);
    }

    private static void loadGlyphImages(int fontIndex) {
        // Only rows that are still null are loaded, so later layouts reuse the images already
        // held.
        for (int row = 0; row < charSets[fontIndex].length; row++) {
            if (glyphImages[fontIndex][row] == null) {
                glyphImages[fontIndex][row] = MainCanvas.loadImage(glyphResources[fontIndex][row * 2], glyphResources[fontIndex][(row * 2) + 1], 0);
            }
        }
    }

    public static final int lineHeightOf(int fontIndex) {
        return lineHeights[fontIndex];
    }

    public final int getHeight() {
        return lineHeights[this.fontIndex];
    }

    public final int getTextWidth() {
        return this.textWidth;
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.text;
    }

    public final void setNumber(int number) {
        // The number is laid out as decimal text, so a negative value starts with a minus sign.
        layout(new StringBuffer().append("").append(number).toString(), this.fontIndex);
    }

    public final void setText(String string) {
        layout(string, this.fontIndex);
    }

    public final void clear() {
        // textWidth and fontIndex keep their old values; draw does nothing until the next layout
        // sets text again.
        this.text = null;
        this.charIndices = null;
    }

    private void layout(String text, int fontIndex) {
        // Clearing first means a null text leaves the object empty, and draw then returns at once.
        clear();
        if (text == null) {
            return;
        }
        this.fontIndex = fontIndex;
        loadGlyphImages(fontIndex);
        this.text = text;
        int spacing = charSpacing[fontIndex];
        this.charIndices = new int[this.text.length()];
        // Starting at minus the spacing cancels the spacing added for the first character, so n
        // characters get n-1 gaps: in font 1 (spacing 2), the first two glyphs of row 0 (widths 7
        // and 6) give -2+2+7+2+6 = 15, and an empty string gives -2.
        this.textWidth = -spacing;
        for (int k = 0; k < this.charIndices.length; k++) {
            this.textWidth += spacing;
            char charAt = this.text.charAt(k);
            if (charAt != ' ') {
                // Rows are searched in order, and the first row that holds the character wins.
                int row = 0;
                while (true) {
                    if (row < charSets[fontIndex].length) {
                        this.charIndices[k] = charSets[fontIndex][row].indexOf(charAt);
                        if (this.charIndices[k] >= 0) {
                            break;
                        } else {
                            row++;
                        }
                    } else {
                        break;
                    }
                }
                // When no row matches, indexOf has left -1 here, and the character takes up the
                // same room as a space.
                if (this.charIndices[k] < 0) {
                    this.charIndices[k] = -1;
                    this.textWidth += spaceWidth[fontIndex];
                } else {
                    this.textWidth += glyphOffsets[fontIndex][row][this.charIndices[k] + 1] - glyphOffsets[fontIndex][row][this.charIndices[k]];
                    // low 16 bits hold the glyph index, bits from 24 up the charset row
                    this.charIndices[k] |= row << 24;
                }
            } else {
                this.charIndices[k] = -1;
                this.textWidth += spaceWidth[fontIndex];
            }
        }
    }

    /**
     * Only BOTTOM, HCENTER and RIGHT move the anchor point; any other bits leave (x, y) as the
     * top-left corner.
     */
    public final void draw(Graphics graphics, int x, int y, int anchor) {
        if (this.text == null) {
            return;
        }
        // Narrows the current clip to the 176x220 screen and saves it, because the per-glyph clips
        // below replace it and it is restored at the end.
        graphics.clipRect(0, 0, 176, 220);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int drawX = x;
        int drawY = y;
        int height = lineHeights[this.fontIndex];
        int spacing = charSpacing[this.fontIndex];
        if ((anchor & Graphics.BOTTOM) != 0) {
            drawY -= height;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // Half the width to the left: text 15 pixels wide anchored at x 88 starts at 81.
            drawX -= this.textWidth >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX -= this.textWidth;
        }
        for (int k = 0; k < this.charIndices.length; k++) {
            // Masking off the low 16 bits leaves a negative value only for the -1 marker, because
            // packed rows are small and keep the sign bit clear.
            if ((this.charIndices[k] & ~0xFFFF) < 0) {
                drawX += spaceWidth[this.fontIndex];
            } else {
                // The row comes back from bit 24 upward, where layout put it.
                int row = (this.charIndices[k] & 0xFFF0000) >> 24;
                Image image = glyphImages[this.fontIndex][row];
                int glyphX = glyphOffsets[this.fontIndex][row][this.charIndices[k] & 0xFFFF];
                int glyphWidth = glyphOffsets[this.fontIndex][row][(this.charIndices[k] & 0xFFFF) + 1] - glyphX;
                // The clip shows only this glyph's cell, and the strip is drawn shifted left by
                // glyphX so the glyph lands at drawX.
                graphics.setClip(drawX, drawY, glyphWidth, height);
                if (image != null) {
                    graphics.drawImage(image, drawX - glyphX, drawY, Graphics.TOP | Graphics.LEFT);
                }
                drawX += glyphWidth + spacing;
            }
        }
        // Puts back the clip saved at the start.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Gives the advance of one character with spacing included, the same amount layout adds per
     * character: a space in font 1 gives 5+2 = 7.
     */
    public static final int charAdvance(char c, int fontIndex) {
        if (c != ' ') {
            for (int row = 0; row < charSets[fontIndex].length; row++) {
                int indexOf = charSets[fontIndex][row].indexOf(c);
                if (indexOf >= 0) {
                    return (glyphOffsets[fontIndex][row][indexOf + 1] - glyphOffsets[fontIndex][row][indexOf]) + charSpacing[fontIndex];
                }
            }
        }
        return spaceWidth[fontIndex] + charSpacing[fontIndex];
    }
}
