/*
 * Test stand-in: Robolectric's WallpaperManager shadow names this API 36 class, which the SDK 35
 * android-all jar lacks, so WallpaperManager fails to load without it. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * The name and package must stay exactly as they are; no members are needed.
 */
public class WallpaperDescription {
}
