/* Stand-in for the yystat native cipher (libyystat.so, System.loadLibrary("yystat"), not to be had): XOR with a fixed
 * key, so the same call encrypts and decrypts (it is its own inverse). Not the original cipher. */
package com.belnorex.yystat.nativecipher;

public final class NativeCipher {

    private static final byte[] KEY = {'y', 'y', 's', 't', 'a', 't'};

    public static byte[] xor(byte[] dat) {
        byte[] out = new byte[dat.length];
        for (int i = 0; i < dat.length; i++) {
            out[i] = (byte) (dat[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
