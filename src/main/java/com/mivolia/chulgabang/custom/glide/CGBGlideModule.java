/*
 * Sets up Glide's caches when Glide applies this module. The disk cache goes in a "cgb/image"
 * folder on external storage when that storage is mounted, and otherwise in the Facebook SDK's
 * cache directory. The folder is created if it is missing, then passed to the disk cache factory
 * together with the 10 MiB limit. The memory LRU cache gets one eighth of the heap limit, and
 * registerComponents adds nothing.
 */
package com.mivolia.chulgabang.custom.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.facebook.FacebookSdk;

import java.io.File;

public class CGBGlideModule implements GlideModule {

    /**
     * Heap limit in KiB: a 256 MiB limit gives 262144, so cacheSize becomes 262144 / 8 * 1024 =
     * 33554432 bytes (32 MiB).
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    //use 1/8th of the available memory for this memory cache, in bytes as the cache counts them.
    private final int cacheSize = maxMemory / 8 * 1024;

    /**
     * 1024 * 1024 * 10 = 10485760 bytes.
     */
    private final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private File cacheDir;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "cgb/image");
        } else {
            cacheDir = FacebookSdk.getCacheDir();
        }

        // mkdirs also creates any missing parent folders before the path reaches the disk cache.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        builder
                .setDiskCache(
                        new ExternalCacheDiskCacheFactory(context, cacheDir.getPath(), DISK_CACHE_SIZE)
                )
                .setMemoryCache(
                        new LruResourceCache(cacheSize)
                );
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
