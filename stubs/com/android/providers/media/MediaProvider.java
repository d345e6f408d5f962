/*
 * Stand-in for the platform's (pre-scoped-storage) media store, authority "media": one SQLite
 * table "audio" for content://media/<volume>/audio/media[/<id>], storing _data as given, passing
 * projections, selections and sort orders (with a trailing "limit N") through to SQLite, and
 * opening the _data file for playback. The host registers it; the app's manifest does not.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database, so they last only until the process ends; the
        // platform's media provider keeps each volume's rows in a database file.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, duration INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, album TEXT, track INTEGER,"
                + " recordingtype INTEGER, is_drm INTEGER, is_sound INTEGER, is_music INTEGER,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, is_podcast INTEGER)");
        return true;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }

    /** The selection for the uri: all rows, or the one row of an item uri. */
    private static String where(Uri uri, String selection) {
        List<String> p = uri.getPathSegments();
        // Only the audio/media collection and its items are served here, under any volume name
        // since the first segment is not checked; the platform's provider also serves images,
        // video, files and other paths.
        if (p.size() < 3 || p.size() > 4 || !"audio".equals(p.get(1)) || !"media".equals(p.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (p.size() == 3) return selection;
        String id = "_id=" + Long.parseLong(p.get(3));
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri.equals(android.provider.MediaStore.getMediaScannerUri())) {
            // Always an empty cursor, as if no scan were running; the platform's provider returns
            // the volume being scanned while a scan runs.
            return new android.database.MatrixCursor(new String[] {"volume"}); // no scan running
        }
        Cursor c = mDb.query("audio", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() < 4) return "vnd.android.cursor.dir/audio";
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = mDb.insert("audio", null, values);
        if (id < 0) return null;
        Uri item = ContentUris.withAppendedId(uri, id);
        notifyChange(item);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.update("audio", values, where(uri, selection), selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete("audio", where(uri, selection), selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (uri.getPathSegments().size() < 4 || !c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
