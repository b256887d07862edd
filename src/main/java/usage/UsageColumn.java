/*
 * Describes the columns of the usage2 table: index is the position in a SELECT * row, which is how
 * UsageDatabase reads cursors, and columnName is the bare SQL name.
 */
package usage;

public class UsageColumn {

    public static final UsageColumn ID         = new UsageColumn("_id", 0);
    public static final UsageColumn VALUE      = new UsageColumn("value", 1);
    public static final UsageColumn RECENCY    = new UsageColumn("recency", 2);
    public static final UsageColumn FREQUENCY  = new UsageColumn("frequency", 3);

    public final int index;
    public final String columnName;
    public final String qualifiedName;

    public UsageColumn(String columnName, int index) {
        this.index = index;
        this.columnName = columnName;
        // The table name is prefixed, for example "usage2.value".
        this.qualifiedName = "usage2." + columnName;
    }
}
