/*
 * Decodes Base64 text held as ASCII bytes into raw bytes, skipping whitespace and returning null
 * on any other character outside the Base64 set.
 */
package com.lormevio.push.util;

public final class ByteCodec {

	private final static byte[] ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};


	public static byte[] decode(byte[] cdata)
	{
		return decode(cdata, cdata.length);
	}


	public static byte[] decode(byte[] cdata, int length)
	{
		// Upper bound on the output, since each four input bytes give at most three. Fewer than
		// four bytes returns an empty array, and the result is trimmed to its real size at the
		// end.
		int len = length / 4 * 3;
		if(len==0) return new byte[0];
		byte[] out = new byte[len];

		int bits = 0;
		int count = 0;
		int pad = 0;
		int outIndex=0;
		// drop trailing whitespace and count the '=' padding
		while (cdata[length-1] == '\n' || cdata[length-1] == '\r' || cdata[length-1] == ' ' || cdata[length-1] == '\t' || cdata[length-1] == '=') {
			if (cdata[length-1] == '=') pad++;
			length--;
		}
		for (int i = 0; i < length; i++) {
			int c = cdata[i];
			switch (c) {
				case '\n':
				case '\t':
				case ' ':
				case '\r':
					continue;
			}

			if (c >= 'A' && c <= 'Z') c -= 'A';
			else if (c >= 'a' && c <= 'z') c -= 'a' - 26;
			else if (c >= '0' && c <= '9') c -= '0' - 52;
			else if (c == '+' ) c = 62;
			else if (c == '/') c = 63;
			else {
				return null;
			}
			// Only the low 24 bits are ever read, so older bits pushed past them need no clearing.
			bits <<= 6;
			bits |= (byte) (c & 0xFF);

			// every fourth character completes three bytes
			if (count % 4 == 3) {

				out[outIndex++] = (byte) ((bits & 0xFF0000) >> 16);
				out[outIndex++] = (byte) ((bits & 0xFF00) >> 8);
				out[outIndex++] = (byte) (bits & 0xFF);
			}
			count++;
		}

		// Handles the final partial group. With pad 1, three characters (18 bits) remain and are
		// shifted 6 more to fill 24 bits, giving two bytes. For example, "TWE=" gives bits 79236,
		// then 5071104, which yields 77 and 97. With pad 2 only one byte is written.
		if (pad > 0) {
			bits <<= (pad * 6);
			out[outIndex++] = (byte) ((bits & 0xFF0000) >> 16);
			if (pad == 1) {
				out[outIndex++] = (byte) ((bits & 0xFF00) >> 8);
			}
		}
		byte[] out2 = new byte[outIndex];
		System.arraycopy(out, 0, out2, 0, outIndex);
		return out2;
	}

}
