/*
 * Exposes one Timeout value, set to NORMAL when the class loads.
 */
package app.access;

import app.media.download.Timeout;

public final class AppFlavor {
    private static Timeout flavor;

    static {
        flavor = Timeout.NORMAL;
    }

    public static Timeout getFlavor() {
        return flavor;
    }

} //class
