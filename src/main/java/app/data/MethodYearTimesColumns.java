/*
 * Lists the columns of the method_year_times table, which queries filter by calculation id, month
 * and day, as constants holding the bare name, the name prefixed with the table and the index of
 * the column in a SELECT * cursor.
 */
package app.data;

public class MethodYearTimesColumns {

    // method_year_times (_id,calc_id, month, day, fajr, sunrise, dhuhr, asr, sunset, maghrib,ishaa)

    public static final MethodYearTimesColumns ID      = new MethodYearTimesColumns("_id", 0);
    public static final MethodYearTimesColumns CALC_ID = new MethodYearTimesColumns("calc_id", 1);
    public static final MethodYearTimesColumns MONTH   = new MethodYearTimesColumns("month", 2);
    public static final MethodYearTimesColumns DAY     = new MethodYearTimesColumns("day", 3);
    /**
     * From here the seven time columns occupy indexes 4 to 10 in order, so FAJR.position + i
     * reaches fajr at i = 0 and ishaa at i = 6.
     */
    public static final MethodYearTimesColumns FAJR    = new MethodYearTimesColumns("fajr", 4);
    public static final MethodYearTimesColumns SUNRISE = new MethodYearTimesColumns("sunrise", 5);
    public static final MethodYearTimesColumns DHUHR   = new MethodYearTimesColumns("dhuhr", 6);
    public static final MethodYearTimesColumns ASR     = new MethodYearTimesColumns("asr", 7);
    public static final MethodYearTimesColumns SUNSET  = new MethodYearTimesColumns("sunset", 8);
    public static final MethodYearTimesColumns MAGHRIB = new MethodYearTimesColumns("maghrib", 9);
    public static final MethodYearTimesColumns ISHAA   = new MethodYearTimesColumns("ishaa", 10);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    /**
     * Private, so the only columns are the constants above; the qualified name is built once here
     * from the table prefix.
     */
    private MethodYearTimesColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "method_year_times." + columnName;
    }
}
