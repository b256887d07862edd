import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.TimeZone;

/**
 * Prints the SQL that fills raw/calendar_um_alqura from ICU4J's Um al-Qura data. Run by make-db.sh;
 * not part of the app. Rows: hijritogreg (HijriYear; m1..m12 = Gregorian date of day 1 of that
 * Hijri month and the month's length, "YYYY-MM-DD-LL") and gregtohijri (GregYear; m1..m12 = Hijri
 * date of day 1 of that Gregorian month, "YYYY-MM-DD"); the *fix tables start as copies.
 */
public class UmAlQuraTable {
    static final int HIJRI_FIRST = 1318, HIJRI_LAST = 1501, GREG_FIRST = 1901, GREG_LAST = 2077;

    public static void main(String[] args) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        IslamicCalendar hijri = new IslamicCalendar(utc);
        hijri.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
        GregorianCalendar greg = new GregorianCalendar(utc);
        greg.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
        StringBuilder sql = new StringBuilder("PRAGMA user_version = 7;\n"
                + "CREATE TABLE android_metadata (locale TEXT);\n"
                + "INSERT INTO android_metadata VALUES ('en_US');\n");
        String months = "";
        for (int m = 1; m <= 12; m++) months += ", m" + m + " TEXT";
        sql.append("CREATE TABLE hijritogreg (HijriYear TEXT PRIMARY KEY NOT NULL" + months + ");\n");
        sql.append("CREATE TABLE gregtohijri (GregYear TEXT PRIMARY KEY NOT NULL" + months + ");\n");
        sql.append("CREATE TABLE hijritogregfix (HijriYear TEXT PRIMARY KEY NOT NULL" + months + ", version INT);\n");
        sql.append("CREATE TABLE gregtohijrifix (GregYear TEXT PRIMARY KEY NOT NULL" + months + ");\n");
        for (int y = HIJRI_FIRST; y <= HIJRI_LAST; y++) {
            sql.append("INSERT INTO hijritogreg VALUES ('").append(y).append("'");
            for (int m = 1; m <= 12; m++) {
                hijri.clear();
                hijri.set(y, m - 1, 1);
                int length = hijri.getActualMaximum(Calendar.DAY_OF_MONTH);
                greg.setTime(hijri.getTime());
                sql.append(String.format(", '%d-%02d-%02d-%d'", greg.get(Calendar.YEAR),
                        greg.get(Calendar.MONTH) + 1, greg.get(Calendar.DAY_OF_MONTH), length));
            }
            sql.append(");\n");
        }
        for (int y = GREG_FIRST; y <= GREG_LAST; y++) {
            sql.append("INSERT INTO gregtohijri VALUES ('").append(y).append("'");
            for (int m = 1; m <= 12; m++) {
                greg.clear();
                greg.set(y, m - 1, 1);
                hijri.setTime(greg.getTime());
                sql.append(String.format(", '%d-%02d-%02d'", hijri.get(Calendar.YEAR),
                        hijri.get(Calendar.MONTH) + 1, hijri.get(Calendar.DAY_OF_MONTH)));
            }
            sql.append(");\n");
        }
        sql.append("INSERT INTO hijritogregfix SELECT *, NULL FROM hijritogreg;\n");
        sql.append("INSERT INTO gregtohijrifix SELECT * FROM gregtohijri;\n");
        System.out.print(sql);
    }
}
