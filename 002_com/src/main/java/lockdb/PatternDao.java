package lockdb;

import androidx.room.Dao;

/**
 * The unlock pattern table's DAO; nothing reads or writes the pattern yet. Its implementation is PatternDaoImpl.
 */
@Dao
public interface PatternDao {
}
