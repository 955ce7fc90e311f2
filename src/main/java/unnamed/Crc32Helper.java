package unnamed;

import java.util.zip.CRC32;

/**
 * The CRC-32 of the advertised payload, as 4 big-endian bytes (also its RC4 key).
 */
public final class Crc32Helper {

    public static byte[] compute(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        long value = crc32.getValue();
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
