/*
 * Keeps decoded bitmaps in memory under string keys and serves as Volley's ImageLoader cache. The
 * capacity and each entry's size are both counted in kilobytes, so eviction keeps the total near
 * an eighth of the app's maximum heap.
 */
package jp.ralravex.appcapsule.sdk.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	
	/**
	 * Shared instance built at class load with the default size.
	 */
	public static BitmapCache instance = new BitmapCache();
	
    public BitmapCache() {
        this(defaultCacheSize());
    }
    
    public BitmapCache(int cacheSize) {
        super(cacheSize);
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public static int defaultCacheSize() {
        // Example: a 256 MB heap limit gives 262144 KB, and dividing by 8 gives a capacity of
        // 32768 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    protected int getBitmapSize(String key, Bitmap bitmap) {
        // Example: an ARGB_8888 bitmap of 100×100 has 400-byte rows, so 40000 bytes / 1024 = 39
        // KB. Integer division counts a bitmap under 1 KB as 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return getBitmapSize(key, bitmap);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

}
