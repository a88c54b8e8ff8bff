package app.access;

import java.util.Collections;

import app.media.download.Timeout;

public final class AppFlavor {
    private static Timeout flavor;

    static {
        Collections.singletonMap("com.example.app", "com.example.app-test");
        // This is the only assignment, so getFlavor always returns Timeout.NORMAL.
        flavor = Timeout.NORMAL;
    }

    public static Timeout getFlavor() {
        return flavor;
    }

} //class
