/*
 * Defines the FAQ question table: one constant per column with its position, the table name, and
 * the CREATE statement assembled from those names.
 */
package app.data;

public abstract class FaqMainTable {
    public static final FaqMainColumn ID = new FaqMainColumn("_id", 0);
    public static final FaqMainColumn LANGUAGE = new FaqMainColumn("lang", 1);
    public static final FaqMainColumn SECTION_ID = new FaqMainColumn("section_id", 2);
    public static final FaqMainColumn TITLE = new FaqMainColumn("title", 3);
    public static final FaqMainColumn QUESTION = new FaqMainColumn("question", 4);
    public static final FaqMainColumn ANSWER = new FaqMainColumn("answer", 5);
    public static final FaqMainColumn VERSION_ID = new FaqMainColumn("version_id", 6);

    /**
     * TABLE_NAME is a compile-time constant, so the column constants above, built before this
     * line, still see its value when forming qualifiedName.
     */
    public static final String TABLE_NAME = "faqmain";

    /**
     * The key is the pair (_id, lang), so one question id can hold one row per language; repeating
     * both values is rejected.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + ID.name + " INT ,"
            + LANGUAGE.name + " INT ,"
            + SECTION_ID.name + " INT ,"
            + TITLE.name + " VARCHAR ,"
            + QUESTION.name + " VARCHAR ,"
            + ANSWER.name + " VARCHAR ,"
            + VERSION_ID.name + " INT , "
            + "PRIMARY KEY(" + ID.name + "," + LANGUAGE.name + "));";

    public static class FaqMainColumn {
        public final String name;
        public final int index;
        public final String qualifiedName;

        public FaqMainColumn(String name, int index) {
            this.index = index;
            this.name = name;
            qualifiedName = TABLE_NAME + "." + name;
        }
    }
}
