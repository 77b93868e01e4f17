package a;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for the HTTP client's ResponseBody. */
public class ab {
    private final byte[] bytes;

    ab(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The body as UTF-8 text. */
    public String d() throws IOException {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
