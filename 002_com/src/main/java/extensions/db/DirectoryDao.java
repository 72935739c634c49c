package extensions.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

import model.FileDirectory;

/**
 * The folders found to hold files, one row per path.
 */
@Dao
public abstract class DirectoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract void insertRow(DirectoryRow row);

    @Query("SELECT * FROM directories")
    protected abstract List<DirectoryRow> allRows();

    @Query("DELETE FROM directories WHERE path = :path")
    public abstract void deleteDirPath(String path);

    /** Stores the directory, replacing the row of the same path. */
    public void insert(FileDirectory directory) {
        insertRow(DirectoryRow.of(directory));
    }

    public List<FileDirectory> all() {
        List<FileDirectory> directories = new ArrayList<>();
        for (DirectoryRow row : allRows()) {
            directories.add(row.toDirectory());
        }
        return directories;
    }
}
