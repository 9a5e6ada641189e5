import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    public static final int[] charSpacing = {-1, 2};

    public static final int[] spaceWidth = {7, 5};

    private static final String[][] charSets = {new String[]{"АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", "0123456789!@#$%^&*()-+|][\"№;:?\\.,/©"}, new String[]{"АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", "абвгдежзийклмнопрстуфхцчшщъыьэюя", "0123456789@,.:;()[]!?*\"№$^+-=|\\/#", "abcdefghijklmnopqrstuvwxyz"}};

    private static Image[][] glyphImages = {new Image[]{null, null}, new Image[]{null, null, null, null}};

    private static int[][] glyphResources = {new int[]{0, 2290, 2290, 1852}, new int[]{4142, 476, 4618, 412, 5030, 469, 5499, 329}};

    public static final int[] lineHeights = {16, 11};

    private static final short[][][] glyphOffsets = {new short[][]{new short[]{0, 12, 24, 36, 47, 61, 72, 89, 100, 112, 124, 136, 150, 164, 176, 189, 201, 212, 224, 235, 246, 259, 271, 284, 296, 313, 331, 346, 362, 374, 386, 404, 417}, new short[]{0, 11, 20, 31, 42, 54, 65, 76, 87, 98, 109, 114, 129, 142, 153, 172, 184, 197, 207, 215, 223, 236, 248, 253, 261, 269, 280, 299, 306, 311, 321, 332, 337, 344, 355, 370}}, new short[][]{new short[]{0, 7, 13, 19, 24, 33, 38, 48, 54, 61, 68, 74, 81, 90, 97, 104, 111, 117, 123, 129, 136, 144, 150, 158, 165, 175, 186, 194, 203, 209, 215, 226, 233}, new short[]{0, 6, 12, 18, 23, 31, 37, 47, 52, 57, 62, 68, 74, 81, 87, 93, 99, 105, 110, 116, 122, 130, 136, 143, 149, 157, 166, 174, 183, 189, 194, 204, 210}, new short[]{0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 58, 67, 69, 71, 73, 75, 79, 83, 87, 91, 93, 98, 104, 110, 122, 128, 135, 142, 148, 154, 156, 161, 166, 174}, new short[]{0, 6, 12, 17, 23, 29, 33, 39, 45, 47, 50, 56, 58, 68, 74, 80, 86, 92, 96, 101, 105, 111, 117, 125, 131, 137, 142}}};

    private String text;

    private int[] charIndices;

    private int textWidth;

    public int fontIndex;

    public BitmapFont(String string, int i) {
        layout(string, i);
    }

    private static void loadGlyphImages(int i) {
        for (int i2 = 0; i2 < charSets[i].length; i2++) {
            if (glyphImages[i][i2] == null) {
                glyphImages[i][i2] = MainCanvas.loadImage(glyphResources[i][i2 * 2], glyphResources[i][(i2 * 2) + 1], 0);
            }
        }
    }

    public static final int lineHeightOf(int i) {
        return lineHeights[i];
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

    public final void setNumber(int i) {
        layout(new StringBuffer().append("").append(i).toString(), this.fontIndex);
    }

    public final void setText(String string) {
        layout(string, this.fontIndex);
    }

    public final void clear() {
        this.text = null;
        this.charIndices = null;
    }

    private void layout(String text, int fontIndex) {
        clear();
        if (text == null) {
            return;
        }
        this.fontIndex = fontIndex;
        loadGlyphImages(fontIndex);
        this.text = text;
        int i = charSpacing[fontIndex];
        this.charIndices = new int[this.text.length()];
        this.textWidth = -i;
        for (int i2 = 0; i2 < this.charIndices.length; i2++) {
            this.textWidth += i;
            char charAt = this.text.charAt(i2);
            if (charAt != ' ') {
                int i3 = 0;
                while (true) {
                    if (i3 < charSets[fontIndex].length) {
                        this.charIndices[i2] = charSets[fontIndex][i3].indexOf(charAt);
                        if (this.charIndices[i2] >= 0) {
                            break;
                        } else {
                            i3++;
                        }
                    } else {
                        break;
                    }
                }
                if (this.charIndices[i2] < 0) {
                    this.charIndices[i2] = -1;
                    this.textWidth += spaceWidth[fontIndex];
                } else {
                    this.textWidth += glyphOffsets[fontIndex][i3][this.charIndices[i2] + 1] - glyphOffsets[fontIndex][i3][this.charIndices[i2]];
                    // low 16 bits hold the glyph index, bits from 24 up the charset row
                    this.charIndices[i2] |= i3 << 24;
                }
            } else {
                this.charIndices[i2] = -1;
                this.textWidth += spaceWidth[fontIndex];
            }
        }
    }

    public final void draw(Graphics graphics, int i, int i2, int i3) {
        if (this.text == null) {
            return;
        }
        graphics.clipRect(0, 0, 176, 220);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int i4 = i;
        int i5 = i2;
        int i6 = lineHeights[this.fontIndex];
        int i7 = charSpacing[this.fontIndex];
        if ((i3 & 32) != 0) {
            i5 -= i6;
        }
        if ((i3 & 1) != 0) {
            i4 -= this.textWidth >> 1;
        } else if ((i3 & 8) != 0) {
            i4 -= this.textWidth;
        }
        for (int i8 = 0; i8 < this.charIndices.length; i8++) {
            if ((this.charIndices[i8] & ~0xFFFF) < 0) {
                i4 += spaceWidth[this.fontIndex];
            } else {
                int i9 = (this.charIndices[i8] & 0xFFF0000) >> 24;
                Image image = glyphImages[this.fontIndex][i9];
                int i10 = glyphOffsets[this.fontIndex][i9][this.charIndices[i8] & 0xFFFF];
                int i11 = glyphOffsets[this.fontIndex][i9][(this.charIndices[i8] & 0xFFFF) + 1] - i10;
                graphics.setClip(i4, i5, i11, i6);
                if (image != null) {
                    graphics.drawImage(image, i4 - i10, i5, 20);
                }
                i4 += i11 + i7;
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static final int charAdvance(char c, int i) {
        if (c != ' ') {
            for (int i2 = 0; i2 < charSets[i].length; i2++) {
                int indexOf = charSets[i][i2].indexOf(c);
                if (indexOf >= 0) {
                    return (glyphOffsets[i][i2][indexOf + 1] - glyphOffsets[i][i2][indexOf]) + charSpacing[i];
                }
            }
        }
        return spaceWidth[i] + charSpacing[i];
    }
}
