/*
 * Maps view names to int identifiers, one non-final public static int per view, so code elsewhere
 * can name views by field rather than by number. The class is abstract and has no instance
 * members, so it serves only as a holder for these fields. Values rise with the names but leave
 * gaps, and at least one pair of names differs by a single letter while holding different numbers,
 * so each field must be read by its exact name.
 */
package app.res2;

/**
 * Assigning to any field here changes the value that later readers see; the fields are not final,
 * so they cannot be switch case labels either.
 */
public abstract class ViewIdResources {
    public static int adMobView = 2131361862;
    public static int ag_sort_spinner = 2131361867;
    public static int allDays = 2131361871;
    public static int arrowLeft = 2131361880;
    public static int arrowRight = 2131361881;
    /**
     * Each prayer has a group, a time and a title field with three consecutive values, here
     * 2131361883 to 2131361885; the same pattern repeats for dhuhr (2131362016 to 2131362018),
     * fajr, ishaa, maghrib and shurooq.
     */
    public static int asr_group = 2131361883;
    public static int asr_prayer_time = 2131361884;
    public static int asr_prayer_title = 2131361885;
    public static int blank = 2131361899;
    /**
     * The bottom and mid rows each have a base field plus Center Img/Lyt/Txt, Left Img/Txt and
     * Right Img/Txt; only the center position has a Lyt entry, and the top row has just
     * topCenterTxt and top_layout.
     */
    public static int bottom = 2131361901;
    public static int bottomCenterImg = 2131361902;
    public static int bottomCenterLyt = 2131361903;
    public static int bottomCenterTxt = 2131361904;
    public static int bottomLeftImg = 2131361905;
    public static int bottomLeftTxt = 2131361906;
    public static int bottomRightImg = 2131361907;
    public static int bottomRightTxt = 2131361908;
    /**
     * The twenty btn fields fill 2131361918 to 2131361937 with no gap; btnRadio (2131361932) is a
     * different identifier from radio (2131362332).
     */
    public static int btnAccept = 2131361918;
    public static int btnAdd = 2131361919;
    public static int btnAddAG = 2131361920;
    public static int btnAddLocation = 2131361921;
    public static int btnCancel = 2131361922;
    public static int btnClose = 2131361923;
    public static int btnDecrement = 2131361924;
    public static int btnDislike = 2131361925;
    public static int btnDismiss = 2131361926;
    public static int btnDownloadAGFile = 2131361927;
    public static int btnFeedback = 2131361928;
    public static int btnIncrement = 2131361929;
    public static int btnLike = 2131361930;
    public static int btnOptionsMenu = 2131361931;
    public static int btnRadio = 2131361932;
    public static int btnSepAddAG = 2131361933;
    public static int btnShareOrDelete = 2131361934;
    public static int btnSnooze = 2131361935;
    public static int btnUpdate = 2131361936;
    public static int btnVersionInfo = 2131361937;
    public static int calendarLayout = 2131361940;
    public static int chxEnable = 2131361958;
    public static int cityNameLayout = 2131361960;
    public static int copyrights = 2131361976;
    public static int datePickerFlipper = 2131361992;
    public static int datePickerOK = 2131361993;
    /**
     * day1 to day7 hold 2131361996 to 2131362002 in sequence, so for the values shown dayN equals
     * day1 + N - 1; for example, day5 = 2131361996 + 4 = 2131362000. The plain day field sits just
     * before the run, and day_group and day_number sit just after it.
     */
    public static int day = 2131361995;
    public static int day1 = 2131361996;
    public static int day2 = 2131361997;
    public static int day3 = 2131361998;
    public static int day4 = 2131361999;
    public static int day5 = 2131362000;
    public static int day6 = 2131362001;
    public static int day7 = 2131362002;
    public static int day_group = 2131362003;
    public static int day_number = 2131362004;
    public static int dhuhr_group = 2131362016;
    public static int dhuhr_prayer_time = 2131362017;
    public static int dhuhr_prayer_title = 2131362018;
    public static int dialogOK = 2131362019;
    /**
     * The six edtLocation fields run from 2131362044 to 2131362049, one for each of altitude,
     * country, latitude, longitude, name and timezone.
     */
    public static int edtLocationAltitude = 2131362044;
    public static int edtLocationCountry = 2131362045;
    public static int edtLocationLatitude = 2131362046;
    public static int edtLocationLongitude = 2131362047;
    public static int edtLocationName = 2131362048;
    public static int edtLocationTimezone = 2131362049;
    public static int edtSearchWord = 2131362050;
    public static int fajr_group = 2131362064;
    public static int fajr_prayer_time = 2131362065;
    public static int fajr_prayer_title = 2131362066;
    public static int faq_list = 2131362067;
    public static int faq_sections_spinner = 2131362068;
    public static int fixAzanTime = 2131362078;
    public static int fixTimeControl = 2131362079;
    public static int flipper = 2131362082;
    public static int goToToday = 2131362090;
    public static int header_group = 2131362097;
    /**
     * The id_menu fields are view identifiers in this class, distinct from the menu identifiers in
     * MenuResources, whose values start at 2131689472.
     */
    public static int id_menu_about = 2131362110;
    public static int id_menu_calendar = 2131362111;
    public static int id_menu_properties = 2131362112;
    public static int id_menu_remove = 2131362113;
    public static int id_menu_update = 2131362114;
    public static int imageView = 2131362119;
    /**
     * The ten img fields take 2131362120 to 2131362129 with no gap, ordered by name.
     */
    public static int imgAzanClouds = 2131362120;
    public static int imgAzanMosque = 2131362121;
    public static int imgCalendar = 2131362122;
    public static int imgCompass = 2131362123;
    public static int imgCurrentPrayer = 2131362124;
    public static int imgHourGlass = 2131362125;
    public static int imgLiteLogo = 2131362126;
    public static int imgNextPrayer = 2131362127;
    public static int imgQiblah = 2131362128;
    public static int imgSpeaker = 2131362129;
    /**
     * isha_prayer_time (2131362136) is a separate identifier from ishaa_prayer_time (2131362138),
     * which belongs to the ishaa group, time and title triple; the two are not interchangeable.
     */
    public static int isha_prayer_time = 2131362136;
    public static int ishaa_group = 2131362137;
    public static int ishaa_prayer_time = 2131362138;
    public static int ishaa_prayer_title = 2131362139;
    public static int layoutPrayersMsg = 2131362147;
    public static int linearLayout = 2131362155;
    public static int listAudio = 2131362156;
    public static int liteLogo = 2131362159;
    /**
     * The eight lyt fields run from 2131362162 to 2131362169 without a gap.
     */
    public static int lytActionBar = 2131362162;
    public static int lytActionButton = 2131362163;
    public static int lytCheckable = 2131362164;
    public static int lytLocationItem = 2131362165;
    public static int lytPrayersView = 2131362166;
    public static int lytQiblahGroup = 2131362167;
    public static int lytSandClock = 2131362168;
    public static int lytSeekbarView = 2131362169;
    public static int ma_is_group = 2131362171;
    public static int maghrib_group = 2131362172;
    public static int maghrib_prayer_time = 2131362173;
    public static int maghrib_prayer_title = 2131362174;
    public static int mid = 2131362201;
    public static int midCenterImg = 2131362202;
    public static int midCenterLyt = 2131362203;
    public static int midCenterTxt = 2131362204;
    public static int midLeftImg = 2131362205;
    public static int midLeftTxt = 2131362206;
    public static int midRightImg = 2131362207;
    public static int midRightTxt = 2131362208;
    /**
     * monthHdr (2131362211) and monthHeader (2131362212) are two different identifiers, and
     * month_layout follows at 2131362214 after a skipped value.
     */
    public static int monthHdr = 2131362211;
    public static int monthHeader = 2131362212;
    public static int month_layout = 2131362214;
    public static int month_week_list = 2131362220;
    public static int mute_txt = 2131362245;
    public static int next_prayer_counter = 2131362259;
    public static int notificationDstCorrect = 2131362265;
    public static int notificationLocationChanges = 2131362266;
    public static int notificationTimezoneChanges = 2131362267;
    public static int notificationUsageSender = 2131362268;
    /**
     * The five odometer_spinner fields are ordered by name, not by unit size: day is 2131362272,
     * then hour, minute and month, with year at 2131362276, so their values cannot be used to rank
     * the units.
     */
    public static int odometer_spinner_day = 2131362272;
    public static int odometer_spinner_hour = 2131362273;
    public static int odometer_spinner_minute = 2131362274;
    public static int odometer_spinner_month = 2131362275;
    public static int odometer_spinner_year = 2131362276;
    public static int pager = 2131362303;
    /**
     * The seven prayer fields run from 2131362317 to 2131362323 and include both prayerShurooq and
     * prayerSunset as distinct values.
     */
    public static int prayerAsr = 2131362317;
    public static int prayerDhuhr = 2131362318;
    public static int prayerFajr = 2131362319;
    public static int prayerIshaa = 2131362320;
    public static int prayerMaghrib = 2131362321;
    public static int prayerShurooq = 2131362322;
    public static int prayerSunset = 2131362323;
    public static int prayer_layout = 2131362324;
    public static int prayer_pointer = 2131362325;
    public static int radio = 2131362332;
    public static int rateit = 2131362333;
    public static int ratingBarAverageRate = 2131362334;
    public static int ratingBarUserRate = 2131362335;
    public static int rbFajr = 2131362337;
    public static int rbShurooq = 2131362338;
    /**
     * The eight reminder fields take 2131362341 to 2131362348 in name order.
     */
    public static int reminderAfterAzan = 2131362341;
    public static int reminderApp = 2131362342;
    public static int reminderAzan = 2131362343;
    public static int reminderBeforeAzan = 2131362344;
    public static int reminderClear = 2131362345;
    public static int reminderPrayerTimeNotification = 2131362346;
    public static int reminderPrayerWakeup = 2131362347;
    public static int reminderSilent = 2131362348;
    public static int rgWakeupPrayer = 2131362356;
    public static int root = 2131362361;
    /**
     * The 24 scr fields from 2131362369 to 2131362392 form one unbroken run; After and Before
     * fields exist for Azan and for each of the six prayers including Shurooq, but SilentPeriod
     * fields exist only for Asr, Dhuhr, Fajr, Ishaa and Maghrib.
     */
    public static int scrAfterAsr = 2131362369;
    public static int scrAfterAzan = 2131362370;
    public static int scrAfterDhuhr = 2131362371;
    public static int scrAfterFajr = 2131362372;
    public static int scrAfterIshaa = 2131362373;
    public static int scrAfterMaghrib = 2131362374;
    public static int scrAfterShurooq = 2131362375;
    public static int scrAsrSilentPeriod = 2131362376;
    public static int scrBeforeAsr = 2131362377;
    public static int scrBeforeAzan = 2131362378;
    public static int scrBeforeDhuhr = 2131362379;
    public static int scrBeforeFajr = 2131362380;
    public static int scrBeforeIshaa = 2131362381;
    public static int scrBeforeMaghrib = 2131362382;
    public static int scrBeforeShurooq = 2131362383;
    public static int scrCustomCalcEnabled = 2131362384;
    public static int scrDhuhrSilentPeriod = 2131362385;
    public static int scrFajrCustomCalc = 2131362386;
    public static int scrFajrSilentPeriod = 2131362387;
    public static int scrIshaaCustomCalc = 2131362388;
    public static int scrIshaaSilentPeriod = 2131362389;
    public static int scrMaghribSilentPeriod = 2131362390;
    public static int scrSnoozePeriod = 2131362391;
    public static int scrWakeupEnabled = 2131362392;
    /**
     * scrollImgAzanClouds and scrollView share the scr prefix but fall outside the run above, at
     * 2131362395 and 2131362398.
     */
    public static int scrollImgAzanClouds = 2131362395;
    public static int scrollView = 2131362398;
    public static int seekbar = 2131362410;
    public static int sh_dh_group = 2131362415;
    public static int shurooq_group = 2131362422;
    public static int shurooq_prayer_time = 2131362423;
    public static int shurooq_prayer_title = 2131362424;
    public static int speakerLayout = 2131362435;
    public static int spinnerTarget = 2131362438;
    public static int spnLocationCalcMethod = 2131362441;
    public static int tabDots = 2131362463;
    /**
     * The text fields are separate from the txt fields below: textTitle is 2131362488, while
     * txtTitle is 2131362542.
     */
    public static int text1 = 2131362479;
    public static int textDislikes = 2131362481;
    public static int textDownloads = 2131362482;
    public static int textLikes = 2131362484;
    public static int textTitle = 2131362488;
    public static int textUserCount = 2131362490;
    public static int topCenterTxt = 2131362506;
    public static int top_layout = 2131362509;
    /**
     * The 28 txt fields take 2131362522 to 2131362549 with no gap, so each one's value follows
     * from its place in name order.
     */
    public static int txtAzanCityName = 2131362522;
    public static int txtAzanPrayerName = 2131362523;
    public static int txtAzanPrayerTime = 2131362524;
    public static int txtCalendar = 2131362525;
    public static int txtCity = 2131362526;
    public static int txtCityName = 2131362527;
    public static int txtCityNotFound = 2131362528;
    public static int txtCopyrights = 2131362529;
    public static int txtCountry = 2131362530;
    public static int txtDate = 2131362531;
    public static int txtEmpty = 2131362532;
    public static int txtEnd = 2131362533;
    public static int txtLinkToFullVersion = 2131362534;
    public static int txtMonthDate = 2131362535;
    public static int txtName = 2131362536;
    public static int txtPrivacyPolicy = 2131362537;
    public static int txtRateit = 2131362538;
    public static int txtSendReports = 2131362539;
    public static int txtStart = 2131362540;
    public static int txtTime = 2131362541;
    public static int txtTitle = 2131362542;
    public static int txtTodayName = 2131362543;
    public static int txtValue = 2131362544;
    public static int txtVersionNumber = 2131362545;
    public static int txtWakeupMsg = 2131362546;
    public static int txtWakeupPrayerTitle = 2131362547;
    public static int txtWeekDate = 2131362548;
    public static int txtWeekDay = 2131362549;
    public static int under_date = 2131362551;
    public static int versionNumber = 2131362556;
    /**
     * The suffix order follows the names, so next (2131362558) comes before prev (2131362559).
     */
    public static int vertical_progressbar_next = 2131362558;
    public static int vertical_progressbar_prev = 2131362559;
    public static int webview = 2131362569;
    public static int week_layout = 2131362570;
    public static int week_names = 2131362571;
    /**
     * The widgetAll fields for Gre, Hijri and Persian each have a base, Day, Month and Year entry,
     * twelve consecutive values from 2131362574 to 2131362585.
     */
    public static int widgetAllGre = 2131362574;
    public static int widgetAllGreDay = 2131362575;
    public static int widgetAllGreMonth = 2131362576;
    public static int widgetAllGreYear = 2131362577;
    public static int widgetAllHijri = 2131362578;
    public static int widgetAllHijriDay = 2131362579;
    public static int widgetAllHijriMonth = 2131362580;
    public static int widgetAllHijriYear = 2131362581;
    public static int widgetAllPersian = 2131362582;
    public static int widgetAllPersianDay = 2131362583;
    public static int widgetAllPersianMonth = 2131362584;
    public static int widgetAllPersianYear = 2131362585;
    /**
     * widgetLayout, widgetTextDay and widgetTextMonth have no calendar suffix and sit beside Gre
     * and Persian variants; no Hijri variant of these exists here.
     */
    public static int widgetLayout = 2131362586;
    public static int widgetLayoutGre = 2131362587;
    public static int widgetLayoutPersian = 2131362588;
    public static int widgetParentlayout = 2131362589;
    public static int widgetTextDay = 2131362590;
    public static int widgetTextGreDay = 2131362591;
    public static int widgetTextGreMonth = 2131362592;
    public static int widgetTextMonth = 2131362593;
    public static int widgetTextPersianDay = 2131362594;
    public static int widgetTextPersianMonth = 2131362595;
}
