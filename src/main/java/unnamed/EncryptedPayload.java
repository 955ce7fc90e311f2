/*
 * Holds the fields of a 20-byte payload and builds its bytes. buildEncryptedBytes packs the fields
 * into a 16-byte clear block, computes a CRC over the block and passes both to Rc4Cipher.crypt. It
 * then appends the CRC after the 16 resulting bytes. Builder supplies defaults and maps its
 * company id to flags and its reserved bytes to the use-case subtype.
 */
package unnamed;

public final class EncryptedPayload {
    public static final String TAG = "j";

    public byte[] reserved;
    public byte[] timestamp;
    public byte[] userId;
    public byte[] crc;
    public byte[] extra;
    public byte useCase;
    public byte[] useCaseSubtype;
    public byte[] status;
    public long timestampMillis;
    public int flags;

    public EncryptedPayload(int flags, byte useCase, byte[] useCaseSubtype, byte[] timestamp, byte[] userId, byte[] status, byte[] extra, long timestampMillis) {
        this.flags = flags;
        this.useCase = useCase;
        this.useCaseSubtype =useCaseSubtype;
        this.timestamp = timestamp;
        this.userId = userId;
        this.status = status;
        this.extra = extra;
        this.timestampMillis= timestampMillis;
    }

    public byte[] buildEncryptedBytes() {
        // Output layout: bytes 0-15 are the cipher output and bytes 16-19 the CRC, so the CRC must
        // be at least four bytes long.
        byte[] encrypted = new byte[20];

        // Clear layout: 0 use case, 1 subtype, 2-4 timestamp, 5-8 user id, 10 status, 11-13 extra;
        // bytes 9, 14 and 15 stay zero.
        byte[] cleanData = new byte[16];

        cleanData[0] = useCase;
        System.arraycopy(useCaseSubtype, 0, cleanData, 1, 1);
        Logger.log(TAG + " useCase", cleanData);

        // Only three timestamp bytes are copied, matching toTimestampBytes, which fills indexes
        // 0-2 and leaves index 3 zero.
        System.arraycopy(timestamp, 0, cleanData, 2, 3);
        Logger.log(TAG + " timestamp", cleanData);

        System.arraycopy(userId, 0, cleanData, 5, 4);
        Logger.log(TAG + " userId", cleanData);

        System.arraycopy(status, 0, cleanData, 10, 1);
        System.arraycopy(extra, 0, cleanData, 11, 3);

        // The CRC is computed only after every field is in place, so it covers the zero bytes as
        // well. It is also kept in the crc field.
        crc = Crc32Helper.compute(cleanData);
        Logger.log(TAG + " CRC", crc);
        Logger.log(TAG + " clear", cleanData);

        Rc4Cipher rc4Cipher = new Rc4Cipher();

        byte[] cipherBytes = rc4Cipher.crypt(cleanData, crc);

        Logger.log(TAG + " cipher", cipherBytes);

        System.arraycopy(cipherBytes, 0, encrypted, 0, 16);
        System.arraycopy(crc, 0, encrypted, 16, 4);

        Logger.log(TAG + " result", encrypted);

        return encrypted;
    }

    public static byte extractByte(long value, int offset) {
        // Shifts right and masks to take one byte at the given bit offset; for example, 0x12345
        // with offset 8 gives 0x23.
        return (byte) ((value >> offset) & 0x000000FF);
    }

    /**
     * Converts to seconds and writes the low 24 bits big-endian. For example, 70000000 ms is 70000
     * s, which is 0x011170, giving bytes 01 11 70 and a zero at index 3. Higher bits are dropped.
     */
    public static byte[] toTimestampBytes(long timestampMillis) {
        byte[] result = new byte[4];
        long timestampSeconds = timestampMillis / 1000;

        result[2] = extractByte(timestampSeconds, 0);
        result[1] = extractByte(timestampSeconds, 8);
        result[0] = extractByte(timestampSeconds, 16);

        return result;
    }

    public static final class Builder {
        public byte useCase;
        public byte[] userId;
        public byte[] reserved;
        public byte[] timestamp;
        public byte[] extra;
        public byte[] status;

        public Integer companyId;

        public long timestampMillis;

        /**
         * Only the reserved bytes and company id get defaults. userId, timestamp, status and extra
         * must be set before building, or buildEncryptedBytes fails on a null array.
         */
        public Builder() {
            reserved = new byte[]{ 0x0, 0x0, 0x0, 0x0, 0x0 };
            companyId = 0x0000F0DA;
        }

        /** The company id becomes the payload's flags, the reserved bytes its use-case subtype. */
        public EncryptedPayload build() {
            // The arrays are passed as references, so later changes to the builder's arrays show
            // up in the payload. A null companyId fails when it is unboxed.
            return new EncryptedPayload(companyId, useCase, reserved, timestamp, userId, status, extra, timestampMillis);
        }
    }
}
