package lockdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the locked_app table: an app the user chose to lock, by its package name.
 */
@Entity(tableName = "locked_app")
public final class LockedAppEntity {
    @PrimaryKey
    @NonNull
    private final String packageName;

    public LockedAppEntity(@NonNull String packageName) {
        this.packageName = packageName;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }
}
