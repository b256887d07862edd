-- Locations database shipped as raw/prayersdata (copied to prayersdata.db by LocationsDataProvider).
-- Column order follows app/data/CityColumn, CountryColumns and CityCountryUpdateVersionColumn;
-- user_city and user_country repeat city and country column for column (SELECT * ... UNION).
-- time_zone is the standard offset in hundredths of an hour (+3:00 = 300, +5:30 = 550).
-- name_ar_srch stays empty here: the app fills it on first open (onCreate).

CREATE TABLE country (_id INTEGER PRIMARY KEY, name_en TEXT, name_ar TEXT, calc_id INTEGER,
    name_ar_srch VARCHAR(50), country_iso_code VARCHAR(4));
CREATE TABLE user_country (_id INTEGER PRIMARY KEY, name_en TEXT, name_ar TEXT, calc_id INTEGER,
    name_ar_srch VARCHAR(50), country_iso_code VARCHAR(4));
CREATE TABLE city (_id INTEGER PRIMARY KEY, country_id INTEGER, name_en TEXT, name_ar TEXT,
    longitude REAL, latitude REAL, time_zone INTEGER, name_ar_srch VARCHAR(50), altitude_meters INTEGER);
CREATE TABLE user_city (_id INTEGER PRIMARY KEY, country_id INTEGER, name_en TEXT, name_ar TEXT,
    longitude REAL, latitude REAL, time_zone INTEGER, name_ar_srch VARCHAR(50), altitude_meters INTEGER);
CREATE TABLE city_country_update_version (country_id INTEGER PRIMARY KEY, version_id INTEGER );

-- calc_id: the calculation method ids of app/prayers/calc (CalculationParams.getMethodParam):
-- 0 Umm al-Qura, 1 Egyptian, 2 Karachi, 3 ISNA, 4 Muslim World League, 5 Tehran.
INSERT INTO country (_id, name_en, name_ar, calc_id, country_iso_code) VALUES
 (1, 'Egypt', 'مصر', 1, 'EG'),
 (2, 'Pakistan', 'باكستان', 2, 'PK'),
 (3, 'Saudi Arabia', 'المملكة العربية السعودية', 0, 'SA'),
 (4, 'United States', 'الولايات المتحدة الأمريكية', 3, 'US'),
 (5, 'United Kingdom', 'المملكة المتحدة', 4, 'GB'),
 (6, 'Iran', 'إيران', 5, 'IR'),
 (7, 'India', 'الهند', 2, 'IN');

-- 999: the unknown country the app files a followed location under when it knows no better.
INSERT INTO user_country (_id, name_en, name_ar, calc_id, country_iso_code) VALUES
 (999, 'Unknown', 'غير معروف', 4, '');

INSERT INTO city (_id, country_id, name_en, name_ar, longitude, latitude, time_zone, altitude_meters) VALUES
 (1, 1, 'Cairo', 'القاهرة', 31.2357, 30.0444, 200, 23),
 (2, 1, 'Alexandria', 'الإسكندرية', 29.9187, 31.2001, 200, 5),
 (3, 1, 'Aswan', 'أسوان', 32.8998, 24.0889, 200, 194),
 (10, 2, 'Karachi', 'كراتشي', 67.0011, 24.8607, 500, 8),
 (11, 2, 'Lahore', 'لاهور', 74.3587, 31.5204, 500, 217),
 (12, 2, 'Islamabad', 'إسلام آباد', 73.0479, 33.6844, 500, 540),
 (20, 4, 'New York', 'نيويورك', -74.006, 40.7128, -500, 10),
 (21, 4, 'Chicago', 'شيكاغو', -87.6298, 41.8781, -600, 181),
 (22, 4, 'Los Angeles', 'لوس أنجلوس', -118.2437, 34.0522, -800, 93),
 (30, 5, 'London', 'لندن', -0.1276, 51.5072, 0, 11),
 (31, 5, 'Birmingham', 'برمنغهام', -1.8904, 52.4862, 0, 140),
 (32, 5, 'Edinburgh', 'إدنبرة', -3.1883, 55.9533, 0, 47),
 (40, 6, 'Tehran', 'طهران', 51.389, 35.6892, 350, 1190),
 (41, 6, 'Mashhad', 'مشهد', 59.6168, 36.2605, 350, 995),
 (42, 6, 'Isfahan', 'أصفهان', 51.668, 32.6539, 350, 1590),
 (46, 3, 'Riyadh', 'الرياض', 46.6753, 24.7136, 300, 612),
 (50, 7, 'New Delhi', 'نيودلهي', 77.209, 28.6139, 550, 216),
 (51, 7, 'Mumbai', 'مومباي', 72.8777, 19.076, 550, 14),
 (52, 7, 'Hyderabad', 'حيدر آباد', 78.4867, 17.385, 550, 505),
 (62, 3, 'Mecca', 'مكة المكرمة', 39.8167, 21.433, 300, 316),
 (63, 3, 'Medina', 'المدينة المنورة', 39.6111, 24.4686, 300, 608),
 (64, 3, 'Jeddah', 'جدة', 39.1925, 21.4858, 300, 12);

-- 99999: the one slot the app rewrites with a followed location that matches no city
-- (updateCustomCity); it also makes custom cities the user adds take ids from 100000 up.
INSERT INTO user_city (_id, country_id, name_en, name_ar, longitude, latitude, time_zone, altitude_meters) VALUES
 (99999, 999, 'My location', 'موقعي', 0, 0, 0, 0);

-- Version 0 row: the country list; the others: each country's city list.
INSERT INTO city_country_update_version (country_id, version_id) VALUES
 (0, 1), (1, 1), (2, 1), (3, 1), (4, 1), (5, 1), (6, 1), (7, 1);
