package com.a.a.b;

import com.a.a.b.a.d;
import com.a.a.b.c.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Stand-in for the image loader's DisplayImageOptions: wraps Universal Image Loader's own. */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image while loading. */
        public a_2 c(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** Image for an empty uri. */
        public a_2 a(int resId) {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        /** Image when loading fails. */
        public a_2 b(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        /** Cache in memory. */
        public a_2 a() {
            builder.cacheInMemory(true);
            return this;
        }

        /** Cache on disk. */
        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public a_2 a(d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a_2 a(b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
