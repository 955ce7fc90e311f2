package unnamed;

import java.util.Arrays;

/**
 * Reads the 16-byte clear payload out of the manufacturer data (0xF0DA) that EncryptedPayload
 * builds: 16 RC4-encrypted bytes followed by their 4-byte CRC-32, which is also the RC4 key. Clear
 * layout: use case at 0, subtype at 1, timestamp at 2..4, user id at 5..8, TX power (status) at 10,
 * extra at 11..13.
 */
public final class ManufacturerDataParser {

    /**
     * The clear payload, or null when there is no data, it is shorter than 20 bytes or the CRC of
     * the decrypted bytes does not match.
     */
    public static byte[] extractPayload(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 20) {
            return null;
        }
        byte[] crc = Arrays.copyOfRange(manufacturerData, 16, 20);
        byte[] clear = new Rc4Cipher().crypt(Arrays.copyOfRange(manufacturerData, 0, 16), crc);
        return Arrays.equals(Crc32Helper.compute(clear), crc) ? clear : null;
    }
}
