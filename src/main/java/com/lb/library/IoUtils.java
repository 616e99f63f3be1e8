/*
 * Stream helpers: copyStream moves bytes in 1 KiB chunks with optional cancel and progress
 * callbacks, and writeStringToFile builds on it and closes both of its streams with closeQuietly.
 */
package com.lb.library;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

	public static final void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyStream(InputStream in, OutputStream out, CancelChecker checker, ProgressListener listener) throws IOException {
		if (in == null || out == null) {
			return;
		}
		byte[] buffer = new byte[1024];
		int read;
		boolean hasListener = listener != null;
		boolean hasChecker = checker != null;
		// Cancellation is checked after each read, so a chunk that was already read when cancel is
		// seen is not written. onProgress gets that chunk's byte count, not a running total; e.g.
		// 2500 bytes report 1024, 1024 and 452.
		while ((read = in.read(buffer)) != -1 && !(hasChecker && checker.isCancelled())) {
			out.write(buffer, 0, read);
			if (hasListener) {
				listener.onProgress(read);
			}
		}
		out.flush();
	}

	public static boolean writeStringToFile(String content, File file, boolean append) {
		ByteArrayInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// getBytes uses the platform default charset; the method returns false if opening or
			// writing the file throws IOException.
			byte[] binaries = content.getBytes();
			inputStream = new ByteArrayInputStream(binaries);
			outputStream = new FileOutputStream(file, append);
			copyStream(inputStream, outputStream, null, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
		return false;
	}
}
