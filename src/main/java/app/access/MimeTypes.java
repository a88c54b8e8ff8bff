/*
 * Maps file extensions to MIME types in a table filled once at class load and exposed read-only,
 * with fixed fallback and document types beside it.
 */
package app.access;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIME types by file extension (any letter case), for opening and serving media files.
 */
public final class MimeTypes {

	private static final Map<String, String> mimeTypes;

	static {
		// Keys compare case-insensitively, so "JPG", "Jpg" and "jpg" all find image/jpeg; keys
		// carry no leading dot.
		Map<String, String> types = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		types.put("pdf", "application/pdf");
		types.put("doc", "application/msword");
		types.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		types.put("xls", "application/vnd.ms-excel");
		types.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		types.put("ppt", "application/vnd.ms-powerpoint");
		types.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		types.put("rtf", "application/rtf");
		types.put("txt", "text/plain");
		types.put("htm", "text/html");
		types.put("html", "text/html");
		types.put("zip", "application/zip");
		types.put("mp4", "video/mp4");
		types.put("m4v", "video/mp4");
		types.put("3gp", "video/3gpp");
		types.put("jpg", "image/jpeg");
		types.put("jpeg", "image/jpeg");
		types.put("png", "image/png");
		types.put("gif", "image/gif");
		// Wrapped so callers of getMimeTypes cannot change the shared table; a put through it
		// throws UnsupportedOperationException.
		mimeTypes = Collections.unmodifiableMap(types);
	}

	/**
	 * Returns the same shared read-only instance on every call, not a copy.
	 */
	public static Map<String, String> getMimeTypes() {
		return mimeTypes;
	}

	/**
	 * For files of no known extension.
	 */
	public static String getDefaultMimeType() {
		return "application/octet-stream";
	}

	/**
	 * Documents are PDF files.
	 */
	public static String getDocumentMimeType() {
		return "application/pdf";
	}

} //class
