/*
 * Converts a FileDirectory to and from its row in Room's directories table, one column per field.
 * DirectoryDao calls of() before each insert and toDirectory() on each row it reads, so a new
 * field must be set in both.
 */
package extensions.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import model.FileDirectory;

/**
 * The stored form of a model.FileDirectory.
 */
@Entity(tableName = "directories")
public class DirectoryRow {
    /**
     * The path is the key: with DirectoryDao's REPLACE insert, storing a directory again
     * overwrites its row.
     */
    @PrimaryKey
    @NonNull
    public String path = "";
    @NonNull
    public String thumbnail = "";
    @NonNull
    public String name = "";
    @ColumnInfo(name = "file_count")
    public int fileCount;
    @ColumnInfo(name = "folder_count")
    public int folderCount;
    public long modified;
    public long size;
    @NonNull
    public String extra = "";
    /**
     * Receives the checksum from createMediaIdentity by way of createDirectory, so it changes when
     * the folder's files change.
     */
    @ColumnInfo(name = "last_id")
    public long lastId;
    @ColumnInfo(name = "subfolder_count")
    public int subfolderCount;
    @ColumnInfo(name = "sort_order")
    public int sortOrder;

    static DirectoryRow of(FileDirectory directory) {
        DirectoryRow row = new DirectoryRow();
        row.path = directory.getPath();
        row.thumbnail = directory.getThumbnail();
        row.name = directory.getName();
        row.fileCount = directory.getFileCount();
        row.folderCount = directory.getFolderCount();
        row.modified = directory.getModified();
        row.size = directory.getSize();
        row.extra = directory.getExtra();
        row.lastId = directory.getLastId();
        row.subfolderCount = directory.getSubfolderCount();
        row.sortOrder = directory.getSortOrder();
        return row;
    }

    FileDirectory toDirectory() {
        // Arguments are positional, so their order must follow FileDirectory's constructor.
        return new FileDirectory(path, thumbnail, name, fileCount, folderCount, modified, size, extra, lastId,
                subfolderCount, sortOrder);
    }
}
