package lockdb;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * PatternDao in the form Room's processor generates (LockerDatabase_Impl names it PatternDaoImpl).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PatternDaoImpl implements PatternDao {
  private final RoomDatabase __db;

  public PatternDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
