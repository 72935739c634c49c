package model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Settings kept for one folder path: excluded from scans, option bits for the folder and for its
 * media, the file chosen as its cover, and when it was last opened. The row with the empty path
 * holds the options for all folders.
 */
@Entity(tableName = "folders")
public class MediaFolder {
    @PrimaryKey
    @NonNull
    public String path = "";
    public boolean excluded;
    public int flags;
    @ColumnInfo(name = "media_flags")
    public int mediaFlags;
    public String cover;
    @ColumnInfo(name = "last_used")
    public long lastUsed;
}
