package extensions.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Per-folder settings (see model.MediaFolder); the row with the empty path holds the options for
 * all folders. A folder without a row has no options set.
 */
@Dao
public interface FolderDao {
    @Query("SELECT path FROM folders WHERE excluded = :excluded")
    List<String> pathsExcluded(boolean excluded);

    @Query("SELECT path FROM folders ORDER BY last_used DESC LIMIT 1")
    String lastUsedPath();

    @Query("SELECT cover FROM folders WHERE cover IS NOT NULL")
    List<String> covers();

    @Query("SELECT flags FROM folders WHERE path = :path")
    int directoryFlags(String path);

    @Query("SELECT media_flags FROM folders WHERE path = :path")
    int mediaFlags(String path);

    default List<String> excludedPaths() {
        return pathsExcluded(true);
    }

    /** The last opened folder, or "" when none was opened. */
    default String lastPath() {
        String path = lastUsedPath();
        return path == null ? "" : path;
    }

    /** Cover files chosen for folders. */
    default List<String> filters() {
        return covers();
    }

    /** The options for all folders. */
    default int flags() {
        return directoryFlags("");
    }
}
