/*
 * Implements the RC4 stream cipher: the key schedules a 256-entry permutation, then each data byte
 * is XORed with the next keystream byte. Because XOR is its own inverse, one call both encrypts
 * and decrypts. Each call rebuilds the state, so the keystream always starts from the beginning.
 */
package mid.util;

/**
 * rc4
 */
public final class Rc4 {

    /*
    * The key data
    */
    public static final byte[] defaultKey = "03a976511e2cbe3a7f26808fb7af3c05".getBytes();

    public static byte[] crypt(byte data[], byte[] key) {
        int[] sbox = new int[256];
        int[] kbox = new int[256];

        int keyLen = key.length;
        if (keyLen < 1 || keyLen > 256) {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        }

        for (int i = 0; i < 256; i++) {
            sbox[i] = i;
            // The key repeats to fill all 256 entries; with a 32-byte key, kbox[33] is key[1].
            kbox[i] = key[i % keyLen];
        }

        // Initialize the sbox using the key.
        for (int b = 0, i = 0; i < 256; i++) {
            b = (b + sbox[i] + kbox[i]) & 0xFF;

            // Swap sbox[i] and sbox[b].
            int temp = sbox[i];
            sbox[i] = sbox[b];
            sbox[b] = temp;
        }

        // Perform operation on the plaintext.
        int a = 0, b = 0;
        // Output has the same length as the input; empty data gives an empty array.
        byte[] retval = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            a = (a + 1) & 0xFF;
            b = (b + sbox[a]) & 0xFF;

            // Swap sbox[a] and sbox[b].
            int temp = sbox[a];
            sbox[a] = sbox[b];
            sbox[b] = temp;

            // Compute the value of k.
            int k = sbox[(sbox[a] + sbox[b]) & 0xFF];

            // Perform the operation on the ith byte.
            byte cipher = (byte) (data[i] ^ k);
            retval[i] = cipher;
        }

        return retval;
    }
}
