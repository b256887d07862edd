/*
 * Defines the table holding the user's own rating for each FAQ question, with its two column
 * constants and CREATE statement.
 */
package app.data;

public abstract class FaqUserTable {
    public static final FaqUserColumn QA_ID = new FaqUserColumn("qa_id", 0);
    public static final FaqUserColumn USER_RATE = new FaqUserColumn("user_rate", 1);

    public static final String TABLE_NAME = "faquser";

    /**
     * One row per question id, since qa_id is the INTEGER PRIMARY KEY.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + QA_ID.name + " INTEGER PRIMARY KEY ,"
            + USER_RATE.name + " INT);";

    public static class FaqUserColumn {
        public final String name;
        public final int index;
        public final String qualifiedName;

        public FaqUserColumn(String name, int index) {
            this.index = index;
            this.name = name;
            qualifiedName = TABLE_NAME + "." + name;
        }
    }
}
