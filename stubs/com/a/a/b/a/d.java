package com.a.a.b.a;

/** Stand-in for the image loader's ImageScaleType; maps by name to Universal Image Loader's. */
public enum d {
    EXACTLY
}
