package a;

/** Stand-in for the HTTP client's OkHttpClient: a small working replacement over HttpURLConnection. */
public class u {
    /** A call that runs the request. */
    public e a(x request) {
        return new e(request);
    }
}
