package com.pelneno.mobilereload.mydigi;

import android.app.Application;

import com.a.a.b.a.d;
import com.a.a.b.c.b_2;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public class Appclass extends Application {
    @Override
    public void onCreate() {
        // Runs once per process before any activity is created, so this setup is in place for
        // every screen.
        super.onCreate();

        // default display options
        c_2 defaultOptions = new c_2.a_2()
        .b()
                .a()
                .a(d.EXACTLY)
                .a(new b_2(300)).c();

        //set image config
        e_2 config = new e_2.a_2(getApplicationContext())
                .a(defaultOptions)
                .a(new com.a.a.a.b.a.d())
                .a(100 * 1024 * 1024).a();  // cache 100 MB

        //inject config
        d_2.a().a(config);
    }
}
