/*
 * Loads 102 localized strings from one resource. One UTF string holds all the characters, and a
 * second holds each entry's length as one char.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
    public static String[] texts = new String[102];

    public static void load(String name) throws IOException {
        InputStream in;
        if ((in = instance.getClass().getResourceAsStream(name)) == null) {
            throw new IOException(name + ": File not found");
        }
        DataInputStream din = new DataInputStream(in);
        String charData;
        String lengthData;
        try {
            charData = din.readUTF();
            lengthData = din.readUTF();
        } finally {
            din.close();
        }

        int lengthCount;
        if ((lengthCount = lengthData.length()) != 102) {
            throw new IOException("Wrong string count: " + lengthCount);
        }
        int charOffset = 0;
        // Entries are consecutive slices: lengths 3 then 5 give characters 0 to 3 and 3 to 8.
        for (int i = 0; i < 102; i++) {
            int lgt = ((int) lengthData.charAt(i)) & 0xffff;
            texts[i] = charData.substring(charOffset, charOffset + lgt);
            charOffset += lgt;
        }
    }
    /**
     * Exists only to supply a Class for getResourceAsStream.
     */
    private static final StringTable instance = new StringTable();
}
