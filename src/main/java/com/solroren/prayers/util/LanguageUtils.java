/*
 * Chooses singular, dual or plural wording for a day count, with separate dual and plural rules
 * when the default locale's language starts with "ar" or "fa".
 */
package com.solroren.prayers.util;

import java.util.Locale;

public class LanguageUtils {
  
  public static boolean isArabicLocale() {
    String language = Locale.getDefault().getLanguage();
    return language.startsWith("ar") || language.startsWith("fa");
  }

  public static boolean useDual(int day) {
    return isArabicLocale() && (day == 2 || day == -2);
  }

  public static boolean usePlural(int day) {
    boolean use = false;
  
    if (isArabicLocale()) {
      // For example, 3 to 10 and -3 to -10 are plural here, while 11 is not.
      use = (day > 2 && day <= 10) || (day < -2 && day >= -10);
    }
    else {
      use = day != 0 && day != 1;
    }
    return use;
  }

  public static boolean useSingular(int day) {
    // Locale-independent: -1, 0 and 1 count as singular.
    return day >= -1 && day <= 1;
  }
}
