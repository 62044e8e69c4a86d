/*
 * Tests the content provider at the authority made of the package name plus .assets, which serves
 * files from the APK's assets by path. The first test reads an asset's bytes directly and compares
 * them with what the resolver reports through query, getType, openInputStream and
 * openTypedAssetFileDescriptor. The second checks that a missing asset fails to open with the
 * app's message, while query still gives a name and no size column.
 */
package com.mivorio.dev824204.app1075721;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The path is relative to the assets root and goes into the URI unchanged.
     */
    private static final String PHOTO = "Gallery228509/gallery_1075721_824204_228509/photo1.jpg";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private Uri uri(String asset) {
        return Uri.parse("content://" + context.getPackageName() + ".assets/" + asset);
    }

    @Test
    public void servesAnAssetsNameSizeTypeAndBytes() throws IOException {
        byte[] bytes;
        try (InputStream in = context.getAssets().open(PHOTO)) {
            // Bytes read straight from AssetManager are what the provider's answers must match.
            bytes = in.readAllBytes();
        }

        try (Cursor cursor = resolver.query(uri(PHOTO), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The name is the path's last segment, the size is the asset's byte count, and a
            // mime_type column is served as well.
            assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        assertEquals("image/jpeg", resolver.getType(uri(PHOTO)));
        try (InputStream in = resolver.openInputStream(uri(PHOTO))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The descriptor must report the real length, not an unknown one.
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri(PHOTO), "image/*", null)) {
            assertEquals(bytes.length, fd.getLength());
        }
    }

    @Test
    public void refusesAnUnknownAssetAndLeavesItsSizeOut() {
        Uri missing = uri("missing.jpg");

        FileNotFoundException refused = assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
        // The message is the app's unable_to_open_file string formatted with the URI.
        assertEquals(context.getString(R.string.unable_to_open_file, missing), refused.getMessage());
        assertThrows(FileNotFoundException.class, () -> resolver.openTypedAssetFileDescriptor(missing, "image/*", null));

        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // getColumnIndex returns -1 for an absent column, so SIZE is left out rather than
            // filled with a made-up number.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
