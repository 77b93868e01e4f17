package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/** Stand-in for the image loader's FailReason: wraps Universal Image Loader's own. */
public class a_2 {
    final FailReason reason;

    public a_2(FailReason reason) {
        this.reason = reason;
    }
}
