package media;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One file found on storage, as the file manager stores it. The type is 1 image, 2 video, 8 audio,
 * 16 document or 32 other. Two files are equal when they have the same path.
 */
@Entity(tableName = "media", indices = {@Index(value = {"path"}, unique = true)})
public class MediaFile {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 8;
    public static final int TYPE_DOCUMENT = 16;
    public static final int TYPE_OTHER = 32;

    @PrimaryKey(autoGenerate = true)
    private Long id;
    @NonNull
    private String name = "";
    @NonNull
    private String path = "";
    @NonNull
    @ColumnInfo(name = "parent_path")
    private String parentPath = "";
    private long modified;
    private long taken;
    private long size;
    private int type;
    private int duration;
    private boolean favorite;
    @ColumnInfo(name = "deleted_ts")
    private long deletedTS;
    @NonNull
    private String extra = "";

    public MediaFile() {
    }

    @Ignore
    public MediaFile(Long id, String name, String path, String parentPath, long modified, long taken, long size,
                     int type, int duration, boolean favorite, long deletedTS, String extra) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.path = path;
        this.parentPath = parentPath == null ? "" : parentPath;
        this.modified = modified;
        this.taken = taken;
        this.size = size;
        this.type = type;
        this.duration = duration;
        this.favorite = favorite;
        this.deletedTS = deletedTS;
        this.extra = extra == null ? "" : extra;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    @NonNull public String getName() { return name; }
    public void setName(@NonNull String name) { this.name = name; }
    @NonNull public String getPath() { return path; }
    public void setPath(@NonNull String path) { this.path = path; }
    @NonNull public String getParentPath() { return parentPath; }
    public void setParentPath(@NonNull String parentPath) { this.parentPath = parentPath; }
    public long getModified() { return modified; }
    public void setModified(long modified) { this.modified = modified; }
    public long getTaken() { return taken; }
    public void setTaken(long taken) { this.taken = taken; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean getFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public long getDeletedTS() { return deletedTS; }
    public void setDeletedTS(long deletedTS) { this.deletedTS = deletedTS; }
    @NonNull public String getExtra() { return extra; }
    public void setExtra(@NonNull String extra) { this.extra = extra; }

    public boolean isImage() { return type == TYPE_IMAGE; }
    public boolean isVideo() { return type == TYPE_VIDEO; }
    public boolean isAudio() { return type == TYPE_AUDIO; }
    public boolean isDoc() { return type == TYPE_DOCUMENT; }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaFile && ((MediaFile) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "MediaFile(path=" + path + ", type=" + type + ", size=" + size + ", modified=" + modified + ")";
    }
}
