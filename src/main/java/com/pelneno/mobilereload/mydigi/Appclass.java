/*
 * Configures the Universal Image Loader singleton in Application.onCreate, which runs once per
 * process. Images load by default with disk and memory caching, EXACTLY scaling and a 300 ms
 * fade-in. The memory cache holds bitmaps through weak references so the system can reclaim them,
 * and the disk cache is capped at 100 * 1024 * 1024 bytes.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class Appclass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // default display options
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        //set image config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024).build();  // cache 100 MB

        //inject config
        ImageLoader.getInstance().init(config);
    }
}
