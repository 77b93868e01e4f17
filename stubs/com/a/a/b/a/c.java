package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

/** Stand-in for the image loader's ImageLoadingListener. */
public interface c {
    /** Started. */
    void a(String imageUri, View view);

    /** Complete. */
    void a(String imageUri, View view, Bitmap bitmap);

    /** Failed. */
    void a(String imageUri, View view, a_2 failReason);

    /** Cancelled. */
    void b(String imageUri, View view);
}
