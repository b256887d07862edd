/*
 * Describes each column of the calculation_method table as a constant that carries its bare name,
 * its table-qualified name and its zero-based index in a SELECT * cursor, so queries can build SQL
 * text and read cursor values by position.
 */
package app.data;

public class CalculationMethodColumns {
    public static final CalculationMethodColumns ID = new CalculationMethodColumns("_id", 0);
    public static final CalculationMethodColumns COUNTRY_ID = new CalculationMethodColumns("country_id", 1);
    public static final CalculationMethodColumns NAME_EN = new CalculationMethodColumns("name_en", 2);
    public static final CalculationMethodColumns NAME_AR = new CalculationMethodColumns("name_ar", 3);
    public static final CalculationMethodColumns VERSION_ID = new CalculationMethodColumns("version_id", 4);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    private CalculationMethodColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "calculation_method." + columnName;
    }
}
