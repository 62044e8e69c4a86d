/*
 * Full-screen photo viewer that pages through images bundled in the app's assets. Titles and
 * captions come from parallel string-array resources. A ViewPager backed by PhotoPagerAdapter
 * builds one PhotoViewerFragment per position, and the activity pushes the shared captionsVisible
 * flag into those fragments on page changes and whenever the captions menu item toggles it. The
 * options and context menus lead to wallpaper and share actions: wallpaper copies the asset into a
 * public pictures folder and offers it through an attach-data chooser, and sharing copies it into
 * internal storage and exposes it through a file provider URI. A receiver registered in onCreate
 * and unregistered in onDestroy turns the system's wallpaper-changed broadcast into a success
 * toast while wallpaperPending is set.
 */
package com.mivorio.dev824204.app1075721;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev824204.app1075721.ads.AdSizes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery228509_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Static, so one helper is shared by every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    int lastPosition = -1;
    /**
     * Set to 2 just before asking for storage permission, which matches the only case
     * onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate moves the pager to the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean restoreIndexFromExtras = true;

    /**
     * Computed once per instance from SdkHelper. It gates the wallpaper menu items and both
     * wallpaper paths, so when it is false nothing here touches the wallpaper.
     */
    private boolean wallpaperEnabled = !SdkHelper.isWallpaperUnsupported();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a wallpaper is written through WallpaperManager, and cleared on failure
     * or by WallpaperSetReceiver, so the success toast only follows wallpapers set from this
     * screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Also decides whether the captions toggle stays in the options menu; captionsVisible holds
     * the live state and is saved under CAPTION_STATE.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;
    private CaptionHelper captionHelper = null;

    private Uri saveToGallery(final int position, final boolean setAsWallpaper) {
        Uri localUri = null;

        final String path = getPhotoPath(position);

        if (!path.isEmpty()) {
            Uri assetUri = Uri.parse(path);

            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();

                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (setAsWallpaper) {
                    final String wallpaperLabel = "wallpaper";

                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = wallpaperLabel;
                    } else {
                        fileName = wallpaperLabel;
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File photoDir;

                // getExternalStoragePublicDirectory only exists from Froyo on, so older devices
                // build the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Feliz anivers\u00e1rio! - fotos");
                } else {
                    photoDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                    + File.separator + "Feliz anivers\u00e1rio! - fotos");
                }

                // Creates the album folder on first use, including any missing parent folders.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                String baseDir = photoDir.getAbsolutePath();

                String uri = null;
                if (baseDir != null) {
                    // Picks the first name not yet on disk, so earlier saves are never
                    // overwritten.
                    uri = uniqueFileUri(baseDir, fileName, extension);
                }

                File file = null;

                if (uri != null) {
                    localUri = Uri.parse(uri);
                    if (localUri != null) {
                        file = new File(localUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws and the exception is logged below.
                        copyStream(getResources().getAssets().openFd(path), file);

                        // Asks the media scanner to index the new file so that gallery apps and
                        // the MediaStore lookup in findOrInsertMediaUri can see it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return localUri;
    }

    /**
     * Looks for a MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content URI from its _ID. If no row matches but the file exists, it inserts a row
     * holding only that path and returns the insert URI. It returns null when neither applies, for
     * example when the file was never written. The cursor is closed after either branch.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        String[] projection = {BaseColumns._ID};

        ContentResolver cr = context.getContentResolver();

        Uri result = null;

        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
                projection,
                Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
            int id = cursor.getInt(columnIndex);

            result = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, filePath);

            result = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    private static String uniqueFileUri(String baseDir, String baseFileName, String extension) {
        int i = 0;

        String fileName = baseFileName + extension;

        File file = new File(baseDir, fileName);
        while (file.exists()) {
            ++i;
            fileName = baseFileName + i + extension;
            file = new File(baseDir, fileName);
        }

        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menu actions. It sets the wallpaper at once when
     * write-storage permission is already held, and otherwise asks for it with request code 2,
     * first showing a rationale dialog when the system says one is due. onRequestPermissionsResult
     * then continues with setWallpaper if the user grants the permission.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener, so only the positive button starts
                        // the request; Cancel just closes the dialog.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery228509_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                showRationaleDialog(getString(R.string.file_save_permission_request), buttonListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }

        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Pushes the caption flag into the fragment for position, and ignores positions outside 0 to
     * count-1. Going through instantiateItem also refreshes the weak reference kept in
     * fragmentRefs.
     */
    private void updateFragmentState(int position, boolean captionsVisible, boolean showCaption) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionsVisible(captionsVisible, showCaption);
            }
        }
    }

    /**
     * Copies the whole asset to dstFile in 8 KB chunks, replacing any existing content. Both
     * streams are closed in finally, and an IOException from the copy or from closing is logged
     * and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor srcFileDesc, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        final int bufferSize = 8192;

        try {
            byte[] buffer = new byte[bufferSize];

            in = new BufferedInputStream(srcFileDesc.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            int bytesReadCount;

            while ((bytesReadCount = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesReadCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * One listener serves both buttons, and the caller tells them apart by the which argument.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);

        builder.create().show();
    }

    /**
     * Gates the share entries in both menus as well as share-intent building.
     */
    private boolean shareEnabled = true;

    /**
     * Builds an ACTION_SEND image intent for position. It copies the asset into internal files
     * storage under the current time in milliseconds followed by the asset's extension, so a .png
     * asset becomes a name like 123456.png. It then exposes the copy through the file provider
     * with authority package name plus ".provider" and grants read access. Returns null when
     * sharing is off, the position has no asset, or any exception occurs during the copy or the
     * URI lookup.
     */
    private Intent buildShareIntent(int position) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("image/*");

            final String path = getPhotoPath(position);

            if (!path.isEmpty()) {
                String filename = path.substring(path.lastIndexOf("."));
                filename = Long.toString(System.currentTimeMillis()) + filename;

                File fileToShare = new File(getFilesDir(), filename);
                try {
                    InputStream inputStream = getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    FileOutputStream out = new FileOutputStream(fileToShare);
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.close();
                    inputStream.close();

                    Uri fileUri = FileProviderWrapper.getUriForFile(
                            getApplicationContext(), getPackageName() + ".provider",
                            fileToShare);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null from buildShareIntent passes
     * through, so callers skip startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;

        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Maps a pager position to an asset path by prefixing the gallery's asset folder to that entry
     * of the photo-files array. Out-of-range positions give an empty string, which callers check
     * with isEmpty before doing anything with the file.
     */
    private String getPhotoPath(int position) {
        String path = "";

        final String[] photoFiles =
                getResources().getStringArray(R.array.Gallery228509_photo_files);

        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            path = "Gallery228509/gallery_1075721_824204_228509/" + photoFiles[position];
        }

        return path;
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper reports chooser support, this hands off to
     * attachAsWallpaper so the user can pick a handler. Otherwise it streams the asset straight
     * into WallpaperManager. wallpaperPending is raised before setStream so that the resulting
     * wallpaper-changed broadcast shows the success toast; on IOException the flag is reset and a
     * failure toast is shown instead.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
                attachAsWallpaper(position);
            } else {
                final String path = getPhotoPath(position);
                if (!path.isEmpty()) {
                    try {
                        wallpaperPending = true;

                        InputStream fileStream = getResources().getAssets().open(path);
                        WallpaperManager manager = WallpaperManager.getInstance(this);

                        manager.setStream(fileStream);
                        fileStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a wallpaper-named copy into the album, resolves it to a MediaStore content URI and
     * offers it through an ACTION_ATTACH_DATA chooser with read and write URI grants. If no
     * activity can start the chooser, WallpaperHelper's fallback runs when it is available;
     * otherwise the asset is written directly through WallpaperManager, the same way setWallpaper
     * does on older devices.
     */
    private void attachAsWallpaper(int position) {
        if (wallpaperEnabled) {
            final String path = getPhotoPath(position);

            if (!path.isEmpty()) {
                // wallpaperEnabled is true at this point, so the copy is named with the
                // "wallpaper" base.
                Uri saveUri = saveToGallery(position, wallpaperEnabled);

                Uri imageUri = findOrInsertMediaUri(this, new File(saveUri.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser =
                            Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.canHandleFallback()) {
                            WallpaperHelper.handleFallback(this);
                        } else {
                            final String assetPath = getPhotoPath(position);
                            try {
                                if (!assetPath.isEmpty()) {
                                    wallpaperPending = true;

                                    InputStream fileStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);

                                    manager.setStream(fileStream);
                                    fileStream.close();

                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException ioe) {
                                wallpaperPending = false;

                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery228509_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the base class's two unpinned detail styles for their pinned counterparts; any other
     * style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids set in onCreateContextMenu: 1 is wallpaper and 3 is share, while
     * 2 is consumed with no action. Any other group, or a current item of -1, falls through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int currentPosition = pager.getCurrentItem();

        if (currentPosition != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(currentPosition);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery228509_activity_title);

        // Restores the caption flag after recreation, defaulting to visible when the key is
        // missing.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            captionsVisible = captionsDefault;
        }

        captionHelper = CaptionHelper.getInstance(this);

        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
        // lifetime.
        IntentFilter wallpaperSetFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperSetFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // 16 dp between pages, converted to pixels, for example 32 px at a display density of 2.0.
        float pageMargin = 16f;
        int pageMarginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pageMargin, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPixels);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromExtras) {
            int position = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            // A missing extra or -1 leaves the pager on its first page, and the jump is made
            // without a scroll animation.
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        AdLoader.loadBannerAd(this, findViewById(R.id.contentAdLayout), AdSizes.Banner);
    }

    /**
     * The group ids added here are the cases handled in onContextItemSelected, and the items
     * appear only while their feature flags are set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Drops the captions item when captions default to off and the wallpaper item when wallpapers
     * are unsupported. The share item is added in code with id R.id.share and is always shown as
     * an action, which is the id onOptionsItemSelected matches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadBannerAd(this, findViewById(R.id.contentAdLayout), AdSizes.Banner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle flips captionsVisible, updates the current page with showCaption set to
     * true and every other live page with false. The wallpaper and share items run the same
     * actions as the context menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();

                updateFragmentState(currentPosition, captionsVisible, true);

                // Reads fragmentRefs rather than calling instantiateItem, so only fragments that
                // are still alive are touched; references that were cleared or collected yield
                // null and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != currentPosition && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }

                result = true;
                break;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                result = true;
                break;
            case R.id.share:
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates captions on page position and on the page after it. Out-of-range positions are
        // skipped by updateFragmentState.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's selectedView before the newly selected page's caption state is
        // refreshed.
        pager.selectedView = null;
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 is the storage request from requestWallpaperPermission. If it is granted,
     * this continues with setWallpaper for the page on screen now; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default as onCreate.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bundle key under which the caption visibility survives recreation.
     */
    private static final String CAPTION_STATE = "CaptionState";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Page count and content come from the parallel files, titles and captions arrays, all indexed
     * by position. fragmentRefs holds weak references to the fragments handed out by
     * instantiateItem, so the captions toggle can reach live pages without keeping destroyed ones
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only the reference is cleared and the map entry stays, so later lookups get a null
            // fragment for this position until it is instantiated again.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            final Resources resources = getResources();
            // Re-reads the resource array on each call; the count equals the number of photo
            // files.
            return resources.getStringArray(R.array.Gallery228509_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;

            final Resources resources = getResources();
            if (resources != null) {
                final String[] files =
                        resources.getStringArray(R.array.Gallery228509_photo_files);
                final String[] titles =
                        resources.getStringArray(R.array.Gallery228509_photo_titles);
                final String[] captions =
                        resources.getStringArray(R.array.Gallery228509_photo_captions);

                if (files != null && titles != null && captions != null) {
                    result = PhotoViewerFragment.newInstance("Gallery228509/gallery_1075721_824204_228509/" +
                                    files[position], titles[position], captions[position], captionsVisible,
                            captionHelper);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) object;

                // Replaces any earlier reference for this position, so the map always points at
                // the most recently instantiated fragment.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }

            return object;
        }
    }

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_main);
    }


    /**
     * Shows the success toast and clears wallpaperPending only while the flag is set, so wallpaper
     * changes made outside this screen produce no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
