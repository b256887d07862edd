/*
 * Drives the location provider as a screen would, through getInstance: lookups by id in English
 * and Arabic, with an unknown id falling back to Mecca (code 62); substring search that also
 * matches an Arabic name typed with a plain alef; and the add, read, edit and delete cycle of a
 * user city. Each test takes its own instance. The @After method empties the provider's two
 * private statics by reflection, closing the open database first, so no instance or handle carries
 * over to the next test.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The locations database as the screens use it: the first getInstance copies raw/prayersdata into
 * the app's databases folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsDataProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The provider keeps one instance and one open handle in statics; each test starts afresh. */
    @After
    public void forgetInstance() throws Exception {
        // Reflection ties this teardown to the private field names. Renaming database or instance
        // in the provider makes getDeclaredField throw, which fails the teardown of every test
        // here.
        Field database = LocationsDataProvider.class.getDeclaredField("database");
        database.setAccessible(true);
        // The field is static, so get and set take null as the target. The handle is closed before
        // the field is cleared, because setting the field to null alone would leave the database
        // open.
        SQLiteDatabase open = (SQLiteDatabase) database.get(null);
        if (open != null)
            open.close();
        database.set(null, null);
        Field instance = LocationsDataProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the instance cleared, the next getInstance call cannot hand back this test's
        // provider.
        instance.set(null, null);
    }

    @Test
    public void cityLookupByIdGivesTheCityAndItsCountryOrMeccaWhenUnknown() {
        LocationsDataProvider provider = LocationsDataProvider.getInstance(context);

        // The second argument picks the language of the names: false gives English, and true
        // (below) gives the Arabic names of the same row.
        LocationInfo cairo = provider.getLocation(1, false);
        assertEquals(1, cairo.getCode());
        assertEquals("Cairo", cairo.getName());
        assertEquals(1, cairo.getId());
        assertEquals("Egypt", cairo.getCountryName());
        assertEquals(1, cairo.getType());
        assertEquals(30.0444, cairo.getLatitude(), 1e-4);
        assertEquals(31.2357, cairo.getLongitude(), 1e-4);
        assertEquals(23, cairo.getAltitude());
        assertEquals(200, cairo.getTimeZone());

        LocationInfo arabic = provider.getLocation(1, true);
        assertEquals("القاهرة", arabic.getName());
        assertEquals("مصر", arabic.getCountryName());

        // No city has id 777, so the provider returns Mecca instead of null. Its code 62 and id 3
        // are checked in place of Cairo's.
        LocationInfo unknown = provider.getLocation(777, false);
        assertEquals(62, unknown.getCode());
        assertEquals("Mecca", unknown.getName());
        assertEquals(3, unknown.getId());
    }

    @Test
    public void citySearchMatchesPartOfTheNameAndArabicWithPlainAlef() {
        LocationsDataProvider provider = LocationsDataProvider.getInstance(context);

        // lexan lies inside Alexandria, so the search matches part of a name, not only its start.
        // The row is read with readLocation and the cursor closed before the asserts.
        Cursor english = provider.searchCities("lexan", false);
        assertEquals(1, english.getCount());
        LocationInfo found = provider.readLocation(english);
        english.close();
        assertEquals(2, found.getCode());
        assertEquals("Alexandria", found.getName());
        assertEquals("Egypt", found.getCountryName());
        assertEquals(1, found.getType());
        assertEquals(200, found.getTimeZone());

        // Stored as الإسكندرية; the search column holds it with a plain alef.
        Cursor arabic = provider.searchCities("الاسكندرية", true);
        assertEquals(1, arabic.getCount());
        found = provider.readLocation(arabic);
        arabic.close();
        assertEquals(2, found.getCode());
        assertEquals("الإسكندرية", found.getName());
    }

    @Test
    public void customCityIsAddedReadEditedAndDeleted() {
        LocationsDataProvider provider = LocationsDataProvider.getInstance(context);

        // Coordinates go in longitude first: 31.2089 comes back from getLongitude and 30.0131 from
        // getLatitude. The same order holds for updateCustomCity below.
        assertTrue(provider.insertCity(true, -1, 1, "Giza", "Giza", 31.2089, 30.0131, 20, 200));
        // Lowercase giza matches the stored Giza in country 1, so the existence check ignores
        // case.
        assertTrue(provider.isCityExists("giza", 1));
        Cursor cursor = provider.searchCities("Giza", false);
        assertEquals(1, cursor.getCount());
        // The new city's code is not known beforehand, so it is read back from the search result
        // and used for every later call.
        int id = provider.readLocation(cursor).getCode();
        cursor.close();
        assertTrue(provider.isNewCountryId(id));

        LocationInfo giza = provider.getLocation(id, false);
        assertEquals("Giza", giza.getName());
        assertEquals("Egypt", giza.getCountryName());
        assertEquals(30.0131, giza.getLatitude(), 1e-4);
        assertEquals(31.2089, giza.getLongitude(), 1e-4);
        assertEquals(20, giza.getAltitude());

        assertTrue(provider.updateCustomCity(id, 1, "6th of October", 30.9267, 29.9722, 180, 200));
        LocationInfo edited = provider.getLocation(id, false);
        assertEquals("6th of October", edited.getName());
        assertEquals(29.9722, edited.getLatitude(), 1e-4);
        assertEquals(30.9267, edited.getLongitude(), 1e-4);
        assertEquals(180, edited.getAltitude());
        // After the rename, the old name no longer exists in country 1.
        assertFalse(provider.isCityExists("Giza", 1));

        assertTrue(provider.deleteCustomCity(true, id));
        // Once deleted, the id falls back to Mecca like any unknown id, and a second delete of the
        // same id returns false.
        assertEquals(62, provider.getLocation(id, false).getCode());
        assertFalse(provider.deleteCustomCity(true, id));
    }

    @Test
    public void aFirstCustomCityTakesNoShippedIdAndRenamedIsNoLongerFoundByItsOldName() {
        LocationsDataProvider provider = LocationsDataProvider.getInstance(context);
        assertTrue(provider.deleteCustomCity(false, 99999)); // the user table is now empty

        assertTrue(provider.insertCity(true, -1, 1, "Irbid", "إربد", 35.85, 32.55, 600, 200));
        // The name was stored with a hamza alef. Searching with a plain alef still finds it, as
        // with Alexandria above.
        Cursor cursor = provider.searchCities("اربد", true);
        assertEquals(1, cursor.getCount());
        int id = provider.readLocation(cursor).getCode();
        cursor.close();
        assertTrue(provider.isNewCountryId(id));
        assertEquals("Irbid", provider.getLocation(id, false).getName());

        // Renaming to another Arabic name rewrites what the search matches, so the old spelling
        // now finds no row.
        assertTrue(provider.updateCustomCity(id, 1, "الجيزة", 31.2089, 30.0131, 20, 200));
        cursor = provider.searchCities("اربد", true);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void updatingACustomCityThatDoesNotExistFails() {
        LocationsDataProvider provider = LocationsDataProvider.getInstance(context);

        // Updating an id that has no custom city returns false, and nothing is added in its place.
        assertFalse(provider.updateCustomCity(777, 1, "Giza", 31.2089, 30.0131, 20, 200));
    }
}
