package com.solroren.utils;

/**
 * Empty class; LanguageUtils logs through com.solroren.update.utils.Logger instead.
 */
public class Logger {
}
