/*
 * Closes a cursor and a paired resource in one call, skipping whichever is null and printing, not
 * throwing, an IOException from the second.
 */
package com.lb.library;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public class CursorUtils {

	/**
	 * Closes the cursor and a second resource (such as its database); either may be null.
	 */
	public static void close(Cursor cursor, Closeable second) {
		if (cursor != null) {
			cursor.close();
		}
		if (second != null) {
			try {
				second.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
