/*
 * Implements the RC4 stream cipher: each call rebuilds the 256-entry state from the key, then XORs
 * the data with the generated keystream. Because of the XOR, the same call both encrypts and
 * decrypts. The output is as long as the input, and empty data gives an empty array.
 */
package unnamed;

public class Rc4Cipher {
    public Rc4Cipher() {

    }

    public byte[] crypt(byte[] data, byte[] key) {
        byte[] transformed = new byte[data.length];

        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }

        for (int i = 0, j = 0, k = 0, t, y; i < 256; i++, k++) {
            // The key repeats cyclically over the 256 rounds; an empty key makes key[0] throw
            // ArrayIndexOutOfBoundsException.
            if (k >= key.length) {
                k = 0;
            }
            y = key[k];

            j = j + s[i] + y;
            j &= 255;
            t = s[i];
            s[i] = s[j];
            s[j] = t;
        }

        for (int idx = 0, i = 0, j = 0, t, y; idx < data.length; idx++){
            i++;
            i &= 255;
            j += s[i];
            j &= 255;

            t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The keystream byte is the state entry at the sum of the two swapped entries, mod
            // 256.
            t = s[i] + s[j];
            t &= 255;

            y = s[t];
            transformed[idx] = (byte) (data[idx] ^ y);
        }

        return transformed;
    }
}
