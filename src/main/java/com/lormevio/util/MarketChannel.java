/*
 * Reads a channel string stored at the very end of the app's own APK file. The APK path is found
 * through reflection on the context. readComment then checks that the file ends with five marker
 * bytes, reads a two-byte little-endian length just before them, and decodes that many preceding
 * bytes as UTF-8. Any failure falls back to the caller's default. The first result is cached in a
 * static field, and the captured exception is dropped by getMarket.
 */
package com.lormevio.util;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MarketChannel {
	private static final String tag = MarketChannel.class.getSimpleName();
	/**
	 * Guarded by the synchronized getMarket; once set, later calls return it no matter what
	 * default they pass.
	 */
	private static String cachedMarket = null;

	public static String getMarket(Object context) {
		return getMarket(context, "");
	}

	/**
	 * If reading fails and defaultVal is null, the cache stays null, so the next call reads the
	 * file again.
	 */
	public static synchronized String getMarket(Object context, String defaultVal) {
		if (cachedMarket == null) {
			MarketInfo info = readMarketInfo(context, defaultVal);
			cachedMarket = info.market;
		}
		return cachedMarket;
	}

	private static MarketInfo readMarketInfo(Object context, String defaultVal) {
		Exception error = null;
		String content = null;
		try {
			String apkPath = ZipComments.getSourceDir(context);
			File file = new File(apkPath);

			content = ZipComments.getComment(file);

		} catch (Exception e) {
			// Reflection and I/O errors alike leave content null, so the default is returned.
			error = e;

		}

		return new MarketInfo(content != null ? content : defaultVal, error);
	}


	public static class ZipComments {
		final static byte[] endMagic = new byte[]{0x21, 0x5a, 0x58, 0x4b, 0x21}; // !ZXK!
		private static String getSourceDir(Object context)
				throws ClassNotFoundException, InvocationTargetException, IllegalAccessException,
					   NoSuchFieldException, NoSuchMethodException {
			// Classes are looked up by name, so context must be an android.content.Context
			// instance, or invoke throws.
			Class<?> contextClass = Class.forName("android.content.Context");
			Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");
			Method getApplicationInfoMethod = contextClass.getMethod("getApplicationInfo");
			Object applicationInfo = getApplicationInfoMethod.invoke(context);
			String dir = (String) applicationInfoClass.getField("publicSourceDir").get(applicationInfo);
			// Falls back from publicSourceDir to sourceDir and then to getPackageCodePath, taking
			// the first non-null path.
			if (dir == null) {
				dir = (String) applicationInfoClass.getField("sourceDir").get(applicationInfo);
			}
			if (dir == null) {
				dir = (String) contextClass.getMethod("getPackageCodePath").invoke(context);
			}
			return dir;
		}

		private static boolean hasEndMagic(byte[] bytes) {
			if (bytes.length != endMagic.length) {
				return false;
			}
			for (int i = 0; i < endMagic.length; i++) {
				if (bytes[i] != endMagic[i]) {
					return false;
				}
			}
			return true;
		}

		private static short readLittleShort(DataInput in)
				throws IOException {
			byte[] bytes = new byte[2];
			in.readFully(bytes);
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			return buf.getShort(0);
		}

		/**
		 * Read a zip file's comment.
		 *
		 * @param archiveFile zip archive file .
		 * @return zip's comment. Never null.
		 * @throws java.io.IOException        any exception during reading the file.
		 */
		public static String readComment(File archiveFile) throws IOException {
			RandomAccessFile rf = null;
			try {
				rf = new RandomAccessFile(archiveFile, "r");
				long fileLen = rf.length();
				byte[] magAndSig = new byte[endMagic.length];
				// Expected tail layout is [comment][2-byte length][5 magic bytes]; with fileLen
				// 1000 and a 12-byte comment, the magic is at 995–999, the length at 993–994, and
				// the comment at 981–992.
				rf.seek(fileLen - endMagic.length);
				rf.readFully(magAndSig);
				if (!hasEndMagic(magAndSig)) {
					throw new IOException("zip comment magic bytes not found");
				}
				rf.seek(fileLen - endMagic.length - 2);
				// The length is read as a signed short, so values of 32768 or more come out
				// negative and are rejected by the check below, as is zero.
				int commentLen = readLittleShort(rf);
				if (commentLen <= 0) {
					throw new IOException("zip comment content not found");
				}
				rf.seek(fileLen - endMagic.length - 2 - commentLen);
				byte[] commentBytes = new byte[commentLen];
				rf.readFully(commentBytes);
				return new String(commentBytes, "UTF-8");
			} finally {
				// Closes the file on both the normal return and any thrown IOException.
				if (rf != null) {
					rf.close();
				}
			}
		}

		public static String getComment(File file) throws IOException {
			return readComment(file);
		}
	}

	/**
	 * Holds the resolved channel, or the default, together with the exception that caused the
	 * fallback, if any.
	 */
	public static class MarketInfo {
		public final String market;
		public final Exception error;

		public MarketInfo(String market, Exception error) {
			this.market = market;
			this.error = error;
		}

		@Override
		public String toString() {
			return "MarketInfo{" +
					"market='" + market + '\'' +
					", error=" + error +
					'}';
		}
	}
}
