/*
 * Keeps one Room database, file_manager.db, with the MediaFile, DirectoryRow and MediaFolder
 * tables, and hands out the file manager's three DAOs.
 */
package extensions.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import media.MediaFile;
import model.MediaFolder;

/**
 * The file manager's store of scanned files and folders (Room; its _Impl is generated).
 */
@Database(entities = {MediaFile.class, DirectoryRow.class, MediaFolder.class}, version = 1, exportSchema = false)
public abstract class MediaDatabase extends RoomDatabase {
    private static final String NAME = "file_manager.db";

    // Volatile, so a thread that reads a non-null instance without taking the lock sees the
    // database fully built.
    private static volatile MediaDatabase instance;

    public abstract MediaDao mediaDao();

    public abstract DirectoryDao directoryDao();

    public abstract FolderDao folderDao();

    public static MediaDatabase getInstance(Context context) {
        MediaDatabase db = instance;
        if (db == null) {
            synchronized (MediaDatabase.class) {
                // Checked again under the lock so that two racing first callers build only one
                // database.
                db = instance;
                if (db == null) {
                    db = Room.databaseBuilder(context.getApplicationContext(), MediaDatabase.class, NAME).build();
                    instance = db;
                }
            }
        }
        return db;
    }
}
