package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Stand-in for the support library's Fragment: a small working replacement over
 * android.app.Fragment, under the member names the app calls.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        q();
    }

    public void q() {
    }

    public Context c() {
        return getActivity();
    }

    public Bundle b() {
        return getArguments();
    }

    public Resources e() {
        return getResources();
    }
}
