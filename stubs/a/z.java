package a;

/** Stand-in for the HTTP client's Response. */
public class z {
    private final int code;
    private final String url;
    private final ab body;

    z(int code, String url, ab body) {
        this.code = code;
        this.url = url;
        this.body = body;
    }

    /** True for a 2xx status. */
    public boolean c() {
        return code >= 200 && code < 300;
    }

    public ab f() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", url=" + url + "}";
    }
}
