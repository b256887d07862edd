package com.solroren.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import com.solroren.prayers.PrayersApp;

import app.settings.MiniSettings;
import app.settings.Settings2;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * The language utility class.
 */
public class LanguageUtils {
    /**
     * The current locale.
     */
    private static Locale ms_locale;

    /**
     * The current numbers locale.
     */
    private static Locale ms_Numlocale;

    /**
     * Arabic ISO 639-1 language code
     */
    private static final String LOCALE_ARABIC_ISO_CODE = "ar";
    private static final String LOCALE_FARSI_ISO_CODE = "fa";

    /**
     * The two tables are matched by index, so both must stay in 0–9 order. For example, '7' at
     * index 7 maps to '٧'. "arabicNum" names the Latin digits here.
     */
    static final char[] hindiNumChars = {'٠','١','٢','٣','٤','٥','٦','٧','٨','٩'};
    static final char[] arabicNumChars = {'0','1','2','3','4','5','6','7','8','9'};
    static final String arabicNumString = new String(arabicNumChars);
    static final String hindiNumString = new String(hindiNumChars);

    // N.B.: this must be used with great care. normally the locale should be set
    // based on user preference, or default.
    public static void setCurrentLocale(Locale locale) {
        // Overrides the cached UI locale. Settings are not consulted again until resetLocales()
        // clears it.
        ms_locale = locale;
    }
    public static void resetLocales() {
        // Clearing both caches makes the next getter recompute from settings.
        LanguageUtils.ms_locale = null;
        LanguageUtils.ms_Numlocale = null;
    }

    /**
     * Gets arabic locale arabic combined with the country code.
     *
     * @param context
     * @return the locale
     */
    public static Locale getArabicLocaleWithCountry(Context context) {
        Locale loc = null;

        // try to get network country iso
        String countryISO = null;

        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The service may throw or be absent. countryISO then stays null and the result is
            // plain "ar".
            countryISO = tel.getNetworkCountryIso();
        } catch (RuntimeException re) {
            com.solroren.update.utils.Logger.w("LanguageUtils: getCountryArabicLocale(), exception while calling getSystemService:" + re.getMessage());
        }

        // Only two-letter codes are used, e.g. "eg" gives ar_EG. An empty code (no network) falls
        // back to plain "ar".
        if ((countryISO != null) && (countryISO.length() == 2)) {

            Locale temp = new Locale(LOCALE_ARABIC_ISO_CODE, countryISO);
            // getISO3Country throws MissingResourceException for an unknown country, which rejects
            // the combined locale.
            try {

                // test if the locale can provide the 3-letter country code
                temp.getISO3Country();
                // The locale is valid
                loc = temp;

            } catch (MissingResourceException exp) {
                // the Locale is not valid
                com.solroren.update.utils.Logger.w("LanguageUtils: getCountryArabicLocale(), exception while calling getISO3Language for country:" +
                        countryISO + " (" + exp.getMessage() + ")");
            }
        }

        // could not build locale with country, so return locale with ar only
        if (loc == null || loc.getISO3Language().length() == 0)
            loc = new Locale(LOCALE_ARABIC_ISO_CODE);

        return loc;
    }

    /**
     * Gets the primary locale of the context's configuration
     *
     * @param context
     * @return the locale
     */
    public static Locale getLocaleOfContext(Context context) {
        // Takes the first entry of the configuration's locale list; getLocales needs API 24.
        return getLocaleOfContextAPI24AndUp(context.getResources().getConfiguration());
    }

    /**
     * Starts at index 1 to skip the getStackTrace frame. It first records the first frame whose
     * simple class name is neither ignoreThisOne nor LanguageUtils and whose class is not
     * java.lang.Thread. Up to three following frames are then appended whatever their class, e.g.
     * "A:x(),B:y(),C:z(),D:w()".
     */
    public static String getCallerMethodsTrace(String ignoreThisOne) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int nopLimit = 3;
        for (int i = 1; i < ste.length; i++) {
            StackTraceElement caller = ste[i];
            String calledFromClass = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1).trim();
            if (sb.length() > 0) {
                sb.append(",").append(calledFromClass).append(":").append(caller.getMethodName()).append("()");
                nopLimit--;
                if (nopLimit <= 0)
                    break;
            } else if (!calledFromClass.equals(ignoreThisOne) && !calledFromClass.equals(LanguageUtils.class.getSimpleName())) {
                if (caller.getClassName().indexOf("java.lang.Thread") != 0) {
                    sb.append(calledFromClass);
                    sb.append(":").append(caller.getMethodName()).append("()");
                }
            }
        }
        return sb.toString();
    }

    private static Locale getLocaleOfContextAPI24AndUp(Configuration configuration) {
        return configuration.getLocales().get(0);
    }

    /**
     * Gets the language of the current locale
     *
     * @param context
     * @return the language
     */
    public static String getCurrentLocaleLanguage(Context context) {
        // Called for its side effect: getUserSelectedLocale fills ms_locale.
        if (ms_locale == null ) {
            getUserSelectedLocale(context);
        }
        return ms_locale.getLanguage();
    }


    public static Locale getLocaleForNumbers(Context context) {
        Settings2.NumeralSystem numberTypeFromSettings =
                MiniSettings.getInstanceWith(context, "getUserSelectedLocaleForNumber", false).getNumbersStyle();
        // Here "Arabic" style means Latin digits, so it maps to ENGLISH, and "Hindi" maps to "ar",
        // which yields Arabic-Indic digits. This is read from settings on every call and is not
        // cached.
        if (numberTypeFromSettings == Settings2.NumeralSystem.Arabic) {
            return Locale.ENGLISH;
        } else if (numberTypeFromSettings == Settings2.NumeralSystem.Hindi) {
            return new Locale("ar");
        } else {
            return getLocaleOfContext(context);
        }
    }
    /**
     * Gets the current numbers locale
     *
     * @param context
     * @return the locale
     */
    public static Locale getUserSelectedLocaleForNumber(Context context) {

        // Cached until resetLocales(); later settings changes are not seen.
        if (ms_Numlocale == null ) {
            MiniSettings miniSettings = MiniSettings.getInstanceWith(context, "getUserSelectedLocaleForNumber", false);

            // Latin digits unless Arabic UI is forced or the default locale asks for Arabic numbering
            if ((miniSettings != null) && !miniSettings.isForceArabicUi()
                    && Locale.getDefault().toString().indexOf("nu-arab") == -1) {
                ms_Numlocale = Locale.ENGLISH;
            }
            // Falls back to the UI locale when settings are missing, Arabic UI is forced, or the
            // default locale asks for "nu-arab" numbering.
            if (ms_Numlocale==null) {
                ms_Numlocale = LanguageUtils.getUserSelectedLocale(context);
            }
        }
        return ms_Numlocale;
    }

    /**
     * Gets the current locale (set by user from preferences screen)
     *
     * @param context
     * @return the locale
     */
    public static Locale getUserSelectedLocale(Context context) {
        // Forced Arabic UI in settings uses an Arabic locale,
        // otherwise the default locale is used

        if (ms_locale == null) {
            MiniSettings miniSettings = MiniSettings.getInstanceWith(context, "getUserSelectedLocale", false);

            Locale deviceDefaultLocale = PrayersApp.getSystemDefaultLocale();
            if(deviceDefaultLocale==null) {
                deviceDefaultLocale = Locale.getDefault();
            }

            // Forced Arabic applies only when the device language is not already Arabic. Otherwise
            // the current JVM default is taken, which setContextLocale may have changed.
            if ((miniSettings != null) && (miniSettings.isForceArabicUi() && !(deviceDefaultLocale.getLanguage().startsWith("ar")))) {
                // Arabic
                com.solroren.update.utils.Logger.d("LanguageUtils: getUserSelectedLocale(), UI is set to Arabic");
                ms_locale = LanguageUtils.getArabicLocaleWithCountry(context);
            } else {
                if ((miniSettings == null)) {
                    com.solroren.update.utils.Logger.w("LanguageUtils: getUserSelectedLocale(), Settings was not initialized!!");
                }

                ms_locale = Locale.getDefault();
            }
        }
        return ms_locale;
    }

    public static boolean isCurrentLocaleNumbersHindi(Context context) {
        return getUserSelectedLocaleForNumber(context).getLanguage().startsWith(LOCALE_ARABIC_ISO_CODE);
    }

    /**
     * Checks if the current locale is Arabic
     *
     * @param context
     * @return is the current locale Arabic
     */
    public static boolean isCurrentLocaleArabic(Context context) {
        return getCurrentLocaleLanguage(context).startsWith(LOCALE_ARABIC_ISO_CODE);
    }

    /**
     * Whether dates spell the month in full (MMMM for MMM), as they do in Arabic.
     */
    public static boolean isNarrowMonthEnabled(Context context) {
        return isCurrentLocaleArabic(context);
    }

    /**
     * Checks if the passed in locale is Arabic
     *
     * @param loc
     * @return is the locale Arabic
     */
    public static boolean isLocaleArabic(Locale loc) {
        return loc.getLanguage().startsWith(LOCALE_ARABIC_ISO_CODE);
    }

    /**
     * Checks if the current locale is set to Arabic or a similar
     * right to left (RTL) language like Farsi
     *
     * @param context
     * @return is the current locale RTL
     */
    public static boolean isCurrentLocaleRightToLeft(Context context) {
        return getCurrentLocaleLanguage(context).startsWith(LOCALE_ARABIC_ISO_CODE) ||
                getCurrentLocaleLanguage(context).startsWith(LOCALE_FARSI_ISO_CODE);
    }

    /**
     * Checks if a dual format should be used for a given format parameter.
     *
     * @param context
     * @param fmt     - the format
     * @return dual format is used or not
     */
    public static boolean doUseDualFormat(Context context, int fmt) {
        boolean ret = false;
        if (isCurrentLocaleArabic(context)) {
            // In Arabic, the dual form is used for exactly 2 and -2.
            ret = (fmt == 2) || (fmt == -2);
        }
        return ret;
    }

    /**
     * Checks if a plural format should be used for a given format parameter.
     *
     * @param context
     * @param fmt     - the format
     * @return plural format is used or not
     */
    public static boolean doUsePluralFormat(Context context, int fmt) {
        boolean ret = false;
        if (isCurrentLocaleArabic(context)) {
            // In Arabic, the plural is used for magnitudes 3–10, so 0, ±1 and 11 or more use
            // neither dual nor plural. Elsewhere, everything except 0 and 1 is plural, including
            // -1. For example, fmt 11 gives false in Arabic and true otherwise.
            ret = (fmt > 2) && (fmt <= 10) || (fmt < -2) && (fmt >= -10);
        } else {
            ret = (fmt != 0) && (fmt != 1);
        }
        return ret;
    }

    public static String[] fixNumbersToArOrHindiForArray(Context context, String[] array_input) {
        // When the UI is not Arabic, the same array instance is returned, not a copy.
        String[] array_output = array_input;

        // Whether to convert depends on the UI locale. The direction of conversion depends on the
        // numbers setting via getLocaleForNumbers.
        if (LanguageUtils.isCurrentLocaleArabic(context)) {
             array_output = new String[array_input.length];
            for (int i=0; i< array_input.length; i++) {
                array_output[i] = LanguageUtils.fixNumbersToArOrHindi(context, array_input[i]);
            }
        }
        return array_output;
    }

    private static String fixNumbersToArOrHindi(Locale languageToUse, String output) {
        // Any non-"ar" locale converts Arabic-Indic digits back to Latin, so the result always
        // uses one digit set.
        if(languageToUse.getLanguage().startsWith("ar")) {
            output = LanguageUtils.replaceArNumbersWithHindi(output);
        } else {
            output = LanguageUtils.replaceHindiWithArNumbers(output);
        }
        return output;
    }

    /**
     * Converts the digits in a String to Arabic-Indic or Latin digits
     * based on the locale used for numbers.
     *
     * @param output
     * @return fixed digits
     */
    public static String fixNumbersToArOrHindi(Context context, String output) {
        return LanguageUtils.fixNumbersToArOrHindi(getLocaleForNumbers(context), output);
    }

    /**
     * Only characters found in the table are replaced; everything else passes through unchanged.
     * Null input throws NullPointerException.
     */
    public static String replaceArNumbersWithHindi(String output) {
        StringBuilder sb = new StringBuilder();
        char c;
        int idx;
        for (int i = 0; i < output.length(); i++) {
            c = output.charAt(i);
            idx = arabicNumString.indexOf(c);
            if (idx >= 0) {
                sb.append(hindiNumChars[idx]);
            } else {
                sb.append(output.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String replaceHindiWithArNumbers(String output) {

        StringBuilder sb = new StringBuilder();
        char c;
        int idx;
        for (int i = 0; i < output.length(); i++) {
            c = output.charAt(i);
            idx = hindiNumString.indexOf(c);
            if (idx >= 0) {
                sb.append(arabicNumChars[idx]);
            } else {
                sb.append(output.charAt(i));
            }
        }
        return sb.toString();
    }

    public static boolean isContextLangNeedFix(Context context) {
        Locale locale_toBeSet = getLocaleOfContext(context);
        Locale current_android_locale = getUserSelectedLocale(context);

        // Compares languages only, so ar_EG and ar_SA count as equal.
        return !locale_toBeSet.getLanguage().equals(current_android_locale.getLanguage());
    }

    public static Context setContextLocaleIfNeeded(Context context) {

        Locale locale_toBeSet = getLocaleOfContext(context);
        Locale current_android_locale = getUserSelectedLocale(context);

        if(!locale_toBeSet.getLanguage().equals(current_android_locale.getLanguage())) {
            context = setContextLocale(context, current_android_locale);

            // Called with the relocalized context; the returned instance is not used.
            MiniSettings.getInstanceWith(context, "LanguageUtils:setContextLocaleIfNeeded()", true);
        }

        return context;
    }
    public static Context setContextLocale(Context androidContext,Locale localeToBeSet) {
        // Changes the process-wide default, which later Locale.getDefault() calls, including
        // getUserSelectedLocale, will see.
        Locale.setDefault(localeToBeSet);
        Resources resources = androidContext.getResources();
        // Copied so the original Resources configuration is not changed. Callers must use the
        // returned context.
        Configuration configuration = new Configuration(resources.getConfiguration());
        setLocaleForApi24(configuration, localeToBeSet);
        androidContext = androidContext.createConfigurationContext(configuration);
        return androidContext;
    }

    private static void setLocaleForApi24(Configuration config, Locale target) {
        // LinkedHashSet keeps the target first and drops it from the defaults if present, since
        // LocaleList rejects duplicate entries.
        Set<Locale> set = new LinkedHashSet<>();
        // bring the target locale to the front of the list
        set.add(target);
        LocaleList all = LocaleList.getDefault();
        for (int i = 0; i < all.size(); i++) {
            // append the other default locales
            set.add(all.get(i));
        }
        Locale[] locales = set.toArray(new Locale[]{});
        config.setLocales(new LocaleList(locales));
    }
}
