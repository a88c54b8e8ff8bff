/*
 * Serves files from the cache directory to other apps through a read-only ContentProvider.
 * openFile joins the URI's last path segment to CacheManager's cache directory and opens that file
 * read-only. query returns one row with a display name and a size; the name is the title of the
 * data-store block whose id is the URI's middle path segment, or the file name if there is no such
 * title. getType maps the file extension to a MIME type, and insert, update and delete change
 * nothing.
 */
package app.cache.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.jalvotro.libbaf.application.BBApplication;

import app.access.MimeTypes;
import app.access.StringUtils;
import app.config.PlistConfig;
import app.info.base.TitledItem;
import app.media.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to cached files that have been downloaded to the device.
 */
public class CacheFileProvider
extends ContentProvider
{
    /**
     * Copies the first len entries into a new array; len must lie between 0 and objects.length or
     * arraycopy throws. query uses it to drop the slots it left unfilled.
     */
    private static Object[] truncateObjects(Object[] objects, int len)
    {
        Object[] reduced = new Object[len];
        System.arraycopy(objects, 0, reduced, 0, len);
        return reduced;
    }

    /**
     * Does the same for column names, so the names and values passed to the cursor keep equal
     * lengths.
     */
    private static String[] truncateStrings(String[] strings, int len)
    {
        String[] reduced = new String[len];
        System.arraycopy(strings, 0, reduced, 0, len);
        return reduced;
    }

    /**
     * @param uri {@link Uri} The requested URI
     * @return Path key (id), null if uri is invalid
     */
    private String getPathKey(Uri uri)
    {
        String path = uri.getPath();
        // Example: "/E1234/E1234.txt" splits into "", "E1234" and "E1234.txt", which gives the id
        // "E1234"; "/E1234.txt" splits into only two parts and gives null.
        String[] parts = path.split("/");

        // format is  <resource id>/<resource id><resource suffix> (E1234/E1234.txt)
        if (parts.length < 3)
            return null; // missing middle part

        String id = parts[1];
        String filename = uri.getLastPathSegment();
        // Rejects paths such as "/E1234/E1234", where the second part is also the last segment.
        if (id.equals(filename))
            return null; // no separate id segment

        return id;
    }

    private String getTitleForUri(Uri uri)
    {
        // A missing application, data store, id or block each gives null, and query then falls
        // back to the last path segment.
        BBApplication app = BBApplication.get(getContext());
        if (app == null)
            return null;

        PlistConfig data = app.getDataStore();
        if (data == null)
            return null;

        String id = getPathKey(uri);
        if (id == null)
            return null;

        TitledItem item = data.getBlock(id);
        if (item == null)
            return null;

        return item.getTitle();
    }

    /** @see android.content.ContentProvider#delete(Uri, String, String[]) */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Nothing is deleted; the reported count of removed rows is 0.
        return 0;
    }

    /** @see android.content.ContentProvider#getType(Uri) */
    @Override
    public String getType(Uri uri)
    {
        String extension = StringUtils.getFileExtension(uri.getPath());
        // Only the extension decides the type, so "/E1/E1.pdf" and "/E2/E2.pdf" report the same
        // type.
        return MimeTypes.getMimeTypes().get(extension);
    }

    /** @see android.content.ContentProvider#insert(Uri, ContentValues) */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Nothing is stored; null reports that no row was created.
        return null;
    }

    /** @see android.content.ContentProvider#onCreate() */
    @Override
    public boolean onCreate()
    {
        // No setup is needed, so the provider reports that it loaded.
        return true;
    }

    /**
     * @see android.content.ContentProvider#openFile(Uri, String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
        throws FileNotFoundException
    {
        String basePath = CacheManager.getCacheDirectory(getContext());
        // Only the last segment is joined to the cache directory, so "/E1234/E1234.txt" opens
        // <cache>/E1234.txt and the id segment plays no part.
        String relPath  = uri.getLastPathSegment();
        if (basePath == null || relPath == null)
            return null;

        // does this point to a valid file?
        File file = new File(basePath, relPath);
        try {
            File canonicalParent = new File(basePath);
            // The canonical path must start with the canonical cache directory plus a separator,
            // so the file must lie strictly inside it; anything that resolves elsewhere, including
            // the directory itself, raises IllegalArgumentException instead of
            // FileNotFoundException.
            if (!file.getCanonicalPath().startsWith(canonicalParent.getCanonicalPath() + File.separator))
                throw new IllegalArgumentException("invalid path");
        } catch (IOException e) {
            throw new IllegalArgumentException("canonical path mismatch");
        }

        // This check runs after the containment test, so a path outside the cache fails with
        // IllegalArgumentException even when no file exists there.
        if (!file.exists())
            throw new FileNotFoundException("file does not exist in cache");

        // The mode argument is ignored; callers get a read-only descriptor.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * @see android.content.ContentProvider#query(Uri, String[], String,
     *      String[], String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sort)
    {
        // A null projection asks for both supported columns.
        if (projection == null)
            projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int cols = 0;

        // Unsupported names are skipped and cols counts only the filled slots; for example,
        // {"_data", DISPLAY_NAME} fills one column, and a name listed twice fills two.
        for (String column: projection)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(column))
            {
                columns[cols] = OpenableColumns.DISPLAY_NAME;
                String title = getTitleForUri(uri);
                if (title == null)
                    title = uri.getLastPathSegment();
                values[cols++] = title;
            }
            else if (OpenableColumns.SIZE.equals(column))
            {
                columns[cols] = OpenableColumns.SIZE;
                // The size is reported as -1 instead of being read from the file.
                values[cols++] = Long.valueOf(-1);
            }
        }

        columns = truncateStrings(columns, cols);
        values  = truncateObjects(values, cols);

        // One row is returned; if no supported column was asked for, that row has zero columns.
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);
        return cursor;
    }

    /**
     * @see android.content.ContentProvider#update(Uri, ContentValues, String,
     *      String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs)
    {
        // Nothing is updated; the reported count is 0.
        return 0;
    }
}
