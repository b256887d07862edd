/*
 * Defines the table holding an average rating and a user count per FAQ question, with its column
 * constants and CREATE statement.
 */
package app.data;

public abstract class FaqSocDataTable {
    public static final FaqSocDataColumn QA_ID = new FaqSocDataColumn("qa_id", 0);
    public static final FaqSocDataColumn AVERAGE_RATE = new FaqSocDataColumn("average_rate", 1);
    public static final FaqSocDataColumn USER_COUNT = new FaqSocDataColumn("user_count", 2);

    public static final String TABLE_NAME = "faqsocdata";

    /**
     * qa_id as INTEGER PRIMARY KEY becomes the SQLite row id, so each question has at most one
     * aggregate row.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + QA_ID.name + " INTEGER PRIMARY KEY ,"
            + AVERAGE_RATE.name + " INT ,"
            + USER_COUNT.name + " INT);";

    public static class FaqSocDataColumn {
        public final String name;
        public final int index;
        public final String qualifiedName;

        public FaqSocDataColumn(String name, int index) {
            this.index = index;
            this.name = name;
            qualifiedName = TABLE_NAME + "." + name;
        }
    }
}
