package lockdb;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the pattern table: the stored unlock pattern.
 */
@Entity(tableName = "pattern")
public final class PatternEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "pattern_metadata")
    private final String patternMetadata;

    public PatternEntity(@NonNull String patternMetadata) {
        this.patternMetadata = patternMetadata;
    }

    @NonNull
    public String getPatternMetadata() {
        return patternMetadata;
    }
}
