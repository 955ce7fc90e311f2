package unnamed;

import android.content.Context;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time code: HMAC-SHA512 over a 60-second step counter, cut to 8 decimal digits.
 */
public class TotpGenerator {

    /**
     * DIGITS_POWER[n] is 10^n for n from 0 to 8.
     */
    public static final int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000,
            100000000};

    private static final long T0 = 0;

    public static int generateCode(String seed) {
        return generateCode(seed, Logger.currentTime(null));
    }

    public static int generateCode(String seed, long currentTime) {
        long shiftPeriod = 60L;

        String steps;

        // Example: a time of 120000 ms is 120 s, which gives step 2.
        long T = (currentTime / 1000L - T0) / shiftPeriod;

        steps = Long.toHexString(T).toUpperCase();
        int otpSize = 8;

        // Left-pads to 16 hex digits, an 8-byte big-endian counter. Example: step 2 becomes
        // "0000000000000002".
        while (steps.length() < 16) {
            steps = "0" + steps;
        }

        byte[] msg = hexToBytes(steps);

        // Shared seed, hex encoded
        byte[] k = hexToBytes(seed);


        byte[] hash;

        try {
            Mac hmac = Mac.getInstance("HmacSHA512");
            SecretKeySpec macKey =
                    new SecretKeySpec(k, "RAW");
            hmac.init(macKey);
            hash = hmac.doFinal(msg);
        } catch (GeneralSecurityException e) {
            throw new UndeclaredThrowableException(e);
        }

        // The low nibble of the last byte picks an offset from 0 to 15. The 64-byte SHA-512 output
        // keeps offset+3 in range.
        int offset = hash[hash.length - 1] & 0xf;

        // Masking the top bit keeps the 31-bit value non-negative before the modulo.
        int binary =
                ((hash[offset] & 0x7f) << 24) |
                        ((hash[offset + 1] & 0xff) << 16) |
                        ((hash[offset + 2] & 0xff) << 8) |
                        (hash[offset + 3] & 0xff);

        int otp = binary % DIGITS_POWER[otpSize];

        String result = Integer.toString(otp);
        while (result.length() < otpSize) {
            result = "0" + result;
        }
        // parseInt drops the leading zeros again, so 1234 padded to "00001234" comes back as 1234.
        // Callers must re-pad to 8 digits.
        return Integer.parseInt(result);
    }

    /**
     * The "10" prefix keeps leading zero bytes through BigInteger. Example: "0002" gives
     * {0x10,0x00,0x02}, then {0x00,0x02}. Expects even-length hex; non-hex input throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        BigInteger bi = new BigInteger("10" + hex, 16);
        byte[] array = bi.toByteArray();
        byte[] ret = new byte[array.length - 1];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = array[i + 1];
        }
        return ret;
    }
}
