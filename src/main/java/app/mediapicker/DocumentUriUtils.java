/*
 * Helps map a document Uri to a file path. The three checks tell the providers apart by authority,
 * and getDataColumn queries a content Uri for its path.
 */
package app.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Tells the document providers apart by their Uri authority and reads the file path column of a
 * content Uri.
 */
class DocumentUriUtils {

    static boolean isExternalStorageDocument(Uri uri) {
        // equals is called on the constant, so a Uri without an authority gives false rather than
        // throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The "_data" column (file path) of the first row matching the selection, or null when the
     * Uri is null, the query fails or nothing matches.
     */
    static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        final String column = "_data";
        Cursor cursor = null;
        try {
            // Asks for this one column only; selection and selectionArgs narrow the rows as in any
            // ContentResolver query.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no such column, and the catch
                // below turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
