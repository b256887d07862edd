/*
 * Defines the FAQ section table, where each section name is stored per language together with a
 * version number, plus the CREATE statement built from the column names.
 */
package app.data;

public abstract class FaqSectionsTable {
    public static final FaqSectionsColumn ID = new FaqSectionsColumn("_id", 0);
    public static final FaqSectionsColumn LANGUAGE = new FaqSectionsColumn("lang", 1);
    public static final FaqSectionsColumn SECTION_NAME = new FaqSectionsColumn("section_name", 2);
    public static final FaqSectionsColumn VERSION_ID = new FaqSectionsColumn("version_id", 3);

    public static final String TABLE_NAME = "faqsections";

    /**
     * Keyed on (_id, lang) like the question table, so a section id appears once per language.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + ID.name + " INT ,"
            + LANGUAGE.name + " INT ,"
            + SECTION_NAME.name + " VARCHAR ,"
            + VERSION_ID.name + " INT , "
            + "PRIMARY KEY(" + ID.name + "," + LANGUAGE.name + "));";

    public static class FaqSectionsColumn {
        public final String name;
        public final int index;
        public final String qualifiedName;

        public FaqSectionsColumn(String name, int index) {
            this.index = index;
            this.name = name;
            qualifiedName = TABLE_NAME + "." + name;
        }
    }
}
