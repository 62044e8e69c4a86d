/*
 * Serves files bundled in the app's assets through a content provider. The URI path, minus its
 * leading slash, names the asset. openAssetFile and openTypedAssetFile return that asset as a
 * descriptor, and query describes it in one metadata row. All three use the assetManager set in
 * onCreate, so onCreate must run before them. Every URI is reported as JPEG, and insert, update
 * and delete change nothing.
 */
package com.mivorio.dev824204.app1075721;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the text for each FileNotFoundException from the app's string resource, with the URI
     * filled in.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so path "/photos/a.jpg" names the asset "photos/a.jpg".
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // openFd throws IOException for a missing or compressed asset, and that failure
            // reaches the caller as FileNotFoundException.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Zero means the size is unknown. A failed open and an empty asset both leave it at 0, and
        // either way the _size column is left out.
        long length = 0;
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(fileName);
                if (fd != null) {
                    // The descriptor is opened only to read the length, and it is closed straight
                    // after.
                    length = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                        // length was already read; a failed close is ignored
                    }
                }
            } catch (IOException e) {
                // unreadable asset: size stays unknown (0)
            }
        }

        // the size column is only reported when the length is known
        String[] columnNames;
        if (length == 0) {
            columnNames = new String[]{"_display_name", "mime_type", "_data"};
        } else {
            columnNames = new String[]{"_display_name", "_size", "mime_type", "_data"};
        }
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        if (length == 0) {
            // The display name and _data both hold the last path segment, e.g. "a.jpg" for
            // "/photos/a.jpg".
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    length,
                    "image/jpeg",
                    uri.getLastPathSegment()});
        }

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No rows are ever changed, so the count is always zero.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
