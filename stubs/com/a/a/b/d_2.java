package com.a.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.a.a_2;
import com.a.a.b.a.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Stand-in for the image loader's ImageLoader: hands on to Universal Image Loader 1.9.5. */
public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    /** Sets the loader up (ImageLoader.init). */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.config);
    }

    /** Shows the image at uri in view (ImageLoader.displayImage). */
    public void a(String uri, ImageView view, c_2 options, final c listener) {
        ImageLoader.getInstance().displayImage(uri, view, options.options, new ImageLoadingListener() {
            public void onLoadingStarted(String u, View v) {
                listener.a(u, v);
            }

            public void onLoadingFailed(String u, View v, FailReason reason) {
                listener.a(u, v, new a_2(reason));
            }

            public void onLoadingComplete(String u, View v, Bitmap bitmap) {
                listener.a(u, v, bitmap);
            }

            public void onLoadingCancelled(String u, View v) {
                listener.b(u, v);
            }
        });
    }
}
