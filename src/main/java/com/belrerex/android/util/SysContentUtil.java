package com.belrerex.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SysContentUtil {

	/**
	 * File path behind a file:// or content:// uri; for content it is the _data column, null when
	 * the provider has no row for it.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String path = null;
			// Asks only for the _data column of the uri's row.
			Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// Throws when the provider has no _data column.
					path = c.getString(c.getColumnIndexOrThrow("_data"));
				}
				// Closed whether or not a row was found.
				c.close();
			}
			return path;
		}
		return uri.getPath();
	}
}
