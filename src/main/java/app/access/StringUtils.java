package app.access;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class offers some helper methods for handling strings.
 */
public final class StringUtils {
    /**
     * This method returns only the filename part of an URL.
     *
     * @param url URL to extract
     * @return Filename in URL
     */
    public static String getFileName(final String url) {
        // Query strings stay attached: "a/b/c.zip?x=1" gives "c.zip?x=1".
        return substringAfterLast(url, '/');
    } //getFileName()

    /**
     * This method returns the file extension in an URL.
     *
     * @param url URL to extract
     * @return File extension
     */
    public static String getFileExtension(final String url) {
        // Without a dot the whole input comes back, and a dot in a directory name counts: "a.b/c"
        // gives "b/c".
        return substringAfterLast(url, '.');
    } //getFileExtension()

    /**
     * Gets the substring after the last occurrence of a separator.
     * The separator is not returned.
     * If nothing is found, the string input is returned.
     * <p/>
     * <pre>
     * StringUtils.substringAfterLast(null, *)      = null
     * StringUtils.substringAfterLast("", *)        = ""
     * StringUtils.substringAfterLast("a/b/c", '&#47;') = "c"
     * StringUtils.substringAfterLast("a/b/c/", '&#47;') = ""
     * </pre>
     *
     * @param str       the String to get a substring from, may be null
     * @param separator the separator to use
     * @return the substring after the last occurrence of the separator,
     * <code>null</code> if null String input
     */
    private static String substringAfterLast(final String str, final char separator) {
        if (str == null) {
            return null;
        }

        int pos = str.lastIndexOf(separator);

        // lastIndexOf gives -1 when the separator is absent, so substring(0) returns the whole
        // input.
        return str.substring(pos + 1);
    }

    /**
     * Gets the substring before the last occurrence of a separator. The separator is not returned.
     * <p/>
     * A {@code null} string input will return {@code null}. An empty ("") string input will return the
     * empty string.
     * If nothing is found, or the separator is the first character, the string input is returned.
     * <p/>
     * <pre>
     * StringUtils.substringBeforeLast(null, c)      = null
     * StringUtils.substringBeforeLast("", c)        = ""
     * StringUtils.substringBeforeLast("abcba", c)   = "ab"
     * StringUtils.substringBeforeLast("abc", c)     = "ab"
     * </pre>
     *
     * @param str the String to get a substring from, may be null
     * @param sep the separator character to use
     * @return the substring before the last occurrence of the separator,
     * {@code null} if null String input
     */
    private static String substringBeforeLast(final String str, final char sep) {
        if (str == null) {
            return null;
        }
        int pos = str.lastIndexOf(sep);
        // A separator at index 0 counts as absent, so stripExtension(".hidden") returns ".hidden".
        if (pos > 0) {
            return str.substring(0, pos);
        } else {
            return str;
        }
    }

    public static String stripQuery(String uri) {
        // Cuts at the last '?': "a?b?c" gives "a?b".
        return substringBeforeLast(uri, '?');
    } //stripQuery()

    public static String stripExtension(String uri) {
        return substringBeforeLast(uri, '.');
    } //stripExtension()

    /**
     * This method joins the specified strings and separates the items
     * with the specified separator.
     *
     * @param items     Items to join
     * @param separator Separator string
     * @return Joined string
     */
    public static String join(final Collection<String> items, final String separator) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> i = items.iterator();
        // The separator goes only between items: ["a","b"] with "," gives "a,b". An empty
        // collection gives "", and null items are appended as "null".
        while (i.hasNext()) {
            sb.append(i.next());
            if (i.hasNext())
                sb.append(separator);
        }

        return sb.toString();
    } //join()

}
