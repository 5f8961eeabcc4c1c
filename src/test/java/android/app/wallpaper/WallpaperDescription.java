package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, and
 * android-all 15 lacks it, so WallpaperManager can't be reached without it. Only its name is used.
 */
public final class WallpaperDescription {
}
