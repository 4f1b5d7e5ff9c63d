/*
 * Turns a media Uri into a filesystem path and uses the content resolver only for content Uris.
 */
package com.netease.neox.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a picked or captured media Uri to a local file path.
 */
public class UriUtils
{
	/**
	 * A file Uri gives its path; a content Uri gives its _data column. Anything else, or a row
	 * without a path, gives null.
	 */
	public static String getRealFilePath(Context context, Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme, e.g. one parsed from "/sdcard/a.mp4", is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
		{
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
		{
			return null;
		}
		String path = null;
		Cursor cursor = null;
		try
		{
			// Only the data column is asked for, so a provider that does not expose it gives no
			// path.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0)
				{
					path = cursor.getString(index);
				}
			}
		}
		catch (Exception e)
		{
			// Any query failure, such as a missing permission, gives null instead of throwing.
			path = null;
		}
		finally
		{
			// The cursor is closed on every path, including after an exception.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return path;
	}
}
