package app.files;

/**
 * CRC-32 (the polynomial of zip and zlib) one byte at a time. update takes and returns the
 * finished CRC (inverted), as zlib's crc32() does, so a running CRC can be fed byte by byte.
 */
public final class CrcTable {
    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    private CrcTable() {
    }

    public static int update(int crc, int b) {
        int c = ~crc;
        c = TABLE[(c ^ b) & 0xFF] ^ (c >>> 8);
        return ~c;
    }
}
