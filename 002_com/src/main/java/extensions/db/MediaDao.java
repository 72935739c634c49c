package extensions.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import media.MediaFile;

/**
 * The stored files of the file manager. A file is stored once per path; inserting it again
 * replaces the row.
 */
@Dao
public interface MediaDao {
    /** Files of at least this many bytes are big files. */
    long BIG_FILE_SIZE = 10L * 1024 * 1024;

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MediaFile> media);

    @Delete
    void deleteAll(MediaFile... media);

    @Query("DELETE FROM media WHERE path = :path")
    void deletePath(String path);

    @Query("SELECT * FROM media WHERE type = :type ORDER BY modified DESC")
    List<MediaFile> mediaByType(int type);

    @Query("SELECT * FROM media WHERE parent_path = :parentPath")
    List<MediaFile> mediaInFolder(String parentPath);

    @Query("SELECT * FROM media WHERE path LIKE :pattern ORDER BY modified DESC")
    List<MediaFile> mediaMatching(String pattern);

    @Query("SELECT * FROM media WHERE size >= :minSize ORDER BY size DESC")
    List<MediaFile> mediaFrom(long minSize);

    /** Files whose size at least minCopies stored files share: the only ones that can be copies. */
    @Query("SELECT * FROM media WHERE size > 0 AND size IN (SELECT size FROM media GROUP BY size HAVING COUNT(*) >= :minCopies)")
    List<MediaFile> mediaSharingSize(int minCopies);

    default List<MediaFile> miscMedia() {
        return mediaByType(MediaFile.TYPE_OTHER);
    }

    default List<MediaFile> apkMedia() {
        return mediaMatching("%.apk");
    }

    default List<MediaFile> bigDataMedia() {
        return mediaFrom(BIG_FILE_SIZE);
    }

    default List<MediaFile> allForDuplicates() {
        return mediaSharingSize(2);
    }
}
