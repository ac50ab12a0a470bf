package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the SDK 35
 * jar lacks, so every WallpaperManager call would fail under the tests. Nothing uses it.
 */
public final class WallpaperDescription {
}
