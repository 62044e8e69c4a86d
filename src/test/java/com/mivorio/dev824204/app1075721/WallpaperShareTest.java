/*
 * Robolectric tests of the gallery's wallpaper and share actions, from the options menu and from
 * the photo's long-press context menu. LegacyMediaStore takes the place of Robolectric's
 * MediaStore, so saved copies get row URIs keyed by their _data path. The tests cover saving a
 * copy to the public Pictures folder and offering it through a chooser, and the write-permission
 * request with and without a rationale. They also cover the fallback when nothing handles the
 * chooser, sharing through the app's file provider, a failed write, and leaving out the wallpaper
 * items where a device cannot set one.
 */
package com.mivorio.dev824204.app1075721;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The host's MediaStore as a device shows it to an app that targets SDK 28: rows keep the
     * _data path they are given. Robolectric's own fake refuses _data, as for newer targets.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * The path at index i is row id i + 1, so ids start at 1 in insertion order; no row is
         * ever removed.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only selectionArgs[0] is read, as an exact path, so it must be non-null, and each
            // row has one value, so the caller must ask for exactly one column. A known path gives
            // one row with its id (the second path inserted gives 2); an unknown path gives an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores the _data path and appends the new id to the URI; the first insert gives the
            // base URI plus /1.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted or updated, so both report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private LegacyMediaStore mediaStore;

    @Before
    public void setUpMediaStore() {
        // Registers a new, empty provider under MediaStore.AUTHORITY before each test, so resolver
        // calls on MediaStore URIs reach it.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    private static ContentValues data(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return values;
    }

    private static byte[] asset(Gallery228509_Content activity, int position) throws IOException {
        // The file name at this position in Gallery228509_photo_files, read from the gallery's
        // asset folder, gives the bytes that a saved or shared copy must match.
        String file = activity.getResources().getStringArray(R.array.Gallery228509_photo_files)[position];
        try (InputStream in = activity.getAssets().open("Gallery228509/gallery_1075721_824204_228509/" + file)) {
            return in.readAllBytes();
        }
    }

    private static File savedCopy(String name) {
        // Copies go into a fixed folder under the public Pictures directory, as the given name,
        // e.g. wallpaper.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Feliz anivers\u00e1rio! - fotos/" + name);
    }

    /** The intent inside the next started chooser. */
    private static Intent chosen(Gallery228509_Content activity) {
        // Robolectric removes each started intent from its queue as it is read, so calls in a row
        // see starts in a row.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Long-presses the shown photo and picks an item of the context menu. */
    private static void contextMenuItem(Gallery228509_Content activity, int item) {
        // The long press opens the context menu that PhotoViewerFragment registers; Robolectric
        // shows it as an AlertDialog whose items are the menu items in order.
        assertTrue(GalleryTest.page(activity, activity.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void setAsWallpaperSavesACopyAndOffersItsMediaStoreUri() throws IOException {
        // Granted before launch, so the save runs with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        Gallery228509_Content activity = GalleryTest.start(null).get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // Photo 0 is shown, so its asset is saved as wallpaper.jpg.
        assertArrayEquals(asset(activity, 0), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data is a row URI under the external images URI, given by the provider on insert.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A copy that MediaStore already lists is looked up by its path rather than inserted.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data(savedCopy("wallpaper1.jpg")));
        // Context item 0 is the wallpaper action.
        contextMenuItem(activity, 0);
        assertArrayEquals(asset(activity, 0), Files.readAllBytes(savedCopy("wallpaper1.jpg").toPath()));
        // Rows so far: wallpaper.jpg is id 1 from the first save and wallpaper1.jpg is id 2 from
        // the insert above. The second save writes wallpaper1.jpg and finds id 2 by its path, so
        // the URI ends in /2.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), chosen(activity).getData());
    }

    @Test
    public void withoutThePermissionItIsAskedForFirst() {
        Gallery228509_Content activity = GalleryTest.start(null).get();

        // Without a rationale the permission is asked for at once.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // The request code must be 2, and no dialog is shown when no rationale is due.
        ShadowActivity.PermissionsRequest direct = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, direct.requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // From here the rationale is due, so the screen explains before it asks.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The dialog alone requests nothing; the last request is still the direct one.
        assertSame(direct, shadowOf(activity).getLastRequestedPermission());
        // The positive button makes the request, and the idle runs what the click posted.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Clears earlier starts, so a later start can only come from the results below.
        shadowOf(activity).clearNextStartedActivities();

        // An empty grant array, which the platform gives when the request is cancelled, starts
        // nothing.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A granted result goes on to the save and the chooser.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(activity).getAction());
    }

    @Test
    public void withNoAppForTheChooserTheFallbackSetsOrOffersTheWallpaper() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // With checkActivities on, startActivity throws when nothing resolves an intent, and no
        // chooser app or picker is registered yet.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery228509_Content activity = GalleryTest.start(null).get();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

        // A wallpaper change that this screen did not make shows nothing.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // With no chooser app and no picker, the wallpaper is set directly through
        // WallpaperManager.
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        // Two change broadcasts but one toast: only the first change after the screen sets the
        // wallpaper is announced.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("picker", "picker.Picker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        // resolveActivity needs CATEGORY_DEFAULT in the filter, and with it canHandleFallback
        // turns true.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // Now the menu item offers the picker instead of setting the wallpaper itself.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws IOException {
        // Starts on photo 1, so the shared copy must hold that asset.
        Gallery228509_Content activity = GalleryTest.start(1).get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI from the package's .provider authority, readable through the
        // resolver.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(activity, 1), in.readAllBytes());
        }

        // Context item 1 is share.
        contextMenuItem(activity, 1);
        assertEquals(Intent.ACTION_SEND, chosen(activity).getAction());

        // When the copy cannot be written, nothing is started and the screen stays.
        File files = activity.getFilesDir();
        for (File file : files.listFiles()) {
            file.delete();
        }
        // A plain file in place of the files directory makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failed share starts nothing and leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wallpaperItemsAreLeftOutWhereTheDeviceCannotSetOne() {
        // Set before launch, so the menus are built with wallpaper unsupported.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsWallpaperSupported(false);
        Gallery228509_Content activity = GalleryTest.start(null).get();

        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertTrue(GalleryTest.page(activity, 0).findViewById(R.id.photo).performLongClick());
        Adapter items = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getAdapter();
        // Only the share item is left in the context menu.
        assertEquals(1, items.getCount());
        assertEquals(activity.getString(R.string.photo_context_menu_share), ((MenuItem) items.getItem(0)).getTitle());
    }
}
