// Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which
// SDK 35 lacks; an empty class of that name lets WallpaperManager load.
package android.app.wallpaper;

/**
 * Must stay in package android.app.wallpaper. Only the name is looked up, so it needs no members.
 */
public class WallpaperDescription {
}
