/*
 * Holds compression settings as public static fields and provides inflateBytes, a Deflate
 * decompressor that returns its input unchanged on a format error. The remaining methods pass
 * their arguments to JniLib together with a fixed integer and cast whatever comes back.
 */
package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class CompressUtil {

	public static void closeStream(final Closeable stream) {
		JniLib.cV(stream, 261);
	}

	private static byte[] processBytes(byte[] input) {
		return (byte[]) JniLib.cL(input, 262);
	}

	public static String convertString(String input) {
		return (String) JniLib.cL(input, 263);
	}

	public static String transformText(String input) {
		return (String) JniLib.cL(input, 259);
	}

	private static byte[] inflateBytes(byte[] input) {
		Inflater decompressor = new Inflater();
		// The output buffer starts at the compressed length and grows as inflated data is written.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

		byte[] buf = new byte[1024];
		// on a format error the original input is returned unchanged
		byte[] output = input;

		try {

			decompressor.setInput(input);
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				// Without this check a truncated stream would loop forever, because inflate keeps
				// returning 0 and finished() never becomes true.
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary()))
					throw new DataFormatException("incomplete compressed input");
				bos.write(buf, 0, count);
			}

			output = bos.toByteArray();
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
				// end() frees the Inflater's native memory, which would otherwise be held until
				// finalization.
				decompressor.end();
			} catch (Exception e) { }
		}

		return output;
	}

	public static void startUpdate() {
		JniLib.cV(260);
	}
	
	public static boolean enabled;
	public static int minCompressLevel;
	public static int mediumCompressLevel;
	public static int maxCompressLevel;
	public static int compressionMode;
	public static int chunkSize, maxBufferSize;
	public static Set<String> compressedTypes;
	
	static {
		enabled  = true;
		// Levels run from 1 (BEST_SPEED) to 9 (BEST_COMPRESSION), with 5 between them.
		minCompressLevel = Deflater.BEST_SPEED;
		mediumCompressLevel = 5;
		maxCompressLevel = Deflater.BEST_COMPRESSION;
		// chunkSize is 1024 bytes and maxBufferSize ten chunks, 10240 bytes.
		chunkSize = 1 << 10;
		maxBufferSize = chunkSize * 10;
		compressedTypes = new HashSet<>();
		compressionMode = 1;
	}

}
