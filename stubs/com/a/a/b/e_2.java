package com.a.a.b;

import android.content.Context;

import com.a.a.a.b.a.d;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Stand-in for the image loader's ImageLoaderConfiguration: wraps Universal Image Loader's own. */
public class e_2 {
    final ImageLoaderConfiguration config;

    e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Default display options. */
        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public a_2 a(d memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        /** Disk cache size in bytes. */
        public a_2 a(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
