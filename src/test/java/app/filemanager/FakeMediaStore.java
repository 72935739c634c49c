/*
 * Serves content-resolver calls from one in-memory SQLite table. query, delete and update go
 * through where(), which adds a media_type filter for the images, video and audio URIs, while
 * insert writes to the same table whatever the URI.
 */
package app.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The device's media store for tests (authority "media"): one table of files as MediaStore.Files
 * lists them; the images, video and audio URIs show the rows of their media type. Ids grow across
 * tests, as a device's do.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so ids keep rising when each test gets a new provider with an empty table; the first
     * id is 1000.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER,"
                + " date_modified INTEGER, _display_name TEXT, title TEXT, media_type INTEGER)");
        return true;
    }

    /** The media type a URI shows, or null for all files. */
    private static Integer mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        switch (kind) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default: return null;
        }
    }

    private static String where(Uri uri, String selection) {
        Integer type = mediaType(uri);
        String byType = type == null ? null : "media_type = " + type;
        if (byType == null) return selection;
        // The parentheses keep an OR in the caller's selection inside the filter: for images, "a
        // OR b" becomes "(a OR b) AND media_type = 1".
        return selection == null ? byType : "(" + selection + ") AND " + byType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The counter's id replaces any _id in values, and the caller's object keeps it; a row
        // inserted through the images URI still needs media_type set to show there.
        long id = NEXT_ID.getAndIncrement();
        values.put("_id", id);
        db.insert("files", null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
