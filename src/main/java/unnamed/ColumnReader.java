// Reads one provider column for FileResolver.queryColumn: kind 1 as a String, kind 0 as a Long.
package unnamed;

import android.database.Cursor;

public final class ColumnReader {
    public final int kind;

    public ColumnReader(int kind) {
        this.kind = kind;
    }

    public Object read(Cursor cursor, int index) {
        return kind == 1 ? cursor.getString(index) : Long.valueOf(cursor.getLong(index));
    }
}
