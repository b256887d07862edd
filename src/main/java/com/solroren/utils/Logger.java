package com.solroren.utils;

/**
 * Empty class; LanguageUtils logs through com.solroren.prayers.util.Logger instead.
 */
public class Logger {
}
