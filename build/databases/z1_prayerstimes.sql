-- Calculation tables shipped as raw/z1_prayerstimes (copied to z1_prayerstimesmes.db by
-- PrayerTimesDatabase). Column order follows app/data/CalculationMethodColumns,
-- CityShiftsColumns and MethodYearTimesColumns. Times are HHMM integers, shifts are minutes.
-- The tables ship empty: every country of prayersdata uses a calculated method (ids 0..6);
-- a country's own timetable method (id > 100) with its year times and city shifts arrives from
-- the server's method update.

CREATE TABLE calculation_method (_id INTEGER PRIMARY KEY, country_id INTEGER, name_en TEXT,
    name_ar TEXT, version_id INTEGER);
CREATE TABLE city_shifts (_id INTEGER PRIMARY KEY, calc_id INTEGER, city_id INTEGER, month INTEGER,
    fajr INTEGER, sunrise INTEGER, dhuhr INTEGER, asr INTEGER, sunset INTEGER, maghrib INTEGER,
    ishaa INTEGER);
CREATE TABLE method_year_times (_id INTEGER PRIMARY KEY, calc_id INTEGER, month INTEGER, day INTEGER,
    fajr INTEGER, sunrise INTEGER, dhuhr INTEGER, asr INTEGER, sunset INTEGER, maghrib INTEGER,
    ishaa INTEGER);
