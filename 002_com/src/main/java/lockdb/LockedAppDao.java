package lockdb;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * The locked apps. Its implementation is LockedAppDaoImpl, written as Room generates it (Room's processor does not
 * run for LockerDatabase).
 */
@Dao
public interface LockedAppDao {
    @Query("SELECT * FROM locked_app")
    List<LockedAppEntity> getLockedApps();
}
