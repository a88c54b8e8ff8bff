package app.shared.core.lib.text.format;

import java.util.Locale;

/**
 * Text formats for labels and file sizes.
 */
public final class FormatUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Removes the whitespace from a label, so "Content Viewer" gives "ContentViewer" (the app name
	 * in the user agent is followed by a space and the version).
	 */
	public static String stripWhitespace(final String label) {
		return label.replaceAll("\\s+", "");
	}

	/**
	 * Sizes below 1 KB in bytes, larger ones in the largest unit with one decimal: 1536 gives
	 * "1.5 KB", 5242880 gives "5.0 MB".
	 */
	public static String formatSize(final long bytes) {
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0)
			return bytes + " " + UNITS[0];
		return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
	}

} //class
